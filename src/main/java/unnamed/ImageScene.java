package unnamed;

import android.graphics.Bitmap;

/** The full-screen image shown in scenes 10 and 11, and the texture slot it is uploaded to. */
public abstract class ImageScene {
    /**
     * Static, so one image at a time is shared by both scenes.
     */
    public static Bitmap bitmap;
    public static int textureSlot;
}
