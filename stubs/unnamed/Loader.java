package unnamed;

/** Stand-in for the player a media-player library's builder returns; only what the activity calls. */
public class Loader {
	public final LoaderConfig config;

	public Loader(LoaderConfig config) {
		this.config = config;
	}
}
