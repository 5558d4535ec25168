package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MpegFrameHeaderTest {
	@Test
	public void parsesKnownHeaderAndRefusesReserved() {
		MpegFrameHeader h = new MpegFrameHeader();
		// MPEG-1 Layer III, 128 kbit/s, 44100 Hz, stereo.
		assertTrue(h.parseHeader(0xFFFB9064));
		assertEquals(44100, h.sampleRate);
		assertEquals(128000, h.bitrate);
		// 144 * 128000 / 44100 = 417.96, truncated to 417 with no padding.
		assertEquals(417, h.frameLength);
		assertEquals(1152, h.samplesPerFrame);
		assertEquals(2, h.channels);
		// MPEG-2 Layer III, 64 kbit/s at 22050 Hz.
		assertTrue(h.parseHeader(0xFFF38064));
		// 72 * 64000 / 22050 = 208.98, truncated to 208.
		assertEquals(208, h.frameLength);
		assertEquals(576, h.samplesPerFrame);
		// Reserved version bits (1) and sample-rate index 3 are refused.
		assertFalse(h.parseHeader(0xFFEB9064));
		assertFalse(h.parseHeader(0xFFFB9C64));
	}
}
