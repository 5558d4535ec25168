package unnamed;

import android.content.Context;

/** Stand-in for a media-player library's player builder (the activity builds it once); only what the activity calls. */
public class PlayerBuilder {
	public boolean built;

	/**
	 * The context is ignored; the media library's builder keeps it.
	 */
	public PlayerBuilder(Context context) {
	}
}
