/*
 * Peeks 33-bit clock values from MPEG program stream pack headers and holds per-stream timing
 * state. Both constructor paths set the three timestamps to -9223372036854775807L, the value
 * readScrTimestamp returns when it cannot read one, so it serves as the not-set marker.
 * writeSyncBytes appends the start-code bytes to buffer, marks the reader started and flushes the
 * session.
 */
package unnamed;

/**
 * Reads pack-header timestamps from buffered stream data.
 */
public final class PsStreamReader {

  public boolean started;
  public boolean eosSeen;
  public boolean paused;

  public final int type;

  public final TimestampAdjuster adjuster;

  public long lastPts;
  public long nextPts;
  public long basePts;

  public final ParsableBuffer buffer;

  public PsStreamReader(int type) {
    this.type = type;
    switch (type) {
      case 1:
        this.adjuster = new TimestampAdjuster(0L);
        this.lastPts = -9223372036854775807L;
        this.nextPts = -9223372036854775807L;
        this.basePts = -9223372036854775807L;
        this.buffer = new ParsableBuffer();
        return;
      default:
        this.adjuster = new TimestampAdjuster(0L);
        this.lastPts = -9223372036854775807L;
        this.nextPts = -9223372036854775807L;
        this.basePts = -9223372036854775807L;
        this.buffer = new ParsableBuffer();
        return;
    }
  }

  /**
   * Masking with 0xFF stops sign extension; bytes 00 00 01 BA give 0x1BA.
   */
  public static int readBigEndianInt(byte[] data, int offset) {
    return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
        | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
  }

  public static long readScrTimestamp(ParsableBuffer buf) {
    int position = buf.position;
    if (buf.bytesLeft() < 9) return -9223372036854775807L;

    byte[] data = new byte[9];
    buf.readBytes(data, 0, 9);
    // Restoring the position makes this a peek that leaves buf where the caller had it.
    buf.setPosition(position);

    // Checks the fixed 01 prefix and the marker bits a pack header carries; any mismatch returns
    // the not-set value.
    if ((data[0] & 0xc4) != 0x44 || (data[2] & 4) != 4
                                 || (data[4] & 4) != 4
                                 || (data[5] & 1) != 1
                                 || (data[8] & 3) != 3) {
      return -9223372036854775807L;
    }
    // Joins 3+2+8+5+2+8+5 = 33 bits and skips the marker bits checked above; the extension bits
    // after data[4] are not read.
    return (((long) data[0] & 0x38) >> 3) << 30
         | (((long) data[0] & 0x03)) << 28
         | (((long) data[1] & 0xff)) << 20
         | (((long) data[2] & 0xf8) >> 3) << 15
         | (((long) data[2] & 0x03)) << 13
         | (((long) data[3] & 0xff)) << 5
         | (((long) data[4] & 0xf8) >> 3);
  }

  public final void writeSyncBytes(Session s) {
    // Both cases run the same steps, whatever type is.
    switch (type) {
      case 0: {
        ParsableBuffer b = buffer;
        b.appendBytes(StartCodes.bytes, StartCodes.bytes.length);
        started = true;
        s.flush();
        return;
      }
      default: {
        ParsableBuffer b = buffer;
        b.appendBytes(StartCodes.bytes, StartCodes.bytes.length);
        started = true;
        s.flush();
        return;
      }
    }
  }
}
