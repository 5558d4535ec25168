package unnamed;

import android.content.Context;

/** Stand-in for a media-player library's player builder (the activity builds it once); only what the activity calls. */
public class LoaderConfig {
	public boolean built;

	public LoaderConfig(Context context) {
	}
}
