/*
 * Loads the native library azlib once, when the class is first used, and declares its static entry
 * points; onCreate passes it the shared direct buffer.
 */
package jp.syvelor.androidx.elsfree;

import java.nio.ByteBuffer;

public abstract class NativeBridge {
    static {
        System.loadLibrary("azlib");
    }

    public native static void setDirectBuffer(ByteBuffer buffer);
    public native static void getSoftKeyboard(String arg);
    public native static void streamBGM();
    public native static void gamePad();
}
