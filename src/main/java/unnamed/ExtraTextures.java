package unnamed;

/**
 * Textures kept outside the fixed slots that must be uploaded again after the GL context is lost: the
 * slot list's previews (ElsSaveData.previewTexture) and the monster page's companion (GameData.companion).
 * count is how many of the two are up.
 */
public abstract class ExtraTextures {
    public static int count;

    /** Their slots went with the context and may be another's by now, so each is uploaded anew. */
    public static void restore() {
        // Only a preview that was uploaded before is uploaded again.
        if (ElsSaveData.previewTexture > 0) {
            ElsSaveData.previewTexture = GameRenderer.uploadToFreeSlot(ElsSaveData.previewBitmap);
        }
        PlayerCharacter unit = GameData.companion;
        if (unit.id >= 0) {
            // The ids are zeroed so that no id from the lost context remains when showCompanion
            // runs.
            unit.spriteId = unit.midTexture = unit.lowTexture = 0;
            GameData.showCompanion();
        }
    }
}
