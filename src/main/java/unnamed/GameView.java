package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The activity's GL view; GameRenderer2 draws into it. */
public class GameView extends GLSurfaceView {
	public GameView(Context context) {
		super(context);
	}
}
