package unnamed;

/**
 * Progress of the scene-6 screen (TitleScreen): GameRenderer.restoreTextures reloads the "ipod"
 * texture when shopId is 7 and step has reached 20. shopId is the id of the open shop
 * (TitleScreen.start).
 */
public abstract class StoryState {
	public static int shopId;
	/**
	 * Compared with 20 when textures are restored.
	 */
	public static int step;
}
