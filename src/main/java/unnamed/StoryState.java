package unnamed;

/**
 * Progress of the scene-6 screen (TitleScreen): GameRenderer.restoreTextures reloads the "ipod"
 * texture when chapter is 7 and step has reached 20. chapter is the id of the open shop
 * (TitleScreen.start).
 */
public abstract class StoryState {
	public static int chapter;
	public static int step;
}
