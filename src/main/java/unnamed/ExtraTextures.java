package unnamed;

/** Textures kept outside the fixed slots that must be uploaded again after the GL context is lost. */
public abstract class ExtraTextures {
    public static int count;

    public static void restore() {
    }
}
