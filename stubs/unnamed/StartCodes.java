// Small stand-in for the bundled media library's shared empty byte array (the buffer is reset to it).
package unnamed;

public final class StartCodes {
	public static final byte[] bytes = new byte[0];
}
