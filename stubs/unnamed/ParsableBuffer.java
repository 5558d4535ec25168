// Small stand-in for the bundled media library's parsable byte array: bytes with a read position and a limit.
package unnamed;

public final class ParsableBuffer {
	public byte[] data = new byte[0];
	public int position;
	public int limit;

	public ParsableBuffer() {}

	public int bytesLeft() {
		return this.limit - this.position;
	}

	public void readBytes(byte[] buffer, int offset, int length) {
		System.arraycopy(this.data, this.position, buffer, offset, length);
		this.position += length;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** Replaces the contents with the first limit bytes of data and reads again from the start. */
	public void appendBytes(byte[] data, int limit) {
		this.data = data;
		this.limit = limit;
		this.position = 0;
	}
}
