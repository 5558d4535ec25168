package unnamed;

/** Stand-in for the player a media-player library's builder returns; only what the activity calls. */
public class Player {
	public final PlayerBuilder builder;

	public Player(PlayerBuilder builder) {
		this.builder = builder;
	}
}
