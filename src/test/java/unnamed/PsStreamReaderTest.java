/*
 * Checks that readScrTimestamp reads the pack clock without moving the buffer position, and that
 * writeSyncBytes on a buffered pack marks the reader started, calls the flush callback once and
 * consumes every byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PsStreamReaderTest {
	@Test
	public void readsPackHeaderClockWithoutConsuming() {
		// Pack header bytes after the start code, carrying the 33-bit clock 0x123456789.
		byte[] pack = {(byte) 0x66, (byte) 0x34, (byte) 0x57, (byte) 0x3C, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x89, (byte) 0xC3};
		ParsableBuffer buf = new ParsableBuffer();
		buf.appendBytes(pack, pack.length);
		assertEquals(0x123456789L, PsStreamReader.readScrTimestamp(buf));
		assertEquals(0, buf.position);
		pack[8] = 0;
		// With its last byte cleared the header is rejected: the answer is Long.MIN_VALUE + 1, not
		// a clock.
		assertEquals(-9223372036854775807L, PsStreamReader.readScrTimestamp(buf));

		PsStreamReader reader = new PsStreamReader(0);
		reader.buffer.appendBytes(pack, pack.length);
		int[] flushed = {0};
		reader.writeSyncBytes(() -> flushed[0]++);
		assertTrue(reader.started);
		assertEquals(1, flushed[0]);
		assertEquals(0, reader.buffer.bytesLeft());
	}
}
