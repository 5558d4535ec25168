package unnamed;

/**
 * One slot of the effect pool EffectManager.sprites. state 0 = free; 1 or 2 = the drawSprites pass
 * that draws it.
 */
public class Sprite {
	public int state;
	public int type;
	public int x;
	public int y;
	public int width;
	public int height;
	public int variant;
	public int rank;
	public int delay;
	public int side;
	public int targetIndex;
	public int pending;
	/** 100 and up is a dynamic texture (banners, item5) that this slot owns. */
	public int textureId;
	public int[] params;
	public long elapsedStart;

	public void release() {
		// Ids below 100 are not owned by the slot and are left alone.
		if (textureId >= 100) {
			GameRenderer.deleteTexture(textureId);
		}
		state = 0;
		type = 0;
		pending = 0;
		textureId = 0;
		// params is zeroed in place and keeps its length.
		for (int i = 0; i < params.length; i++) {
			params[i] = 0;
		}
	}
}
