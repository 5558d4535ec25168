package unnamed;

/**
 * A map object held in GameSave.cells: cells 0..127 are the saved NPC and event objects, cells
 * 128..191 the items and tile spawns of the current map (GameUtils.loadLevelTiles).
 */
public class Effect {
	public int state;
	/** Texture slot of the walk sheet; 100 and up is a dynamic slot this object owns. */
	public int textureId;
	/** Types 100..109 take their frame column from the global frame counter. */
	public int spriteType;
	/** Walk sprite and face number; the object is drawn while it is above 0. */
	public int spriteId;
	public int frame;
	public int tileX;
	public int tileY;
	public long startTime;
	/** Sprite and face letter, 0..13. */
	public byte variant;
	/** Fraction of a tile while moving. */
	public float offsetX;
	public float offsetY;
	/** 0 south, 1 north, 2 west, 3 east. */
	public int direction;
	public int target;
	public int mapId;
	/** Item entry or spawn id; scripts find the object by it (ScriptRunner.findActorSlot). */
	public int index;
	public int loaded;
	/** Facing kept by script opcode 48 for opcode 113; -1 = none. */
	public int savedDirection = -1;
	/** 1 = fading out over one second from startTime. */
	public int fadeMode;
	/** Time of one step in ms, set by startMove. */
	public int moveTime;

	public void load() {
		// The texture name joins "w", the padded sprite id and the variant's sprite name.
		textureId = GameRenderer.loadToFreeSlot("w" + GameUtils.padZeroThree(spriteId) + BattleUnit.spriteNames[variant]);
		loaded = 1;
	}

	public void unload() {
		// Only slots 100 and up belong to this object; lower slots are left loaded.
		if (textureId >= 100) {
			GameRenderer.deleteTexture(textureId);
		}
		textureId = 0;
		loaded = 0;
	}

	public void reloadTexture() {
		unload();
		load();
	}

	public void clear() {
		spriteId = 0;
		fadeMode = 0;
		unload();
	}

	public void setPose(int pose) {
		direction = pose;
	}

	public void startMove(int time) {
		moveTime = time;
		startTime = System.currentTimeMillis();
	}

	/** Moves one tile toward code 1 north, 2 south, 3 west, 4 east; true once it stands on the new tile. */
	public boolean stepMove(int code) {
		int dx = code == 3 ? -1 : code == 4 ? 1 : 0;
		int dy = code == 1 ? -1 : code == 2 ? 1 : 0;
		long elapsed = System.currentTimeMillis() - startTime;
		// A moveTime of 0 finishes the move at once, without dividing.
		if (elapsed < moveTime) {
			// The offset grows linearly: 120 ms into a 240 ms move gives 0.5 of a tile.
			offsetX = dx * elapsed / (float) moveTime;
			offsetY = dy * elapsed / (float) moveTime;
			return false;
		}
		offsetX = 0.0F;
		offsetY = 0.0F;
		// The tile changes only at the end, in the same call that sets the offset back to 0.
		tileX += dx;
		tileY += dy;
		return true;
	}
}
