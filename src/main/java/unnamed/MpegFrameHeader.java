/*
 * Decodes a 32-bit MPEG audio frame header into version, layer, sample rate, bitrate, samples per
 * frame, frame length in bytes and channel count. parseHeader returns false for a header it
 * rejects, and then writes no field.
 */
package unnamed;

import java.io.Serializable;

public final class MpegFrameHeader {
	public int bitrate;
	public int channels;
	public int frameLength;
	public int samplesPerFrame;
	public Serializable layer;
	public int sampleRate;
	public int version;

	public MpegFrameHeader() {}

	public boolean parseHeader(int i) {
		// The top 11 bits must all be set (frame sync).
		if ((i & ~0x1fffff) == -2097152) {
			// Rejected: version bits 1, layer bits 0, bitrate index 0 or 15, and sample-rate index
			// 3.
			int v = i >>> 19 & 3;
			if (v != 1) {
				int l = i >>> 17 & 3;
				if (l != 0) {
					int b = i >>> 12 & 15;
					if (b != 0 && b != 15) {
						int s = i >>> 10 & 3;
						if (s != 3) {
							this.version = v;
							this.layer = GameData.layers[3 - l];
							this.sampleRate = GameData.sampleRates[s];
							if (v == 2) {
								this.sampleRate /= 2;
							} else if (v == 0) {
								this.sampleRate /= 4;
							}
							int p = i >>> 9 & 1;
							int n = 1152;
							// Samples per frame: 384 for layer bits 3, 576 for layer bits 1 with a
							// version other than 3, and 1152 otherwise.
							if (l != 1) {
								if (l != 2) {
									if (l == 3) {
										n = 384;
									} else {
										Checks.fail();
										return false;
									}
								}
							} else if (v != 3) {
								n = 576;
							}
							this.samplesPerFrame = n;
							if (l == 3) {
								this.bitrate = (v == 3 ? GameData.bitrates2[b - 1] : GameData.bitrates1[b - 1]);
								this.frameLength = (this.bitrate * 12 / this.sampleRate + p) * 4;
							} else {
								n = 144;
								if (v == 3) {
									this.bitrate = (l == 2 ? GameData.bitrates3[b - 1] : GameData.bitrates4[b - 1]);
									this.frameLength = this.bitrate * 144 / this.sampleRate + p;
								} else {
									this.bitrate = GameData.bitrates5[b - 1];
									this.frameLength = (l == 1 ? 72 : n) * this.bitrate / this.sampleRate + p;
								}
							}
							// Channel-mode bits 3 mean one channel; every other mode counts as
							// two.
							this.channels = (i >> 6 & 3) == 3 ? 1 : 2;
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
