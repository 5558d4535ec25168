/*
 * Runs a fixed pool of 256 animated battle and banner effects. spawnEffect claims the lowest slot
 * whose state is 0. It stamps the rectangle, variant, rank, delay and the static
 * currentSide/currentTarget onto that slot, then does per-type setup such as drawing a text banner
 * into labelBitmap or splitting a number into digits. drawSprites(phase) runs each frame for the
 * sprites whose state equals phase: it works out each sprite's age, steps that type's timeline,
 * spawns child effects and releases the slot when the timeline ends. Impact moments call
 * runPendingAction, which fires the linked unit action once; sweep types instead use sweepHits or
 * sweepBurstHits to hit each unit as the sweep front passes it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

public abstract class EffectManager {

	/**
	 * Side and target stamped onto each newly spawned sprite. runPendingAction later uses them to pick
	 * which unit action to run. Type 77 overwrites them before each of its spawns, so children
	 * inherit the rolled target.
	 */
	public static int currentSide;
	public static int currentTarget;
	/**
	 * Loop counter of clearAll, kept as a static field; after clearAll returns it holds 256.
	 */
	public static int clearIndex;
	/**
	 * Scan position of spawnEffect. It is reset to 0 on each spawn that passes the filter, so
	 * afterwards it holds the index of the claimed slot, or 256 when the pool was full.
	 */
	public static int freeSlot;
	/**
	 * Banner types 1 and 102 draw into this bitmap through labelCanvas and then upload it with
	 * GameRenderer.uploadToFreeSlot. Neither field is given a value here, so both must be assigned
	 * before either banner type is spawned.
	 */
	public static Bitmap labelBitmap;
	public static Bitmap spareBitmap;
	/**
	 * Canvas used for banner text. The banner branches clear it with PorterDuff CLEAR before
	 * drawing, so no text from the previous banner carries over.
	 */
	public static Canvas labelCanvas;
	/**
	 * spawnEffect, drawSprites, the sweep methods and clearAll all use these entries without a
	 * null check, so all 256 must hold a Sprite before any of them runs. A sprite is free when its
	 * state is 0.
	 */
	public static final Sprite[] sprites = new Sprite[256];
	/**
	 * Shared Paint for banner text. Banner setup changes its size, colour and typeface and leaves
	 * them set. The first title drawn by type 1 therefore uses whatever typeface the previous
	 * banner left, which is MONOSPACE after any earlier banner.
	 */
	public static final Paint paint = new Paint();
	// per strand: x offset followed by four y keyframes
	public static final int[][] waveOffsets = new int[][]{{-20, -32, 0, -4, 0}, {-10, 32, 0, 4, 0}, {0, -64, 0, -8, 0}, {10, 32, 0, 4, 0}, {20, -32, 0, -4, 0}};
	// four RGB triples per colour variant, one for each beam layer
	public static final float[][] beamColors = new float[][]{{0.0F, 0.0F, 0.5F, 0.0F, 0.2F, 0.5F, 0.0F, 0.35F, 0.65F, 0.8F, 0.9F, 1.0F}, {0.5F, 0.0F, 0.0F, 0.5F, 0.1F, 0.1F, 0.7F, 0.2F, 0.2F, 1.0F, 0.6F, 0.6F}, {0.1F, 0.0F, 0.4F, 0.2F, 0.0F, 0.5F, 0.35F, 0.05F, 0.65F, 0.7F, 0.4F, 1.0F}, {0.0F, 0.4F, 0.0F, 0.1F, 0.4F, 0.1F, 0.15F, 0.5F, 0.25F, 0.3F, 0.7F, 0.4F}};
	/**
	 * RGB tint per variant for type 82, indexed by sp.variant 0 to 2.
	 */
	public static final float[][] tintTable = new float[][]{{0.65F, 0.45F, 0.4F}, {0.8F, 0.2F, 0.2F}, {0.0F, 0.4F, 1.0F}};
	/**
	 * Title and subtitle per variant for the type 102 banner; the variant must be 0, 1 or 2.
	 */
	public static final String[][] classLabels = new String[][]{{"ノービスクラス", "〜Novice Class〜"}, {"エキスパートクラス", "〜Expert Class〜"}, {"マスタークラス", "〜Master Class〜"}};
	/**
	 * Full-width numerals used in the type 102 caption. The table is indexed directly by rank, so
	 * rank 0 yields the first entry and rank must stay below 40.
	 */
	public static final String[] rankNumbers = new String[]{"１", "２", "３", "４", "５", "６", "７", "８", "９", "１０", "１１", "１２", "１３", "１４", "１５", "１６", "１７", "１８", "１９", "２０", "２１", "２２", "２３", "２４", "２５", "２６", "２７", "２８", "２９", "３０", "３１", "３２", "３３", "３４", "３５", "３６", "３７", "３８", "３９", "４０"};

	/**
	 * Spawns with variant, rank and delay all 0, so the effect shows on the next drawSprites call
	 * for its state.
	 */
	public static void spawn(int type, Rect2 r) {
		spawnEffect(type, r, 0, 0, 0);
	}

	/**
	 * Same as spawn, but with a chosen variant and rank; the delay is still 0.
	 */
	public static void spawnAt(int type, Rect2 r, int variant, int rank) {
		spawnEffect(type, r, variant, rank, 0);
	}

	/**
	 * Claims a free sprite and prepares it for drawSprites. The rectangle fields change meaning by
	 * type. For many types width and height are a size. Elsewhere they are an angle and a distance
	 * (61), a target line (66, 69), scale factors in thousandths (83), or roll inputs and a hit
	 * count (77). The delay is in milliseconds and is subtracted from the sprite's age, so it
	 * postpones both drawing and any action.
	 */
	public static void spawnEffect(int type, Rect2 rect, int variant, int rank, int delay) {
		String[] mapLabels = GameData.mapLabels;
		String[] mapNames = GameData.mapNames;
		// settings[6] only filters spawns here. drawSprites reads it again to skip panel frames
		// and trail particles.
		int mode = GameSave.settings[6];
		// Filters effects by GameSave.settings[6]. When it is 2, types 10, 46 and 63 are never
		// spawned. When it is nonzero, types 61, 67 and 80 are never spawned. A filtered call
		// changes nothing, not even the pool.
		if((mode != 2 || type != 10) && (mode != 2 || type != 46) && (mode == 0 || type != 61) && (mode != 2 || type != 63) && (mode == 0 || type != 80) && (mode == 0 || type != 67)) {
			// Scanning always restarts at slot 0, so the lowest free slot is reused first, even
			// one freed a moment ago.
			freeSlot = 0;

			int slot;
			while(true) {
				slot = freeSlot;
				if(slot >= 256) {
					slot = -1;
					break;
				}

				// Besides 0 for a free slot, states 1 and 2 are the two draw phases that
				// drawSprites filters on.
				if(sprites[slot].state == 0) {
					break;
				}

				++freeSlot;
			}

			// A full pool drops the effect silently. Callers get no signal, so a runPendingAction hit
			// tied to that effect never fires.
			if(slot < 0) {
				return;
			}

			// params is not cleared here, and only types 10, 49 and 77 write it during setup.
			// Types that test or compare params[0] on their first frame (27, 43, 62, 73 to 75, 81,
			// 92) rely on the slot holding zeros at this point.
			sprites[slot].release();
			Sprite sp = sprites[slot];
			// New sprites default to draw phase 2; types 1, 63, 82 and 98 switch to phase 1 below.
			sp.state = 2;
			int[] params = sp.params;
			sp.type = type;
			sp.x = rect.x;
			sp.y = rect.y;
			sp.width = rect.width;
			sp.height = rect.height;
			sp.variant = variant;
			sp.rank = rank;
			sp.delay = delay;
			// These two copies tie the effect to a unit. The caller must set currentSide and
			// currentTarget before spawning any effect that later calls runPendingAction.
			sp.side = currentSide;
			sp.targetIndex = currentTarget;
			// pending = 1 arms one runPendingAction call. The sweep types (53, 54, 55, 90, 91) reset it
			// to 0 and use it as a bitmask of units already hit.
			sp.pending = 1;
			// Default outline and face colours. They are used by the third banner style of type 1
			// and by variant 0 of type 102.
			int shadowColor = 24576;
			int faceColor = 16777215;
			switch(type) {
			// Any other type 1 sprite is released first, so only one stage banner is alive at a
			// time.
			case 1: {
				for(int other = 0; other < 256; ++other) {
					if(slot != other && sprites[other].type == 1) {
						sprites[other].release();
					}
				}

				sp.state = 1;
				// Clearing to transparent removes the previous banner's text before the new one is
				// drawn.
				labelCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				short[][] rows = GameData.stageData;
				// row is this map's stage record. row[4] and row[5] choose the style, row[7] the
				// title and subtitle, and row[8] the caption.
				short[] row = rows[GameSave.mapId];
				String title;
				String subtitle;
				String caption;
				// Bit 0 of row[4] selects the first banner style and row[5] the second. width
				// becomes the panel width passed to drawPanel. The two colours set here are
				// the outline and face colours.
				if((row[4] & 1) != 0) {
					sp.width = 202;
					title = mapLabels[row[7]];
					// Subtitles come from the label table offset by 100, so mapLabels must have at
					// least row[7] + 101 entries.
					subtitle = MathUtil.joinParts(new StringBuilder("〜"), mapLabels[rows[GameSave.mapId][7] + 100], "〜");
					short captionId = rows[GameSave.mapId][8];
					if(captionId == 0) {
						caption = "";
					} else {
						caption = mapNames[captionId];
					}
					shadowColor = 8400912;
					faceColor = 15782000;
				} else if(row[5] != 0) {
					sp.width = 309;
					// This style takes its title and subtitle from the player slot instead of the
					// stage record, and shows no caption.
					title = mapNames[GameSave.playerSlot];
					subtitle = MathUtil.joinParts(new StringBuilder("〜"), GameData.classNames[GameSave.playerSlot], "〜");
					caption = "";
					shadowColor = 1056848;
					faceColor = 13170943;
				} else {
					sp.width = 303;
					title = mapLabels[row[7]];
					subtitle = MathUtil.joinParts(new StringBuilder("〜"), mapLabels[rows[GameSave.mapId][7] + 100], "〜");
					short captionId = rows[GameSave.mapId][8];
					if(captionId == 0) {
						caption = "";
					} else {
						caption = mapNames[captionId];
					}
				}

				// With no caption the texture is drawn lower, at y 34 instead of 22. drawSprites
				// uses sp.y as the texture's top edge.
				sp.y = caption.equals("") ? 34 : 22;
				paint.setTextSize(28.0F);
				// Centres the title in the 420-pixel-wide bitmap, allowing 2 extra pixels for the
				// outline. A title measuring 200 gives left = (420 - 202) / 2 = 109.
				int left = (int)((420.0F - (paint.measureText(title) + 2.0F)) / 2.0F);
				paint.setColor(shadowColor | 0xff000000);

				// nine offset passes draw the outline
				for(int k = 0; k < 9; ++k) {
					// k % 3 and k / 3 step through a 3-by-3 grid of offsets 0 to 2. The shadow
					// colour is stamped at nine positions around the face text, which is drawn
					// next at offset (1, 1), the centre of that grid.
					labelCanvas.drawText(title, k % 3 + left, k / 3 + 30, paint);
				}

				paint.setColor(faceColor | 0xff000000);
				labelCanvas.drawText(title, left + 1, 31.0F, paint);
				// Style 2 is Typeface.ITALIC, so the subtitle is set in serif italic.
				paint.setTypeface(Typeface.create(Typeface.SERIF, 2));
				paint.setTextSize(22.0F);
				left = (int)((420.0F - (paint.measureText(subtitle) + 2.0F)) / 2.0F);
				// The subtitle uses alpha 0x7f for both outline and face, so it is about half as
				// opaque as the title.
				paint.setColor(shadowColor | 0x7f000000);

				for(int k = 0; k < 9; ++k) {
					labelCanvas.drawText(subtitle, k % 3 + left, k / 3 + 52, paint);
				}

				paint.setColor(faceColor | 0x7f000000);
				labelCanvas.drawText(subtitle, left + 1, 53.0F, paint);
				paint.setTypeface(Typeface.MONOSPACE);
				paint.setTextSize(22.0F);
				// An empty caption measures 0, which gives left = 209 and draws nothing visible.
				left = (int)((420.0F - (paint.measureText(caption) + 2.0F)) / 2.0F);
				paint.setColor(-16777216);

				for(int k = 0; k < 9; ++k) {
					labelCanvas.drawText(caption, k % 3 + left, k / 3 + 77, paint);
				}

				paint.setColor(-5723992);
				labelCanvas.drawText(caption, left + 1, 78.0F, paint);
				// The returned id is stored on the sprite, and drawSprites draws it as a 420 by 90
				// quad.
				sprites[slot].textureId = GameRenderer.uploadToFreeSlot(labelBitmap);
				break;
			}
			case 10: {
				// split the number into decimal digits
				int value = Math.abs(rank);
				int digit;
				// digit is the next free params index. Leading zeros are skipped, but once a
				// higher digit is written, inner zeros are stored explicitly. For 1205, params
				// becomes 1, 2, 0, 5 and rank 4. For 42 it becomes 4, 2 and rank 2. For 7,
				// params[0] = 7 and rank 1.
				if(value >= 1000) {
					sprites[slot].params[0] = value / 1000;
					value %= 1000;
					digit = 1;
				} else {
					digit = 0;
				}

				if(value >= 100) {
					sprites[slot].params[digit] = value / 100;
					value %= 100;
					++digit;
				} else if(digit != 0) {
					sprites[slot].params[digit] = 0;
					++digit;
				}

				if(value >= 10) {
					sprites[slot].params[digit] = value / 10;
					value %= 10;
					++digit;
				} else if(digit != 0) {
					sprites[slot].params[digit] = 0;
					++digit;
				}

				Sprite number = sprites[slot];
				number.params[digit] = value;
				// rank now holds the digit count. The second pass of drawSprites loops over that
				// many digits and uses the count to centre them.
				number.rank = digit + 1;
				break;
			}
			case 49:
				// params[0] becomes the sway period in milliseconds and params[1] the rise
				// distance in pixels; the type 49 branch of drawSprites reads both.
				params[0] = GameUtils.randomBelow(90) + 180;
				sprites[slot].params[1] = GameUtils.randomSymmetric(8) + 72;
				break;
			case 63:
				sp.state = 1;
				break;
			case 77:
				// -1 makes step 0 (t / 320) compare greater on the first drawn frame, so type 77
				// hits its first target immediately.
				params[0] = -1;
				break;
			case 82:
			case 98:
				// Types 82 and 98 draw in phase 1, like the banners.
				sp.state = 1;
				break;
			case 90:
			case 91:
				// Sweep types start with an empty hit mask. runPendingAction would otherwise treat the
				// bits as a pending action.
				sp.pending = 0;
				break;
			case 102: {
				// As with type 1, only one class banner stays alive. The variant picks the class
				// text and panel width, and rank picks the battle number.
				for(int other = 0; other < 256; ++other) {
					if(slot != other && sprites[other].type == 102) {
						sprites[other].release();
					}
				}

				sprites[slot].state = 2;
				labelCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				paint.setTypeface(Typeface.MONOSPACE);
				paint.setTextSize(28.0F);
				String[][] labels = classLabels;
				// Measured with the 28-point MONOSPACE paint just set, before the colours are
				// chosen; the centring formula is the same as in type 1.
				int left = (int)((420.0F - (paint.measureText(labels[variant][0]) + 2.0F)) / 2.0F);
				if(variant == 2) {
					sprites[slot].width = 202;
					shadowColor = 8400912;
					faceColor = 15782000;
				} else if(variant == 1) {
					sprites[slot].width = 309;
					shadowColor = 1056848;
					faceColor = 13170943;
				} else {
					sprites[slot].width = 303;
				}

				// Unlike type 1, the subtitle here reuses the fully opaque title colours.
				int shadow = shadowColor | 0xff000000;
				paint.setColor(shadow);

				for(int k = 0; k < 9; ++k) {
					labelCanvas.drawText(labels[variant][0], k % 3 + left, k / 3 + 30, paint);
				}

				int face = faceColor | 0xff000000;
				paint.setColor(face);
				labelCanvas.drawText(labels[variant][0], left + 1, 31.0F, paint);
				paint.setTypeface(Typeface.create(Typeface.SERIF, 2));
				paint.setTextSize(22.0F);
				left = (int)((420.0F - (paint.measureText(labels[variant][1]) + 2.0F)) / 2.0F);
				paint.setColor(shadow);

				for(int k = 0; k < 9; ++k) {
					labelCanvas.drawText(labels[variant][1], k % 3 + left, k / 3 + 52, paint);
				}

				paint.setColor(face);
				labelCanvas.drawText(labels[variant][1], left + 1, 53.0F, paint);
				paint.setTypeface(Typeface.MONOSPACE);
				String caption;
				// The last battle of each class gets a fixed caption instead of a numbered one:
				// rank 15 for variant 0, 19 for variant 1 and 23 for variant 2. Any other rank has
				// rankNumbers[rank] wrapped in the two fixed characters.
				if(variant == 0 && rank == 15 || variant == 1 && rank == 19 || variant == 2 && rank == 23) {
					caption = "最終決戦";
				} else {
					caption = MathUtil.joinParts(new StringBuilder("第"), rankNumbers[rank], "戦");
				}

				paint.setTextSize(22.0F);
				left = (int)((420.0F - (paint.measureText(caption) + 2.0F)) / 2.0F);
				paint.setColor(-14671840);

				for(int k = 0; k < 9; ++k) {
					labelCanvas.drawText(caption, k % 3 + left, k / 3 + 77, paint);
				}

				paint.setColor(-3092272);
				labelCanvas.drawText(caption, left + 1, 78.0F, paint);
				sprites[slot].textureId = GameRenderer.uploadToFreeSlot(labelBitmap);
				break;
			}
			case 103:
				// Type 103 draws from the texture loaded here; drawSprites picks the icon and text
				// regions by variant.
				sp.textureId = GameRenderer.loadToFreeSlot("item5");
				break;
			case 53:
			case 54:
			case 55:
				// These sweeps also use pending as a hit bitmask, so it starts empty.
				sp.pending = 0;
				break;
			default:
				break;
			}

			// Start time shared by both passes of drawSprites. A child spawned with a delay stays
			// invisible until delay milliseconds after this.
			sprites[slot].elapsedStart = System.currentTimeMillis();
		}
	}

	/**
	 * Fires the unit action tied to a sprite at most once. If pending is nonzero, it calls
	 * runUnitAction on targetIndex for side 0, or updateUnit for any other side, then zeroes
	 * pending, so only the first call returns true. Effects use a true result to spawn impact
	 * bursts exactly once. They use a false result as the sign that the action is done and the
	 * sprite may be released.
	 */
	public static boolean runPendingAction(int index) {
		Sprite sp = sprites[index];
		if(sp.pending == 0) {
			return false;
		} else {
			int side = sp.side;
			int target = sp.targetIndex;
			if(side == 0) {
				BattleAction.runUnitAction(target, 0);
			} else {
				BattleAction.updateUnit(target, 0);
			}

			sprites[index].pending = 0;
			return true;
		}
	}

	/**
	 * Compares the sweep front in params[0] with each living unit and hits each unit once per
	 * sweep; types 53, 54, 55 and 90 write that front just before calling. Side 0 checks the four
	 * player slots and any other side checks sixteen monsters. Each hit runs the unit action and
	 * spawns a type 21 burst on the unit.
	 */
	public static void sweepHits(int index) {
		if(sprites[index].side == 0) {
			for(int slot = 0; slot < 4; ++slot) {
				PlayerCharacter[] slots = GameSave.slots;
				BattleUnit unit = slots[slot];
				// Empty slots (id < 0) and units with states[0] == 0 are never hit.
				if(unit.id >= 0 && unit.states[0] != 0) {
					Sprite sp = sprites[index];
					// Player slots are 105 pixels apart, and a slot is hit once the front passes
					// its left edge + 35. Slot 2 has left 210, so it is hit when params[0] exceeds
					// 245.
					int left = slot * 105;
					if(sp.params[0] > left + 35) {
						int bit = 1 << slot;
						// A unit's bit stays set in pending for the sprite's life, so later frames
						// skip that unit even though the front stays past it.
						if((sp.pending & bit) == 0) {
							sp.pending |= bit;
							BattleAction.runUnitAction(slot, 0);
							spawnEffect(21, new Rect2(left + 36, slots[slot].drawY, 40, 40), 0, 0, 0);
						}
					}
				}
			}
		} else {
			for(int slot = 0; slot < 16; ++slot) {
				Monster[] monsters = Game.monsters;
				Monster monster = monsters[slot];
				// A monster is hit only if hp > 0, phase > 0 and states[0] != 0, and only once the
				// front passes cursorX + 10.
				if(monster.hp > 0 && monster.phase > 0 && monster.states[0] != 0) {
					Sprite sp = sprites[index];
					if(sp.params[0] > monster.cursorX + 10) {
						int bit = 1 << slot;
						if((sp.pending & bit) == 0) {
							sp.pending |= bit;
							BattleAction.updateUnit(slot, 0);
							Monster hit = monsters[slot];
							spawnEffect(21, new Rect2(hit.cursorX, hit.cursorY, 40, 40), 0, 0, 0);
						}
					}
				}
			}
		}

	}

	/**
	 * Uses the same test and bitmask as sweepHits and is called by type 91. Each hit spawns a type
	 * 92 effect over the unit instead of a type 21 burst.
	 */
	public static void sweepBurstHits(int index) {
		if(sprites[index].side == 0) {
			for(int slot = 0; slot < 4; ++slot) {
				PlayerCharacter[] slots = GameSave.slots;
				BattleUnit unit = slots[slot];
				if(unit.id >= 0 && unit.states[0] != 0) {
					Sprite sp = sprites[index];
					if(sp.params[0] > slot * 105 + 35) {
						int bit = 1 << slot;
						if((sp.pending & bit) == 0) {
							sp.pending |= bit;
							BattleAction.runUnitAction(slot, 0);
							PlayerCharacter pc = slots[slot];
							int drawY = pc.drawY;
							spawnEffect(92, new Rect2(pc.drawX, drawY - 54, drawY + 8, 0), 0, 0, 0);
						}
					}
				}
			}
		} else {
			for(int slot = 0; slot < 16; ++slot) {
				Monster[] monsters = Game.monsters;
				Monster monster = monsters[slot];
				if(monster.hp > 0 && monster.phase > 0 && monster.states[0] != 0) {
					Sprite sp = sprites[index];
					if(sp.params[0] > monster.cursorX + 10) {
						int bit = 1 << slot;
						if((sp.pending & bit) == 0) {
							sp.pending |= bit;
							BattleAction.updateUnit(slot, 0);
							Monster hit = monsters[slot];
							int anchorY = hit.anchorY;
							spawnEffect(92, new Rect2(hit.cursorX, anchorY - 76, anchorY - 8, 0), 0, 0, 0);
						}
					}
				}
			}
		}

	}

	/**
	 * Releases every slot, whatever its state.
	 */
	public static void clearAll() {
		int i = 0;
		while(true) {
			clearIndex = i;
			if(clearIndex >= 256) {
				return;
			}

			sprites[clearIndex].release();
			i = clearIndex + 1;
		}
	}

	/**
	 * Wall-clock milliseconds. Looping animations, such as type 11 and the spin of the sweeps, use
	 * it so their motion does not depend on the sprite's age.
	 */
	public static final long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Draws and advances every sprite whose state equals phase, in slot order. A second loop then
	 * draws the type 10 numbers, so they sit above everything else drawn in this call. Branches
	 * release sprites as they finish. A child spawned into a higher slot during the loop is
	 * visited in the same call, with an age near zero minus its delay.
	 */
	public static void drawSprites(int phase) {
		for(int index = 0; index < 256; ++index) {
			Sprite sp = sprites[index];
			if(sp.state != phase) {
				continue;
			}

			// Capping the age at 300000 ms keeps the later int cast in range for sprites that
			// never release themselves, such as type 11.
			long elapsed = System.currentTimeMillis() - sp.elapsedStart;
			if(elapsed > 300000L) {
				elapsed = 300000L;
			}

			// t is the age minus the spawn delay. While t is negative the delay has not passed,
			// and the sprite is neither drawn nor advanced.
			int t = (int)elapsed - sp.delay;
			float ft = t;
			if(t < 0) {
				continue;
			}

			switch(sp.type) {
			// Stage banner. It is hidden for 200 ms, then fades in until 1000 ms while two copies
			// of the text slide together. It holds until 3600 ms, fades out with the copies
			// sliding apart until 4400 ms, and is released. At t = 600 the texture alpha is 0.4
			// and the copies sit 50 pixels either side of centre.
			case 1:
				if(t >= 200) {
					if(t < 1000) {
						float fadeIn = ft - 200.0F;
						GameRenderer.drawFlatRect(0.0F, 20.0F, 420.0F, 90.0F, fadeIn / 1600.0F);
						// The panel frame is only drawn when settings[6] is 0.
						if(GameSave.settings[6] == 0) {
							GameRenderer.setAlpha(fadeIn / 1200.0F);
							GameRenderer.drawPanel(-16.0F, 16.0F, 452.0F, 98.0F, sp.width, fadeIn / 2200.0F);
						}

						GameRenderer.setAlpha(fadeIn / 1000.0F);
						// shift falls from 800 at t = 200 to 0 at t = 1000, so the copies start
						// 100 pixels either side of centre.
						int shift = 1000 - t;
						GameRenderer.drawTexturedQuad(sp.textureId, shift / -8, sp.y, 420.0F, 90.0F, 0.0F, 0.0F);
						GameRenderer.drawTexturedQuad(sp.textureId, shift / 8, sp.y, 420.0F, 90.0F, 0.0F, 0.0F);
						GameRenderer.setAlpha(1.0F);
					} else if(t < 3600) {
						GameRenderer.drawFlatRect(0.0F, 20.0F, 420.0F, 90.0F, 0.5F);
						if(GameSave.settings[6] == 0) {
							GameRenderer.setAlpha(0.666F);
							GameRenderer.drawPanel(-16.0F, 16.0F, 452.0F, 98.0F, sp.width, 0.3636F);
						}

						GameRenderer.setAlpha(1.0F);
						GameRenderer.drawTexturedQuad(sp.textureId, 0.0F, sp.y, 420.0F, 90.0F, 0.0F, 0.0F);
					} else if(t < 4400) {
						float fadeOut = 4400.0F - ft;
						GameRenderer.drawFlatRect(0.0F, 20.0F, 420.0F, 90.0F, fadeOut / 1600.0F);
						if(GameSave.settings[6] == 0) {
							GameRenderer.setAlpha(fadeOut / 1200.0F);
							GameRenderer.drawPanel(-16.0F, 16.0F, 452.0F, 98.0F, sp.width, fadeOut / 2200.0F);
						}

						GameRenderer.setAlpha(fadeOut / 1000.0F);
						int shift = t - 3600;
						GameRenderer.drawTexturedQuad(sp.textureId, shift / -8, sp.y, 420.0F, 90.0F, 0.0F, 0.0F);
						GameRenderer.drawTexturedQuad(sp.textureId, shift / 8, sp.y, 420.0F, 90.0F, 0.0F, 0.0F);
						GameRenderer.setAlpha(1.0F);
					} else {
						sp.release();
					}
				}
				break;
			case 3:
				// Two copies of a 176 by 56 image converge over 500 ms. At t = 250 the offset is
				// 100, which places them at 22 and 222; both reach 122 at 500 ms.
				if(t < 500) {
					GameRenderer.setAlpha(ft * 2.0F / 1000.0F);
					int offset = t * 200 / 500;
					GameRenderer.drawSprite(3, offset - 78, 140, 176, 56, 256, 344);
					GameRenderer.drawSprite(3, 322 - offset, 140, 176, 56, 256, 344);
					GameRenderer.setAlpha(1.0F);
				} else if(t < 1000) {
					GameRenderer.drawSprite(3, 122, 140, 176, 56, 256, 344);
				} else if(t < 1500) {
					// After a 500 ms hold the copies part by up to 224 pixels while fading under
					// blend mode 1, and the sprite is released at 1500 ms.
					GameRenderer.setBlendMode(1);
					GameRenderer.setAlpha((1500.0F - ft) / 500.0F);
					int offset = (t - 1000) * 224 / 500;
					GameRenderer.drawSprite(3, 122 - offset, 140, 176, 56, 256, 344);
					GameRenderer.drawSprite(3, offset + 122, 140, 176, 56, 256, 344);
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 4:
				// Follows the type 3 pattern of converge, hold and part, but stretched from 176 by
				// 56 to 264 by 84 and held until 2000 ms. Types 4 and 5 differ only in their
				// source row.
				if(t < 500) {
					GameRenderer.setAlpha(ft * 2.0F / 1000.0F);
					int offset = t * 228 / 500;
					GameRenderer.drawTextureRect(3, new Rect2(offset - 150, 120, 264, 84), new Rect2(256, 400, 176, 56));
					GameRenderer.drawTextureRect(3, new Rect2(306 - offset, 120, 264, 84), new Rect2(256, 400, 176, 56));
					GameRenderer.setAlpha(1.0F);
				} else if(t < 2000) {
					GameRenderer.drawTextureRect(3, new Rect2(78, 120, 264, 84), new Rect2(256, 400, 176, 56));
				} else if(t < 2500) {
					GameRenderer.setAlpha((2500.0F - ft) / 500.0F);
					int offset = (t - 2000) * 240 / 500;
					GameRenderer.drawTextureRect(3, new Rect2(78 - offset, 120, 264, 84), new Rect2(256, 400, 176, 56));
					GameRenderer.drawTextureRect(3, new Rect2(offset + 78, 120, 264, 84), new Rect2(256, 400, 176, 56));
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 5:
				if(t < 500) {
					GameRenderer.setAlpha(ft * 2.0F / 1000.0F);
					int offset = t * 228 / 500;
					GameRenderer.drawTextureRect(3, new Rect2(offset - 150, 120, 264, 84), new Rect2(256, 456, 176, 56));
					GameRenderer.drawTextureRect(3, new Rect2(306 - offset, 120, 264, 84), new Rect2(256, 456, 176, 56));
					GameRenderer.setAlpha(1.0F);
				} else if(t < 2000) {
					GameRenderer.drawTextureRect(3, new Rect2(78, 120, 264, 84), new Rect2(256, 456, 176, 56));
				} else if(t < 2500) {
					GameRenderer.setAlpha((2500.0F - ft) / 500.0F);
					int offset = (t - 2000) * 240 / 500;
					GameRenderer.drawTextureRect(3, new Rect2(78 - offset, 120, 264, 84), new Rect2(256, 456, 176, 56));
					GameRenderer.drawTextureRect(3, new Rect2(offset + 78, 120, 264, 84), new Rect2(256, 456, 176, 56));
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 9:
				// Flash over the sprite's rectangle: alpha climbs to 0.5 at 180 ms and falls back
				// to 0 at 360 ms.
				if(t < 180) {
					GameRenderer.setBlendMode(1);
					GameRenderer.setAlpha(ft / 360.0F);
					GameRenderer.drawColorRect(sp.x, sp.y, sp.width, sp.height);
				} else if(t < 360) {
					GameRenderer.setBlendMode(1);
					GameRenderer.setAlpha(0.5F - (ft - 180.0F) / 360.0F);
					GameRenderer.drawColorRect(sp.x, sp.y, sp.width, sp.height);
				} else {
					sp.release();
				}

				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(1.0F);
				break;
			case 11: {
				// The frame comes from the wall clock, 40 ms per frame over eight frames, and this
				// branch never releases the sprite. rank is used as the blend mode and variant as
				// the sheet row.
				int frame = (int)(currentTime() / 40L % 8L);
				GameRenderer.setBlendMode(sp.rank);
				Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
				GameRenderer.drawTextureRect(5, dst, new Rect2(frame * 32, sp.variant * 32, 32, 32));
				GameRenderer.setBlendMode(0);
				break;
			}
			case 12:
				// Rising spark. Over 480 ms it climbs 64 pixels, its half-size grows from 8 to 88
				// and its alpha drops to 0, while frame t / 40 steps through twelve 32-pixel
				// cells.
				if(t < 480) {
					GameRenderer.setAlpha(1.0F - ft / 480.0F);
					float size = ft / 6.0F + 8.0F;
					int rise = sp.params[0] = t * 64 / 480;
					Rect2 dst = new Rect2(sp.x - size, sp.y - size - rise, size * 2.0F, size * 2.0F);
					GameRenderer.drawTextureRect(5, dst, new Rect2(t / 40 * 32, 224, 32, 32));
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 13:
				// A burst that grows from half-size 6 to 56 over 400 ms, fades during its second
				// half and changes frame every 50 ms. Types 13 and 14 differ only in their source
				// row.
				if(t < 400) {
					GameRenderer.setAlpha(t > 200 ? 1.0F - (ft - 200.0F) / 200.0F : 1.0F);
					float size = ft / 8.0F + 6.0F;
					Rect2 dst = new Rect2(sp.x - size, sp.y - size, size * 2.0F, size * 2.0F);
					GameRenderer.drawTextureRect(5, dst, new Rect2(t / 50 * 32, 352, 32, 32));
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 14:
				if(t < 400) {
					GameRenderer.setAlpha(t > 200 ? 1.0F - (ft - 200.0F) / 200.0F : 1.0F);
					float size = ft / 8.0F + 6.0F;
					Rect2 dst = new Rect2(sp.x - size, sp.y - size, size * 2.0F, size * 2.0F);
					GameRenderer.drawTextureRect(5, dst, new Rect2(t / 50 * 32, 384, 32, 32));
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 19:
				// Fixed-position flash at (194, 194) lasting 120 ms; its scale grows by t / 7 from
				// 1 while its alpha falls.
				if(t < 120) {
					GameRenderer.setBlendMode(1);
					GameRenderer.setAlpha(1.0F - ft / 300.0F);
					GameRenderer.drawRotatedQuad(5, 194.0F, 194.0F, 32.0F, 32.0F, 192.0F, 160.0F, 0.0F, ft / 7.0F + 1.0F);
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 20:
				// Eight-frame burst at 40 ms per frame, released after 320 ms. width and height
				// give the drawn size centred on (x, y), rank the blend mode and variant the sheet
				// row. Type 21 is the same on texture 11.
				if(t < 320) {
					GameRenderer.setBlendMode(sp.rank);
					Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
					GameRenderer.drawTextureRect(5, dst, new Rect2(t / 40 * 32, sp.variant * 32, 32, 32));
					GameRenderer.setBlendMode(0);
				} else {
					sp.release();
				}
				break;
			case 21:
				if(t < 320) {
					GameRenderer.setBlendMode(sp.rank);
					Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
					GameRenderer.drawTextureRect(11, dst, new Rect2(t / 40 * 32, sp.variant * 32, 32, 32));
					GameRenderer.setBlendMode(0);
				} else {
					sp.release();
				}
				break;
			case 22: {
				// This is called every frame, but only the first drawn frame finds pending set, so
				// the linked action fires as the slash begins.
				runPendingAction(index);
				float scaleX;
				float scaleY;
				float dx;
				float dy;
				// Keyframed slash. The scale changes in four segments that meet at 30, 120 and 240
				// ms, while the quad moves diagonally with dy = -dx. It reaches dx = -17 at 120 ms
				// and -31 at 240 ms, and heads for -37 when it is released at 270 ms. The quad is
				// skipped once its x scale is 0.1 or below.
				if(t < 30) {
					scaleX = 0.079F * ft / 30.0F + 0.265F;
					scaleY = ft * 0.157F / 30.0F + 0.531F;
					dy = 0.0F;
					dx = 0.0F;
				} else if(t < 120) {
					float p = ft - 30.0F;
					scaleX = 0.656F * p / 90.0F + 0.344F;
					scaleY = 0.312F * p / 90.0F + 0.688F;
					dx = p * 17.0F / -90.0F;
					dy = -1.0F * dx;
				} else if(t < 240) {
					float p = ft - 120.0F;
					scaleX = 1.0F - 0.547F * p / 120.0F;
					dx = -17.0F - p * 14.0F / 120.0F;
					dy = -1.0F * dx;
					scaleY = 1.0F;
				} else if(t >= 270) {
					sp.release();
					scaleY = 0.0F;
					dy = 0.0F;
					scaleX = 0.0F;
					dx = 0.0F;
				} else {
					float p = ft - 240.0F;
					scaleX = 0.453F - 0.156F * p / 30.0F;
					scaleY = 1.0F - 0.344F * p / 30.0F;
					dx = -31.0F - p * 6.0F / 30.0F;
					dy = -1.0F * dx;
				}

				float sx = scaleX * 1.1F;
				float sy = scaleY * 1.2F;
				if(sx > 0.1F) {
					GameRenderer.drawScaledQuad(11, sp.x + dx, sp.y + dy - 48.0F, 32.0F, 64.0F, sp.variant * 32 + 256, 0.0F, 45.0F, sx, sy);
				}
				break;
			}
			case 23:
				runPendingAction(index);
				// Five strands share the y keyframes of waveOffsets: offsets[1] at 0 ms,
				// offsets[2] at 150, offsets[3] at 180 and offsets[4] from 210 until release at
				// 270. The middle strand starts 64 pixels up and is 32 pixels up at t = 75.
				for(int k = 0; k < 5; ++k) {
					int[] offsets = waveOffsets[k];
					float dx = offsets[0];
					float dy;
					float alpha;
					if(t < 150) {
						dy = (offsets[2] - offsets[1]) * ft / 150.0F + offsets[1];
						alpha = 1.0F;
					} else if(t < 180) {
						dy = (ft - 150.0F) * (float)(offsets[3] - offsets[2]) / 30.0F + offsets[2];
						alpha = 1.0F;
					} else if(t < 210) {
						dy = (ft - 180.0F) * (float)(offsets[4] - offsets[3]) / 30.0F + offsets[3];
						alpha = 1.0F;
					} else if(t < 270) {
						dy = offsets[4];
						alpha = 1.0F;
					} else {
						sp.release();
						alpha = 0.0F;
						dy = 0.0F;
					}

					if(alpha > 0.1F) {
						GameRenderer.drawScaledQuad(11, sp.x + dx - 16.0F, sp.y + dy - 30.0F, 32.0F, 64.0F, sp.variant * 32 + 256, 0.0F, 0.0F, 0.55F, 0.75F);
					}
				}
				break;
			case 24:
				runPendingAction(index);
				// Three slashes reuse the type 22 keyframes. The first is drawn at scale 0.7 by
				// 1.1; the other two are smaller and offset by (-10, -6) and (10, 6). The sprite
				// is released after the loop, once t reaches 270.
				for(int k = 0; k < 3; ++k) {
					float scaleY;
					float dy;
					float scaleX;
					float dx;
					if(t < 30) {
						scaleY = 0.157F * ft / 30.0F + 0.531F;
						dy = 0.0F;
						scaleX = 0.079F * ft / 30.0F + 0.265F;
						dx = 0.0F;
					} else if(t < 120) {
						float p = ft - 30.0F;
						scaleX = 0.656F * p / 90.0F + 0.344F;
						scaleY = 0.312F * p / 90.0F + 0.688F;
						dx = p * 17.0F / -90.0F;
						dy = -1.0F * dx;
					} else if(t < 240) {
						float p = ft - 120.0F;
						scaleX = 1.0F - 0.547F * p / 120.0F;
						dx = -17.0F - p * 14.0F / 120.0F;
						dy = -1.0F * dx;
						scaleY = 1.0F;
					} else if(t >= 270) {
						dx = 0.0F;
						scaleX = 0.0F;
						scaleY = 0.0F;
						dy = 0.0F;
					} else {
						float p = ft - 240.0F;
						scaleX = 0.453F - 0.156F * p / 30.0F;
						scaleY = 1.0F - 0.344F * p / 30.0F;
						dx = -31.0F - p * 6.0F / 30.0F;
						dy = -1.0F * dx;
					}

					float sx;
					float sy;
					int ox;
					int oy;
					if(k == 0) {
						sx = scaleX * 0.7F;
						sy = scaleY * 1.1F;
						ox = 0;
						oy = 0;
					} else if(k == 1) {
						ox = -10;
						oy = -6;
						sx = scaleX * 0.45F;
						sy = scaleY * 0.8F;
					} else {
						ox = 10;
						sx = scaleX * 0.45F;
						sy = scaleY * 0.8F;
						oy = 6;
					}

					if(sx > 0.1F) {
						GameRenderer.drawScaledQuad(11, sp.x + dx + ox, sp.y + dy - 48.0F + oy, 32.0F, 64.0F, sp.variant * 32 + 256, 0.0F, 45.0F, sx, sy);
					}
				}

				if(t >= 270) {
					sp.release();
				}
				break;
			case 25:
				// Emitter pattern: children spawn only on the frame runPendingAction fires, and the
				// emitter releases itself on the same frame. A second arming therefore never
				// happens.
				if(runPendingAction(index)) {
					for(int k = 0; k < 3; ++k) {
						// Three type 20 bursts with variant 1 appear around (x, y), started 0, 100
						// and 200 ms apart through the spawn delay.
						int x = GameUtils.randomSymmetric(18) + sp.x;
						int y = GameUtils.randomSymmetric(18) + sp.y;
						spawnEffect(20, new Rect2(x, y, 32, 32), 1, 0, k * 100);
					}
				}

				sp.release();
				break;
			case 26:
				if(runPendingAction(index)) {
					// The larger burst uses blend mode 1 and starts 80 ms after the smaller one.
					spawnEffect(21, new Rect2(sp.x, sp.y, 52, 52), 0, 1, 80);
					spawnEffect(21, new Rect2(sp.x, sp.y, 44, 44), 0, 0, 0);
				}

				sp.release();
				break;
			case 27: {
				int y;
				int limit;
				// The projectile falls on side 0 and rises otherwise. When y passes the target's
				// limit, the action fires, params[0] counts the frames spent at the limit, and y
				// is clamped there.
				if(currentSide == 0) {
					y = MathUtil.interpolate(t, 666, 1000, sp.y);
					limit = GameSave.slots[currentTarget].drawY - 54;
					if(y > limit) {
						runPendingAction(index);
						sp.params[0]++;
						y = limit;
					}
				} else {
					y = MathUtil.interpolateInverse(t, 666, 1000, sp.y);
					limit = Game.monsters[currentTarget].cursorY - 8;
					if(y < limit) {
						runPendingAction(index);
						sp.params[0]++;
						y = limit;
					}
				}

				float alpha = ft / 85.0F;
				if(alpha > 1.0F) {
					alpha = 1.0F;
				}

				GameRenderer.setAlpha(alpha);
				GameRenderer.drawRotatedQuad(11, sp.x - 16, y, 32.0F, 64.0F, sp.width * 32 + 256, 64.0F, currentSide == 0 ? 0 : 180, 1.2F);
				GameRenderer.setAlpha(1.0F);
				// params[0] equals 1 only on the first frame at the limit, so the impact burst
				// spawns once. For side 0 the burst is placed 56 pixels below the clamped y.
				if(sp.params[0] == 1) {
					if(currentSide == 0) {
						y += 56;
						spawnEffect(20, new Rect2(sp.x, y, 54, 54), 1, 0, 0);
					} else {
						spawnEffect(20, new Rect2(sp.x, y, 54, 54), 1, 0, 0);
					}
				}

				// Release waits for both 600 ms of age and at least one frame at the limit.
				if(t > 600 && sp.params[0] > 0) {
					sp.release();
				}
				break;
			}
			case 28:
				if(runPendingAction(index)) {
					// Four type 21 bursts with variant 3, started 80 ms apart.
					for(int k = 0; k < 4; ++k) {
						int x = GameUtils.randomSymmetric(24) + sp.x;
						int y = GameUtils.randomSymmetric(24) + sp.y;
						spawnEffect(21, new Rect2(x, y, 48, 48), 3, 0, k * 80);
					}
				}

				sp.release();
				break;
			case 40:
				// Four shards fly diagonally out from (x, y) while fading, their distance from the
				// centre growing from 16 to 64 pixels over 160 ms. Shards 0 and 1 go left, shards
				// 0 and 2 go up, and each is rotated to match its direction.
				if(t >= 160) {
					sp.release();
					break;
				}

				GameRenderer.setAlpha(1.0F - ft / 160.0F);
				GameRenderer.setBlendMode(1);
				for(int k = 0; k < 4; ++k) {
					float dy = 48.0F * ft / 160.0F + 16.0F;
					float dx = k <= 1 ? -1.0F * dy : dy;
					if(k % 2 == 0) {
						dy *= -1.0F;
					}

					float angle = k == 0 ? 135.0F : k == 1 ? 45.0F : k == 2 ? 225.0F : 315.0F;
					GameRenderer.drawScaledQuad(11, sp.x + dx - 16.0F, sp.y + dy - 30.0F, 32.0F, 64.0F, sp.variant * 32 + 256, 0.0F, angle, 0.3F, 1.1F);
				}

				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				break;
			case 41:
				// Fades out over 400 ms while its scale grows from 1 to 3.
				if(t < 400) {
					GameRenderer.setAlpha(1.0F - ft / 400.0F);
					GameRenderer.drawRotatedQuad(11, sp.x - 64.0F, sp.y - 32.0F, 64.0F, 32.0F, 448.0F, 0.0F, 0.0F, ft / 200.0F + 1.0F);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 42: {
				int lift;
				// A label that holds for 600 ms, then fades over 200 ms while lifting up to 10
				// pixels by (t - 600) / 20. It is released at 800 ms.
				if(t < 600) {
					GameRenderer.setAlpha(1.0F);
					lift = 0;
				} else if(t < 800) {
					GameRenderer.setAlpha(1.0F - (ft - 600.0F) / 200.0F);
					lift = (t - 600) / 20;
				} else {
					GameRenderer.setAlpha(0.0F);
					lift = 0;
				}

				GameRenderer.drawSprite(3, sp.x - 19, sp.y - 7 - lift, 38, 13, 245, 130);
				GameRenderer.setAlpha(1.0F);
				if(t >= 800) {
					sp.release();
				}
				break;
			}
			case 43:
				// params[0] records that the type 40 shards were spawned, so they appear only
				// once, on the first drawn frame.
				if(sp.params[0] == 0) {
					sp.params[0] = 1;
					spawn(40, new Rect2(sp.x, sp.y, 0, 0));
				}

				if(t < 600) {
					GameRenderer.setAlpha(1.0F);
				} else if(t < 800) {
					GameRenderer.setAlpha(1.0F - (ft - 600.0F) / 200.0F);
				} else {
					GameRenderer.setAlpha(0.0F);
				}

				GameRenderer.drawSprite(3, sp.x - 23, sp.y - 7, 47, 13, 289, 130);
				GameRenderer.setAlpha(1.0F);
				if(t >= 800) {
					sp.release();
				}
				break;
			case 44:
				// The same hold and fade as type 43, without the shards or the lift.
				if(t < 600) {
					GameRenderer.setAlpha(1.0F);
				} else if(t < 800) {
					GameRenderer.setAlpha(1.0F - (ft - 600.0F) / 200.0F);
				} else {
					GameRenderer.setAlpha(0.0F);
				}

				GameRenderer.drawSprite(3, sp.x - 22, sp.y - 7, 44, 13, 338, 130);
				GameRenderer.setAlpha(1.0F);
				if(t >= 800) {
					sp.release();
				}
				break;
			case 45:
				if(runPendingAction(index)) {
					// After the action, eight type 20 bursts spawn 50 ms apart, scattered by the
					// sprite's width and height.
					for(int k = 0; k < 8; ++k) {
						int x = GameUtils.randomSymmetric(sp.width) + sp.x;
						int y = GameUtils.randomSymmetric(sp.height) + sp.y;
						spawnEffect(20, new Rect2(x, y, 54, 54), 9, 1, k * 50);
					}
				}

				sp.release();
				break;
			case 46: {
				// The image moves 84 pixels over 180 ms while fading. It moves up from y when rank
				// is 0, otherwise down from y - 84 to y. variant picks a 64-pixel column of the
				// sheet.
				float alpha = 1.0F - ft / 180.0F;
				GameRenderer.setAlpha(alpha < 0.0F ? 0.0F : alpha);
				float top = sp.rank == 0 ? sp.y - ft * 84.0F / 180.0F - sp.height / 2 : ft * 84.0F / 180.0F + (sp.y - 84.0F) - sp.height / 2;
				float left = sp.x - sp.width / 2;
				Rect2 dst = new Rect2(left, top, sp.width, (float)sp.height);
				GameRenderer.drawTextureRect(5, dst, new Rect2(sp.variant * 64 + 256, 32, 64, 32));
				if(t >= 180) {
					sp.release();
				}
				break;
			}
			case 47: {
				// Alpha follows GameSave.scaleFactors[6] and the position jitters by
				// randomSymmetric(2) each frame; the sprite is released after 550 ms.
				GameRenderer.setAlpha(GameSave.scaleFactors[6]);
				int x = GameUtils.randomSymmetric(2) + (sp.x - sp.width / 2);
				int y = GameUtils.randomSymmetric(2) + sp.y;
				GameRenderer.drawTextureRect(5, new Rect2(x, y, sp.width, sp.height), new Rect2(sp.variant * 32 + 256, 0, 32, 32));
				GameRenderer.setAlpha(1.0F);
				if(t > 550) {
					sp.release();
				}
				break;
			}
			case 48: {
				GameRenderer.setAlpha(GameSave.scaleFactors[2] * 0.08F + 0.9F);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 24, sp.y - 24, 48, 48), new Rect2(448, 160, 32, 32));
				// A ring repeats every 200 ms, growing 24 pixels per side as it fades. At t % 200
				// = 100 the ring is 72 pixels wide at alpha 0.5.
				int pulse = t % 200;
				GameRenderer.setAlpha(1.0F - pulse / 200.0F);
				int grow = pulse * 24 / 200;
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 24 - grow, sp.y - 24 - grow, grow * 2 + 48, grow * 2 + 48), new Rect2(448, 160, 32, 32));
				GameRenderer.setAlpha(1.0F);
				// Arms the hit after 580 ms. Past 900 ms, release only when runPendingAction reports
				// nothing pending, so a hit that never fired gets one more chance first.
				if(t > 580) {
					runPendingAction(index);
				}

				if(t > 900 && !runPendingAction(index)) {
					sp.release();
				}
				break;
			}
			case 49: {
				// After 500 ms alpha is 6 - t / 100, which falls from 1 to 0 at 600 ms, when the
				// sprite is released.
				if(t > 500) {
					float alpha = 6.0F - ft / 100.0F;
					GameRenderer.setAlpha(alpha < 0.0F ? 0.0F : alpha);
				}

				int period = sp.params[0];
				// Horizontal sway is a 12-pixel sine whose period is params[0]. With a period of
				// 200 and t = 50 the angle is 90 degrees and the sway is 12. The integer division
				// runs before the float division, so the angle moves in whole degrees.
				float sway = (float)(Math.sin(t % period * 360 / period / 180.0F * 3.141592653589793) * 12.0);
				// The rise reaches params[1] pixels at 600 ms. variant and rank give the source
				// cell's x and y, which is why type 52 passes 480 and 192.
				float rise = ft * sp.params[1] / 600.0F;
				float left = sp.x - sp.width / 2 + sway;
				float top = sp.y - sp.height / 2 - rise;
				Rect2 dst = new Rect2(left, top, sp.width, sp.height);
				GameRenderer.drawTextureRect(11, dst, new Rect2(sp.variant, sp.rank, 32, 32));
				GameRenderer.setAlpha(1.0F);
				if(t >= 600) {
					sp.release();
				}
				break;
			}
			case 50: {
				// Uses the same arming and release rule as type 48, with a larger layered icon.
				// Type 70 differs only in its inner texture row.
				GameRenderer.setAlpha(GameSave.scaleFactors[2] * 0.06F + 0.94F);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 30, sp.y - 30, 60, 60), new Rect2(480, 160, 32, 32));
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 36, sp.y - 36, 72, 72), new Rect2(480, 160, 32, 32));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 20, sp.y - 20, 40, 40), new Rect2(480, 128, 32, 32));
				int pulse = t % 200;
				GameRenderer.setAlpha(1.0F - pulse / 200.0F);
				int grow = pulse * 24 / 200;
				GameRenderer.setBlendMode(1);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 20 - grow, sp.y - 20 - grow, grow * 2 + 40, grow * 2 + 40), new Rect2(480, 128, 32, 32));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				if(t > 580) {
					runPendingAction(index);
				}

				if(t > 900 && !runPendingAction(index)) {
					sp.release();
				}
				break;
			}
			case 52:
				if(runPendingAction(index)) {
					for(int k = 0; k < 8; ++k) {
						// Eight type 49 bubbles spawn 70 ms apart near (x, y), each sized 18 plus
						// a small random amount.
						int grow = GameUtils.randomSymmetric(2);
						int x = GameUtils.randomSymmetric(34) + sp.x;
						int y = GameUtils.randomBelow(20) + sp.y;
						int size = grow + 18;
						spawnEffect(49, new Rect2(x, y, size, size), 480, 192, k * 70);
					}
				}

				sp.release();
				break;
			case 53: {
				// The front moves from -width/2 to 520 - width/2 over 720 ms; with width 100, t =
				// 360 puts it at 210. sweepHits reads this value, so it must be written before
				// that call.
				sp.params[0] = t * 520 / 720 - sp.width / 2;
				float angle = currentTime() % 90L * 4.0F;
				GameRenderer.drawRotatedBox(sp.params[0], sp.y, sp.width, angle, 1.0F, 0.3F, new Rect2(448, 64, 64, 64));
				GameRenderer.setBlendMode(1);
				GameRenderer.setAlpha(0.4F);
				// Two fainter trailing copies sit half a width and a full width behind the front.
				float left = sp.params[0] - sp.width / 2;
				float trailAngle = angle + 64.0F;
				GameRenderer.drawRotatedBox(left, sp.y, sp.width, trailAngle, 0.9F, 0.25F, new Rect2(448, 64, 64, 64));
				GameRenderer.setAlpha(0.2F);
				GameRenderer.drawRotatedBox(sp.params[0] - sp.width, sp.y, sp.width, trailAngle, 0.7F, 0.2F, new Rect2(448, 64, 64, 64));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				sweepHits(index);
				if(t >= 720) {
					sp.release();
				}
				break;
			}
			case 54:
				// The front travels 520 pixels over 1100 ms. Layers are drawn from 10 down to 0,
				// so layer 0, the widest and most opaque, ends up on top. Each deeper layer sits 9
				// pixels lower and is narrower, more transparent and sways less.
				sp.params[0] = t * 520 / 1100;
				for(int layer = 10; layer >= 0; --layer) {
					float base = GameSave.scaleFactors[1] * 0.1F + 0.9F;
					float depth = layer;
					GameRenderer.setAlpha(base - depth / 16.0F);
					float spin = currentTime() % 180L * 2.0F;
					float offset = layer * 32;
					float sway = (float)(Math.sin(((float)(currentTime() % 360L) + layer * 64) / 180.0F * 3.141592653589793) * (19.0F - 1.5F * depth));
					int dy = layer * 9;
					float sx = 1.1F - depth / 11.0F;
					float sy = 0.22F - depth / 88.0F;
					GameRenderer.drawRotatedBox(sp.params[0] + sway, sp.y + dy, 120.0F, spin + offset, sx, sy, new Rect2(448, 64, 64, 64));
					float innerSpin = currentTime() % 90L * 4.0F + offset;
					GameRenderer.drawRotatedBox(sp.params[0] + sway, sp.y + 4 + dy, 112.0F, innerSpin, sx, sy, new Rect2(448, 64, 64, 64));
				}

				if(GameSave.settings[6] == 0) {
					int[] p = sp.params;
					// params[1] holds the last value of t / 6, so a trail particle spawns only on
					// frames where t crosses a new 6 ms step. params[1] is updated even when
					// settings[6] suppresses the particles.
					if(p[1] < t / 6) {
						int x = GameUtils.randomSymmetric(12) + p[0];
						int y = GameUtils.randomSymmetric(12) + (sp.y + 98);
						spawnEffect(12, new Rect2(x, y, 0, 0), 0, 0, 0);
					}
				}

				sp.params[1] = t / 6;
				GameRenderer.setAlpha(1.0F);
				sweepHits(index);
				if(t >= 1100) {
					sp.release();
				}
				break;
			case 55:
				// Same tornado as type 54, with larger boxes, 16 pixels between layers, stronger
				// sway, and particles 168 pixels below y. Type 91 is identical except that it
				// calls sweepBurstHits.
				sp.params[0] = t * 520 / 1100;
				for(int layer = 10; layer >= 0; --layer) {
					float base = GameSave.scaleFactors[1] * 0.1F + 0.9F;
					float depth = layer;
					GameRenderer.setAlpha(base - depth / 16.0F);
					float spin = currentTime() % 180L * 2.0F;
					float offset = layer * 32;
					float sway = (float)(Math.sin(((float)(currentTime() % 360L) + layer * 64) / 180.0F * 3.141592653589793) * (28.0F - depth * 2.0F));
					int dy = layer * 16;
					float sx = 1.1F - depth / 11.0F;
					float sy = 0.22F - depth / 88.0F;
					GameRenderer.drawRotatedBox(sp.params[0] + sway, sp.y + dy, 180.0F, spin + offset, sx, sy, new Rect2(448, 64, 64, 64));
					float innerSpin = currentTime() % 90L * 4.0F + offset;
					GameRenderer.drawRotatedBox(sp.params[0] + sway, sp.y + 6 + dy, 144.0F, innerSpin, sx, sy, new Rect2(448, 64, 64, 64));
				}

				if(GameSave.settings[6] == 0) {
					int[] p = sp.params;
					if(p[1] < t / 6) {
						int x = GameUtils.randomSymmetric(12) + p[0];
						int y = GameUtils.randomSymmetric(12) + (sp.y + 168);
						spawnEffect(12, new Rect2(x, y, 0, 0), 0, 0, 0);
					}
				}

				sp.params[1] = t / 6;
				GameRenderer.setAlpha(1.0F);
				sweepHits(index);
				if(t >= 1100) {
					sp.release();
				}
				break;
			case 56:
				// Fourteen type 20 bursts with variant 2, started 40 ms apart, spawn on the first
				// drawn frame with no action.
				for(int k = 0; k < 14; ++k) {
					int x = GameUtils.randomSymmetric(sp.width) + sp.x;
					int y = GameUtils.randomSymmetric(sp.height) + sp.y;
					spawnEffect(20, new Rect2(x, y, 64, 64), 2, 1, k * 40);
				}

				sp.release();
				break;
			case 57:
				// A column of seven sparks and type 59 frames, each 8 pixels higher and 36 ms
				// later than the one before; the frames narrow and grow taller up the column. Only
				// variant 1 fires the action; any other variant releases the sprite without firing
				// it.
				for(int k = 0; k < 7; ++k) {
					int x = GameUtils.randomSymmetric(6) + sp.x;
					int lift = k * 8;
					Rect2 r = new Rect2(x, sp.y - lift, 0, 0);
					int spawnDelay = k * 36;
					spawnEffect(12, r, 0, 0, spawnDelay);
					spawnEffect(59, new Rect2(sp.x, sp.y - lift, 120 - k * 15, k * 4 + 100), 0, 0, spawnDelay);
				}

				if(sp.variant == 1) {
					runPendingAction(index);
				}

				sp.release();
				break;
			case 58:
				// After the action, six pairs of bursts spawn 60 ms apart; each pair is a type 20
				// with variant 2 and a type 21 with variant 6.
				if(runPendingAction(index)) {
					for(int k = 0; k < 6; ++k) {
						int x = GameUtils.randomSymmetric(20) + sp.x;
						int y = GameUtils.randomSymmetric(20) + sp.y;
						Rect2 r = new Rect2(x, y, 72, 72);
						int spawnDelay = k * 60;
						spawnEffect(20, r, 2, 1, spawnDelay);
						int x2 = GameUtils.randomSymmetric(14) + sp.x;
						int y2 = GameUtils.randomSymmetric(14) + sp.y;
						spawnEffect(21, new Rect2(x2, y2, 60, 60), 6, 0, spawnDelay);
					}
				}

				sp.release();
				break;
			case 59:
				// Eight frames at 30 ms each. Alpha falls over the last 70 ms, and the sprite is
				// released at 240 ms.
				if(t < 240) {
					if(t > 170) {
						GameRenderer.setAlpha(1.0F - (ft - 170.0F) / 70.0F);
					}

					Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
					GameRenderer.drawTextureRect(5, dst, new Rect2(t / 30 * 32, 256, 32, 32));
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 60:
				// Same scatter as type 64, but spawned unconditionally and with no action.
				for(int k = 0; k < 8; ++k) {
					int x = GameUtils.randomSymmetric(sp.width) + sp.x;
					int y = GameUtils.randomSymmetric(sp.height) + sp.y;
					spawnEffect(20, new Rect2(x, y, 54, 54), 2, 0, k * 50);
				}

				sp.release();
				break;
			case 61:
				if(t < 500) {
					// ease is the cosine of an angle moving from 90 to 180 degrees, so it goes
					// from 0 to -1 with a slow start. The particle therefore travels height pixels
					// opposite to the direction given by the angle in width. At t = 250 the angle
					// is 135 degrees, ease is about -0.71, and a height of 50 gives a distance of
					// about -35.
					float ease = (float)Math.cos((ft * 90.0F / 500.0F + 90.0F) / 180.0F * 3.141592653589793);
					float dist = ease * sp.height;
					int[] p = sp.params;
					double distance = dist;
					// The current centre is kept in params[1] and params[2], and params[0] holds
					// the size from MathUtil.interpolate. variant is the blend mode and rank the
					// source row.
					p[1] = sp.x + (int)(Math.sin(sp.width / 180.0F * 3.141592653589793) * distance);
					sp.params[2] = sp.y + (int)(Math.cos(sp.width / 180.0F * 3.141592653589793) * distance);
					GameRenderer.setBlendMode(sp.variant);
					sp.params[0] = MathUtil.interpolate(t, 40, 500, 16);
					if(t > 200) {
						GameRenderer.setAlpha(1.0F - (ft - 200.0F) / 300.0F);
					}

					int size = p[0];
					int half = size / 2;
					Rect2 dst = new Rect2(p[1] - half, p[2] - half, size, size);
					GameRenderer.drawTextureRect(5, dst, new Rect2(0, sp.rank, 32, 32));
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 62:
				if(t < 400) {
					// Once, after 150 ms, the action fires and sixteen type 61 particles spawn 30
					// ms apart. They start from (x, width) rather than (x, y), and variants 0 and
					// 1 differ in blend mode and source row.
					if(t > 150 && runPendingAction(index)) {
						if(sp.variant == 0) {
							for(int k = 0; k < 16; ++k) {
								int spread = GameUtils.randomSymmetric(84);
								int reach = GameUtils.randomSymmetric(16) + 50;
								spawnEffect(61, new Rect2(sp.x, sp.width, spread, reach), 1, 96, k * 30);
							}
						} else {
							for(int k = 0; k < 16; ++k) {
								int spread = GameUtils.randomSymmetric(84);
								int reach = GameUtils.randomSymmetric(16) + 50;
								spawnEffect(61, new Rect2(sp.x, sp.width, spread, reach), 0, 192, k * 30);
							}
						}
					}

					// A new random column out of four is picked every 32 ms; params[0] stores the
					// frame number so the pick happens once per frame number.
					int frame = t / 32;
					int[] p = sp.params;
					if(frame > p[0]) {
						p[0] = frame;
						p[1] = GameUtils.randomBelow(4);
					}

					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.5F, 2.5F);
					GameRenderer.setTintColor(1.0F, 1.0F, 0.65F);
					GameRenderer.setBlendMode(1);
					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.75F, 2.6F);
					GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
					GameRenderer.setBlendMode(0);
				} else if(t < 1100) {
					// From 400 to 1100 ms the column fades out with a tint that depends on
					// variant, and it is released at 1100 ms.
					GameRenderer.setAlpha(1.0F - (ft - 400.0F) / 700.0F);
					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.5F, 2.5F);
					if(sp.variant == 0) {
						GameRenderer.setTintColor(1.0F, 1.0F, 0.65F);
					} else {
						GameRenderer.setTintColor(0.75F, 0.3F, 1.0F);
					}

					GameRenderer.setBlendMode(1);
					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.75F, 2.6F);
					GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 63:
				// Screen-wide dimming falls from 0.55 to 0 over one second. A tinted flash starts
				// at 0.32 and is gone after 400 ms, and variant picks its tint.
				if(t < 1000) {
					GameRenderer.drawFlatRect(0.0F, 0.0F, 420.0F, 462.0F, 0.55F - 0.55F * ft / 1000.0F);
					float flash = 0.32F - ft * 0.32F / 400.0F;
					GameRenderer.setBlendMode(1);
					if(sp.variant == 0) {
						GameRenderer.setTintColor(1.0F, 1.0F, 0.6F);
					} else {
						GameRenderer.setTintColor(0.6F, 0.25F, 0.8F);
					}

					if(flash > 0.0F) {
						GameRenderer.setAlpha(flash);
						GameRenderer.drawColorRect(0.0F, 0.0F, 420.0F, 462.0F);
					}

					GameRenderer.setAlpha(1.0F);
					GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
					GameRenderer.setBlendMode(0);
				} else {
					sp.release();
				}
				break;
			case 64:
				if(runPendingAction(index)) {
					for(int k = 0; k < 8; ++k) {
						int x = GameUtils.randomSymmetric(sp.width) + sp.x;
						int y = GameUtils.randomSymmetric(sp.height) + sp.y;
						spawnEffect(20, new Rect2(x, y, 54, 54), 2, 0, k * 50);
					}
				}

				sp.release();
				break;
			case 65:
				// Twelve type 61 particles spawn 60 ms apart, and the action fires on the same
				// first frame.
				for(int k = 0; k < 12; ++k) {
					int spread = GameUtils.randomSymmetric(84);
					int reach = GameUtils.randomSymmetric(16) + 50;
					spawnEffect(61, new Rect2(sp.x, sp.y, spread, reach), 0, 192, k * 60);
				}

				runPendingAction(index);
				sp.release();
				break;
			case 66: {
				float startX = sp.x - 14.0F;
				float speed = sp.rank / 100.0F;
				float px = startX - ft / 2.0F * speed;
				// rank is the speed in hundredths. With rank 100 the projectile moves left by t /
				// 2 and down by t pixels, starting 32 pixels above y. height is the target line:
				// with y 0 and height 200, py = t - 32 and the impact comes once t passes 184.
				float py = ft * 1.0F * speed + (sp.y - 32.0F);
				int frame = (int)(GameSave.now() / 40L % 8L);
				GameRenderer.setAlpha(1.0F);
				float srcX = frame * 32;
				GameRenderer.drawScaledQuad(5, px + 33.0F, py - 60.0F, 32.0F, 32.0F, srcX, 256.0F, 30.0F, 2.5F, 6.5F);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setAlpha(0.8F);
				float glowX = px + 12.0F;
				float glowY = py - 20.0F;
				GameRenderer.drawRotatedQuad(5, glowX, glowY, 32.0F, 32.0F, srcX, 256.0F, 30.0F, 3.0F);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.drawRotatedQuad(11, px, py, 32.0F, 32.0F, 448.0F, 224.0F, 0.0F, 0.9F);
				GameRenderer.setAlpha(0.15F);
				GameRenderer.drawRotatedQuad(5, glowX, glowY, 32.0F, 32.0F, srcX, 256.0F, 30.0F, 3.0F);
				GameRenderer.setAlpha(1.0F);
				// impact once the projectile reaches the target line
				if(py + 48.0F > sp.height) {
					int ix = (int)px;
					int iy = (int)py;
					spawnEffect(20, new Rect2(ix + 5, iy + 30, 72, 72), 0, 0, 0);
					spawnEffect(20, new Rect2(ix + 14, iy + 18, 80, 80), 0, 0, 60);
					spawnEffect(20, new Rect2(ix + 24, iy + 24, 64, 64), 0, 0, 120);
					GameUtils.startShake(1, 160);
					// Only variant 1 fires the action at impact; any other variant plays sound 8
					// instead.
					if(sp.variant == 1) {
						runPendingAction(index);
					} else {
						Game.playSe(8);
					}

					sp.release();
				}
				break;
			}
			case 67: {
				float startX = sp.x - 16.0F;
				// Here variant, not rank, is the speed, and height scales the trail length by
				// height / 100 + 1. The trail fades after 200 ms and is released at 280 ms.
				float speed = sp.variant / 100.0F;
				float px = startX - ft / 2.0F * speed;
				float py = ft * 1.0F * speed + (sp.y - 32.0F);
				if(ft >= 280.0F) {
					sp.release();
					break;
				}

				GameRenderer.setAlpha(ft > 200.0F ? 0.65F * (280.0F - ft) / 80.0F : 0.65F);
				GameRenderer.drawScaledQuad(11, px, py, 32.0F, 64.0F, 288.0F, 0.0F, 30.0F, 0.5F, sp.height / 100.0F + 1.0F);
				GameRenderer.setAlpha(1.0F);
				break;
			}
			case 68:
				if(runPendingAction(index)) {
					// Three type 20 bursts spawn 60 ms apart, each sized 56 plus randomBelow(16).
					for(int k = 0; k < 3; ++k) {
						int grow = GameUtils.randomBelow(16);
						int x = GameUtils.randomSymmetric(12) + sp.x;
						int y = GameUtils.randomSymmetric(12) + sp.y;
						int size = grow + 56;
						spawnEffect(20, new Rect2(x, y, size, size), 0, 0, k * 60);
					}
				}

				sp.release();
				break;
			case 69:
			case 89: {
				// Released after 360 ms, fading over the last 120 ms. Side 0 moves down 0.8 pixels
				// per ms and other sides move up. When variant is 1, the action fires once the
				// quad crosses the line in height. Type 89 uses a different source row.
				if(ft >= 360.0F) {
					sp.release();
					break;
				}

				int side = sp.side;
				int x = sp.x;
				if(side == 0) {
					float sx = ft / 80.0F + 1.0F;
					float sy = ft / 216.0F + 0.5F;
					float px = x - 16.0F;
					float py = 0.8F * ft + (sp.y - 16.0F);
					if(py > sp.height && sp.variant == 1) {
						runPendingAction(index);
					}

					if(ft >= 240.0F) {
						GameRenderer.setAlpha((360.0F - ft) / 120.0F);
					} else {
						GameRenderer.setAlpha(1.0F);
					}

					GameRenderer.drawScaledQuad(11, px, py, 32.0F, 32.0F, 64.0F, sp.type == 89 ? 288 : 256, 180.0F, sx, sy);
					GameRenderer.setAlpha(1.0F);
					break;
				}

				float sx = ft / 80.0F + 1.0F;
				float sy = ft / 216.0F + 0.5F;
				float px = x - 16.0F;
				float py = sp.y - 16.0F - 0.8F * ft;
				if(py < sp.height && sp.variant == 1) {
					runPendingAction(index);
				}

				if(ft >= 240.0F) {
					GameRenderer.setAlpha((360.0F - ft) / 120.0F);
				} else {
					GameRenderer.setAlpha(1.0F);
				}

				GameRenderer.drawScaledQuad(11, px, py, 32.0F, 32.0F, 64.0F, sp.type == 89 ? 288 : 256, 0.0F, sx, sy);
				GameRenderer.setAlpha(1.0F);
				break;
			}
			case 70: {
				GameRenderer.setAlpha(GameSave.scaleFactors[2] * 0.06F + 0.94F);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 30, sp.y - 30, 60, 60), new Rect2(480, 160, 32, 32));
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 36, sp.y - 36, 72, 72), new Rect2(480, 160, 32, 32));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 20, sp.y - 20, 40, 40), new Rect2(480, 224, 32, 32));
				int pulse = t % 200;
				GameRenderer.setAlpha(1.0F - pulse / 200.0F);
				int grow = pulse * 24 / 200;
				GameRenderer.setBlendMode(1);
				GameRenderer.drawTextureRect(11, new Rect2(sp.x - 20 - grow, sp.y - 20 - grow, grow * 2 + 40, grow * 2 + 40), new Rect2(480, 224, 32, 32));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				if(t > 580) {
					runPendingAction(index);
				}

				if(t > 900 && !runPendingAction(index)) {
					sp.release();
				}
				break;
			}
			case 71: {
				// variant is the lifetime in ms. The ring fades over its last 200 ms, and the
				// pulse copy is drawn only before that fade starts. With variant 960, as spawned
				// by types 73 and 74, fading starts at 760 ms.
				int life = sp.variant;
				if(t > life - 200) {
					int remaining = life - t;
					if(remaining < 0) {
						remaining = 0;
					}

					GameRenderer.setAlpha(remaining / 200.0F);
				}

				// The ring turns half a degree per ms, and width / 2 is passed as its size.
				float angle = t % 720 / 2;
				GameRenderer.drawRotatedBox(sp.x, sp.y, sp.width / 2.0F, angle, 1.0F, 1.0F, new Rect2(256, 256, 96, 96));
				if(t <= sp.variant - 200) {
					GameRenderer.setBlendMode(1);
					float pulse = t % 250;
					GameRenderer.setAlpha(1.0F - pulse / 250.0F);
					float scale = pulse / 700.0F + 1.0F;
					GameRenderer.drawRotatedBox(sp.x, sp.y, sp.width / 2.0F, angle, scale, scale, new Rect2(256, 256, 96, 96));
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				}

				if(t >= sp.variant) {
					sp.release();
				}
				break;
			}
			case 72: {
				// Same ring as type 71 from another texture cell; it pulses until variant ms
				// without fading.
				float angle = t % 720 / 2;
				GameRenderer.drawRotatedBox(sp.x, sp.y, sp.width / 2.0F, angle, 1.0F, 1.0F, new Rect2(352, 256, 96, 96));
				GameRenderer.setBlendMode(1);
				float pulse = t % 250;
				GameRenderer.setAlpha(1.0F - pulse / 250.0F);
				float scale = pulse / 700.0F + 1.0F;
				GameRenderer.drawRotatedBox(sp.x, sp.y, sp.width / 2.0F, angle, scale, scale, new Rect2(352, 256, 96, 96));
				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(1.0F);
				if(t >= sp.variant) {
					sp.release();
				}
				break;
			}
			case 73: {
				// params[0] is a stage counter. On the first drawn frame, stage 0 spawns twenty
				// bursts and a 960 ms ring. After 650 ms, stage 1 fires the action, scatters
				// twelve type 61 particles and releases the sprite.
				int[] p = sp.params;
				int stage = p[0];
				if(stage == 0) {
					p[0] = 1;
					for(int k = 0; k < 20; ++k) {
						int x = GameUtils.randomSymmetric(40) + sp.x;
						int y = GameUtils.randomSymmetric(40) + sp.y;
						spawnEffect(20, new Rect2(x, y, 72, 72), 3, 1, k * 40);
					}

					spawnEffect(71, new Rect2(sp.x, sp.y, 108, 0), 960, 0, 0);
					break;
				}

				if(stage == 1 && t > 650) {
					runPendingAction(index);
					for(int k = 0; k < 12; ++k) {
						int spread = GameUtils.randomSymmetric(180);
						int reach = GameUtils.randomSymmetric(16) + 50;
						spawnEffect(61, new Rect2(sp.x, sp.y, spread, reach), 1, 96, k * 30 + 100);
					}

					sp.release();
				}
				break;
			}
			case 74: {
				// Stages as in type 73, with one step added. After 500 ms a type 76 pillar drops
				// at (x, height) and the stage moves to 2. After 650 ms the action fires with
				// shards, sound 8 and particles. Type 75 follows the same stages with a type 72
				// ring and different child variants.
				int[] p = sp.params;
				int stage = p[0];
				if(stage == 0) {
					p[0] = 1;
					for(int k = 0; k < 20; ++k) {
						int x = GameUtils.randomSymmetric(40) + sp.x;
						int y = GameUtils.randomSymmetric(40) + sp.y;
						spawnEffect(20, new Rect2(x, y, 72, 72), 3, 1, k * 40);
					}

					spawnEffect(71, new Rect2(sp.x, sp.y, 108, 0), 960, 0, 0);
					break;
				}

				if(stage == 1 && t > 500) {
					spawnEffect(76, new Rect2(sp.x, sp.height, 0, 0), 0, 0, 0);
					sp.params[0] = 2;
					break;
				}

				if(stage == 2 && t > 650) {
					runPendingAction(index);
					spawnEffect(40, new Rect2(sp.x, sp.y, 0, 0), 2, 0, 0);
					Game.playSe(8);
					for(int k = 0; k < 12; ++k) {
						int spread = GameUtils.randomSymmetric(180);
						int reach = GameUtils.randomSymmetric(16) + 50;
						spawnEffect(61, new Rect2(sp.x, sp.y, spread, reach), 1, 96, k * 30 + 100);
					}

					sp.release();
				}
				break;
			}
			case 75: {
				int[] p = sp.params;
				int stage = p[0];
				if(stage == 0) {
					p[0] = 1;
					for(int k = 0; k < 20; ++k) {
						int x = GameUtils.randomSymmetric(40) + sp.x;
						int y = GameUtils.randomSymmetric(40) + sp.y;
						spawnEffect(20, new Rect2(x, y, 40, 40), 6, 0, k * 40);
					}

					spawnEffect(72, new Rect2(sp.x, sp.y, 108, 0), 960, 0, 0);
					break;
				}

				if(stage == 1 && t > 500) {
					spawnEffect(76, new Rect2(sp.x, sp.height, 0, 0), 1, 0, 0);
					sp.params[0] = 2;
					break;
				}

				if(stage == 2 && t > 650) {
					runPendingAction(index);
					spawnEffect(40, new Rect2(sp.x, sp.y, 0, 0), 1, 0, 0);
					Game.playSe(8);
					for(int k = 0; k < 12; ++k) {
						int spread = GameUtils.randomSymmetric(180);
						int reach = GameUtils.randomSymmetric(16) + 40;
						spawnEffect(61, new Rect2(sp.x, sp.y, spread, reach), 0, 192, k * 30 + 100);
					}

					sp.release();
				}
				break;
			}
			case 76: {
				float alpha;
				float drop;
				// The pillar drops from 320 pixels above its resting place at 2 pixels per ms
				// during the first 160 ms. It rests until 1000 ms, fades under blend mode 1 and is
				// released at 1200 ms; variant picks its source column.
				if(t < 160) {
					alpha = ft / 214.0F + 0.25F;
					drop = 320.0F - ft * 2.0F;
				} else {
					if(t >= 1200) {
						sp.release();
						break;
					}

					if(t >= 1000) {
						alpha = 1.0F - (ft - 1000.0F) / 200.0F;
						GameRenderer.setBlendMode(1);
					} else {
						alpha = 1.0F;
					}

					drop = 0.0F;
				}

				GameRenderer.setAlpha(alpha);
				float left = sp.x - 20;
				float top = sp.y - 160 - drop;
				Rect2 dst = new Rect2(left, top, 40.0F, 160.0F);
				GameRenderer.drawTextureRect(11, dst, new Rect2(sp.variant * 32 + 448, 256, 32, 96));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				break;
			}
			case 77: {
				// One target is rolled every 320 ms, and a roll of -1 ends the effect early.
				// Otherwise x chooses the child: 0 spawns type 24, 1 or 2 spawn type 22, and 7
				// spawns type 23. Any other x spawns nothing but still counts in params[1], and
				// the sprite is released once that count reaches y.
				int step = t / 320;
				if(step > sp.params[0]) {
					int target;
					if(sp.side == 0) {
						// width and height are passed straight to the roll functions. Setting
						// currentSide/currentTarget makes the slash spawned below inherit this
						// target for runPendingAction.
						target = BattleAction.rollAltOutcome(sp.width, sp.height);
						currentSide = 0;
					} else {
						target = BattleAction.rollOutcome(sp.width, sp.height);
						currentSide = 1;
					}

					if(target == -1) {
						sp.release();
						break;
					}

					currentTarget = target;
					int kind = sp.x;
					if(sp.side == 0) {
						if(kind == 0) {
							PlayerCharacter pc = GameSave.slots[target];
							spawnEffect(24, new Rect2(pc.drawX, pc.drawY, 0, 0), 2, 0, 0);
						} else if(kind == 1) {
							PlayerCharacter pc = GameSave.slots[target];
							spawnEffect(22, new Rect2(pc.drawX, pc.drawY, 0, 0), 2, 0, 0);
						} else if(kind == 2) {
							PlayerCharacter pc = GameSave.slots[target];
							spawnEffect(22, new Rect2(pc.drawX, pc.drawY, 0, 0), 2, 0, 0);
						} else if(kind == 7) {
							PlayerCharacter pc = GameSave.slots[target];
							spawnEffect(23, new Rect2(pc.drawX, pc.drawY, 0, 0), 2, 0, 0);
						}
					} else if(kind == 0) {
						Monster monster = Game.monsters[target];
						spawnEffect(24, new Rect2(monster.cursorX, monster.cursorY, 0, 0), 2, 0, 0);
					} else if(kind == 1) {
						Monster monster = Game.monsters[target];
						spawnEffect(22, new Rect2(monster.cursorX, monster.cursorY, 0, 0), 2, 0, 0);
					} else if(kind == 2) {
						Monster monster = Game.monsters[target];
						spawnEffect(22, new Rect2(monster.cursorX, monster.cursorY, 0, 0), 2, 0, 0);
					} else if(kind == 7) {
						Monster monster = Game.monsters[target];
						spawnEffect(23, new Rect2(monster.cursorX, monster.cursorY, 0, 0), 2, 0, 0);
					}

					if(++sp.params[1] >= sp.y) {
						sp.release();
						break;
					}
				}

				// Recording the step on every frame limits each 320 ms interval to at most one
				// roll.
				sp.params[0] = step;
				break;
			}
			case 78: {
				// Past 1200 ms the beam is released only once runPendingAction reports nothing
				// pending. Before that, from 100 ms on, the first successful call spawns the burst
				// and spark children.
				if(ft >= 1200.0F && !runPendingAction(index)) {
					sp.release();
					break;
				}

				if(t > 100 && runPendingAction(index)) {
					for(int k = 0; k < 8; ++k) {
						int x = GameUtils.randomSymmetric(16) + sp.x;
						int y = GameUtils.randomSymmetric(16) + (sp.y - 10);
						int size = sp.rank * 20 + 28;
						spawnEffect(20, new Rect2(x, y, size, size), sp.variant + 4, 0, k * 90);
					}

					for(int k = 0; k < 8; ++k) {
						int x = GameUtils.randomSymmetric(8) + sp.x;
						int y = GameUtils.randomBelow(60) + (sp.y + 20);
						int size = sp.rank * 16 + 54;
						spawnEffect(80, new Rect2(x, y, size, size), 0, 0, k * 70);
					}
				}

				float alpha;
				if(t < 100) {
					alpha = ft / 100.0F;
				} else if(t >= 800) {
					float fade = (1000.0F - ft) / 200.0F;
					alpha = fade < 0.0F ? 0.0F : fade;
				} else {
					alpha = 1.0F;
				}

				// The beam is 90 pixels long until 800 ms and then shrinks to 0 at 1000 ms. It is
				// drawn as four nested rectangles of widths rank * 2 + 15, 11, 7 and 3, tinted by
				// the four triples of beamColors[variant]. Type 78 extends down from y and type 79
				// up from it.
				int length = t >= 800 ? (1000 - t) * 90 / 200 : 90;
				GameRenderer.setBlendMode(1);
				GameRenderer.setAlpha(alpha);
				float[] color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[0], color[1], color[2]);
				float beamLength = length;
				GameRenderer.drawColorRect(sp.x - 7 - sp.rank, sp.y, sp.rank * 2 + 15, beamLength);
				color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[3], color[4], color[5]);
				GameRenderer.drawColorRect(sp.x - 5 - sp.rank, sp.y, sp.rank * 2 + 11, beamLength);
				color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[6], color[7], color[8]);
				GameRenderer.drawColorRect(sp.x - 3 - sp.rank, sp.y, sp.rank * 2 + 7, beamLength);
				color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[9], color[10], color[11]);
				GameRenderer.drawColorRect(sp.x - 1 - sp.rank, sp.y, sp.rank * 2 + 3, beamLength);
				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
				break;
			}
			case 79: {
				if(ft >= 1200.0F && !runPendingAction(index)) {
					sp.release();
					break;
				}

				if(t > 100 && runPendingAction(index)) {
					for(int k = 0; k < 8; ++k) {
						int x = GameUtils.randomSymmetric(16) + sp.x;
						int y = GameUtils.randomSymmetric(16) + sp.y;
						int size = sp.rank * 20 + 28;
						spawnEffect(20, new Rect2(x, y, size, size), sp.variant + 4, 0, k * 90);
					}

					for(int k = 0; k < 8; ++k) {
						int x = GameUtils.randomSymmetric(8) + sp.x;
						int y = sp.y - 10 - GameUtils.randomBelow(60);
						int size = sp.rank * 16 + 54;
						spawnEffect(80, new Rect2(x, y, size, size), 0, 0, k * 70);
					}
				}

				float alpha;
				if(t < 100) {
					alpha = ft / 100.0F;
				} else if(t >= 800) {
					float fade = (1000.0F - ft) / 200.0F;
					alpha = fade < 0.0F ? 0.0F : fade;
				} else {
					alpha = 1.0F;
				}

				int length;
				if(t >= 800) {
					length = (1000 - t) * 90 / 200;
				} else {
					length = 90;
				}

				GameRenderer.setBlendMode(1);
				GameRenderer.setAlpha(alpha);
				float[] color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[0], color[1], color[2]);
				float beamLength = length;
				GameRenderer.drawColorRect(sp.x - 7 - sp.rank, sp.y - length, sp.rank * 2 + 15, beamLength);
				color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[3], color[4], color[5]);
				GameRenderer.drawColorRect(sp.x - 5 - sp.rank, sp.y - length, sp.rank * 2 + 11, beamLength);
				color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[6], color[7], color[8]);
				GameRenderer.drawColorRect(sp.x - 3 - sp.rank, sp.y - length, sp.rank * 2 + 7, beamLength);
				color = beamColors[sp.variant];
				GameRenderer.setTintColor(color[9], color[10], color[11]);
				GameRenderer.drawColorRect(sp.x - 1 - sp.rank, sp.y - length, sp.rank * 2 + 3, beamLength);
				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
				break;
			}
			case 80:
				// Eight frames at 20 ms each; the sprite is released at 160 ms.
				if(t < 160) {
					Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
					GameRenderer.drawTextureRect(11, dst, new Rect2(t / 20 * 32, 160, 32, 32));
				} else {
					sp.release();
				}
				break;
			case 81: {
				int[] p = sp.params;
				// params[0] records that the sound cue in variant has played, so it plays once;
				// variant 0 plays nothing.
				if(p[0] == 0) {
					p[0] = 1;
					int cue = sp.variant;
					if(cue != 0) {
						Game.playSe(cue);
					}
				}

				if(t < 300) {
					// Frame schedule: frame 0 before 40 ms, 1 before 85, 2 before 140, 3 before
					// 210, and 4 until release at 300.
					int frame = 2;
					if(t < 40) {
						frame = 0;
					} else if(t < 85) {
						frame = 1;
					} else if(t >= 140) {
						frame = t < 210 ? 3 : 4;
					}

					Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
					GameRenderer.drawTextureRect(5, dst, new Rect2(frame * 32, 320, 32, 32));
					break;
				}

				sp.release();
				break;
			}
			case 82: {
				float fade;
				// A horizontal band centred at x 210 fades in over 160 ms and out from 800 to 960
				// ms. Alpha is capped at 0.8 unless variant is 2, and tintTable[variant] sets its
				// colour.
				if(t < 160) {
					fade = ft / 160.0F;
				} else if(t > 800) {
					fade = (960.0F - ft) / 160.0F;
				} else {
					fade = 1.0F;
				}

				float alpha;
				if(fade < 0.0F) {
					alpha = 0.0F;
				} else {
					alpha = fade;
				}

				if(sp.variant != 2 && alpha > 0.8F) {
					alpha = 0.8F;
				}

				GameRenderer.setBlendMode(1);
				float[] tint = tintTable[sp.variant];
				GameRenderer.setTintColor(tint[0], tint[1], tint[2]);
				GameRenderer.setAlpha(alpha);
				int angle = (int)(GameSave.now() / 3L % 360L);
				GameRenderer.drawRotatedBox(210.0F, sp.y, 210.0F, angle, 1.4F, 0.12F, new Rect2(256, 256, 96, 96));
				GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(1.0F);
				if(t > 960) {
					sp.release();
				}
				break;
			}
			case 83: {
				// width and height are scale factors in thousandths, so 1500 draws at 1.5. variant
				// picks the source cell, the box spins by the GameSave.now clock, and the effect
				// lasts 1600 ms.
				float fade;
				if(t < 160) {
					fade = ft / 160.0F;
				} else if(t > 1440) {
					fade = (1600.0F - ft) / 160.0F;
				} else {
					fade = 1.0F;
				}

				float alpha = fade < 0.0F ? 0.0F : fade;
				GameRenderer.setBlendMode(1);
				GameRenderer.setAlpha(alpha);
				int angle = (int)(GameSave.now() / 3L % 360L);
				GameRenderer.drawRotatedBox(sp.x, sp.y, 96.0F, angle, sp.width / 1000.0F, sp.height / 1000.0F, new Rect2(sp.variant * 96 + 256, 160, 96, 96));
				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(1.0F);
				if(t > 1600) {
					sp.release();
				}
				break;
			}
			case 84:
				// Fades in over 240 ms and is released after 1200 ms; variant 0 draws at 112
				// pixels and other variants at 80.
				GameRenderer.setAlpha(t < 240 ? ft / 240.0F : 1.0F);
				if(sp.variant == 0) {
					GameRenderer.drawTextureRect(11, new Rect2(sp.x - 56, sp.y - 56, 112, 112), new Rect2(256, 352, 96, 96));
				} else {
					GameRenderer.drawTextureRect(11, new Rect2(sp.x - 40, sp.y - 40, 80, 80), new Rect2(256, 352, 96, 96));
				}

				GameRenderer.setAlpha(1.0F);
				if(t > 1200) {
					sp.release();
				}
				break;
			case 85: {
				// Under the icon a ring pulses every 200 ms. For variant 0 it grows by up to 24
				// pixels per side from 160; for other variants, by up to 16 from 112.
				int pulse = t % 200;
				GameRenderer.setAlpha(1.0F - pulse / 224.0F);
				if(sp.variant == 0) {
					int grow = pulse / 8;
					GameRenderer.drawTextureRect(11, new Rect2(sp.x - 80 - grow, sp.y - 80 - grow, grow * 2 + 160, grow * 2 + 160), new Rect2(352, 352, 96, 96));
				} else {
					int grow = pulse / 12;
					GameRenderer.drawTextureRect(11, new Rect2(sp.x - 56 - grow, sp.y - 56 - grow, grow * 2 + 112, grow * 2 + 112), new Rect2(352, 352, 96, 96));
				}

				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				GameRenderer.setAlpha(t < 240 ? ft / 240.0F : 1.0F);
				if(sp.variant == 0) {
					GameRenderer.drawTextureRect(11, new Rect2(sp.x - 64, sp.y - 64, 128, 128), new Rect2(256, 352, 96, 96));
				} else {
					GameRenderer.drawTextureRect(11, new Rect2(sp.x - 48, sp.y - 48, 96, 96), new Rect2(256, 352, 96, 96));
				}

				if(t > 1200) {
					sp.release();
				}
				break;
			}
			case 86:
				// Plays sound variant and releases on the same frame, so spawning it with a delay
				// schedules a sound.
				Game.playSe(sp.variant);
				sp.release();
				break;
			case 87:
				// Larger form of type 57, with wider and taller frames and the same variant 1 rule
				// for the action.
				for(int k = 0; k < 7; ++k) {
					int x = GameUtils.randomSymmetric(6) + sp.x;
					int lift = k * 8;
					Rect2 r = new Rect2(x, sp.y - lift, 0, 0);
					int spawnDelay = k * 36;
					spawnEffect(12, r, 0, 0, spawnDelay);
					spawnEffect(59, new Rect2(sp.x, sp.y - lift, 180 - k * 20, k * 6 + 120), 0, 0, spawnDelay);
				}

				if(sp.variant == 1) {
					runPendingAction(index);
				}

				sp.release();
				break;
			case 88: {
				if(t >= 400) {
					sp.release();
					break;
				}

				// A full-screen tinted wash. Its alpha byte rises as t * 4 / 3 until 200 ms and
				// falls back by 400 ms, and variant 0, 1 or 2 picks the tint.
				int alpha = t >= 200 ? (400 - t) * 4 / 3 : t * 4 / 3;
				if(sp.variant == 0) {
					GameRenderer.setTintColor(0.7F, 0.0F, 0.0F);
				} else if(sp.variant == 1) {
					GameRenderer.setTintColor(0.5F, 0.5F, 0.0F);
				} else if(sp.variant == 2) {
					GameRenderer.setTintColor(0.3F, 0.0F, 0.7F);
				}

				GameRenderer.setAlphaByte(alpha);
				GameRenderer.setBlendMode(1);
				GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
				GameRenderer.setAlphaByte(255);
				GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
				GameRenderer.setBlendMode(0);
				break;
			}
			case 90: {
				sp.params[0] = t * 520 / 720 - sp.width / 2;
				float angle = currentTime() % 90L * 4.0F;
				GameRenderer.drawRotatedBox(sp.params[0], sp.y, sp.width, angle, 1.0F, 0.3F, new Rect2(448, 320, 64, 64));
				GameRenderer.setBlendMode(1);
				GameRenderer.setAlpha(0.4F);
				float left = sp.params[0] - sp.width / 2;
				float trailAngle = angle + 64.0F;
				GameRenderer.drawRotatedBox(left, sp.y, sp.width, trailAngle, 0.9F, 0.25F, new Rect2(448, 320, 64, 64));
				GameRenderer.setAlpha(0.2F);
				GameRenderer.drawRotatedBox(sp.params[0] - sp.width, sp.y, sp.width, trailAngle, 0.7F, 0.2F, new Rect2(448, 320, 64, 64));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				sweepHits(index);
				if(t >= 720) {
					sp.release();
				}
				break;
			}
			case 91:
				sp.params[0] = t * 520 / 1100;
				for(int layer = 10; layer >= 0; --layer) {
					float base = GameSave.scaleFactors[1] * 0.1F + 0.9F;
					float depth = layer;
					GameRenderer.setAlpha(base - depth / 16.0F);
					float spin = currentTime() % 180L * 2.0F;
					float offset = layer * 32;
					float sway = (float)(Math.sin(((float)(currentTime() % 360L) + layer * 64) / 180.0F * 3.141592653589793) * (28.0F - depth * 2.0F));
					int dy = layer * 16;
					float sx = 1.1F - depth / 11.0F;
					float sy = 0.22F - depth / 88.0F;
					GameRenderer.drawRotatedBox(sp.params[0] + sway, sp.y + dy, 180.0F, spin + offset, sx, sy, new Rect2(448, 64, 64, 64));
					float innerSpin = currentTime() % 90L * 4.0F + offset;
					GameRenderer.drawRotatedBox(sp.params[0] + sway, sp.y + 6 + dy, 144.0F, innerSpin, sx, sy, new Rect2(448, 64, 64, 64));
				}

				if(GameSave.settings[6] == 0) {
					int[] p = sp.params;
					if(p[1] < t / 6) {
						int x = GameUtils.randomSymmetric(12) + p[0];
						int y = GameUtils.randomSymmetric(12) + (sp.y + 168);
						spawnEffect(12, new Rect2(x, y, 0, 0), 0, 0, 0);
					}
				}

				sp.params[1] = t / 6;
				GameRenderer.setAlpha(1.0F);
				sweepBurstHits(index);
				if(t >= 1100) {
					sp.release();
				}
				break;
			case 92:
				// Same flickering column as type 62, but with no action and no particles; type 91
				// spawns it on each unit it hits.
				if(t < 400) {
					int frame = t / 32;
					int[] p = sp.params;
					if(frame > p[0]) {
						p[0] = frame;
						p[1] = GameUtils.randomBelow(4);
					}

					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.5F, 2.5F);
					GameRenderer.setTintColor(1.0F, 1.0F, 0.65F);
					GameRenderer.setBlendMode(1);
					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.75F, 2.6F);
					GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
					GameRenderer.setBlendMode(0);
				} else if(t < 1100) {
					GameRenderer.setAlpha(1.0F - (ft - 400.0F) / 700.0F);
					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.5F, 2.5F);
					if(sp.variant == 0) {
						GameRenderer.setTintColor(1.0F, 1.0F, 0.65F);
					} else {
						GameRenderer.setTintColor(0.75F, 0.3F, 1.0F);
					}

					GameRenderer.setBlendMode(1);
					GameRenderer.drawScaledQuad(11, sp.x - 32, sp.y - 16, 64.0F, 32.0F, sp.params[1] * 64, sp.variant * 96 + 128, -90.0F, 3.75F, 2.6F);
					GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
					GameRenderer.setBlendMode(0);
					GameRenderer.setAlpha(1.0F);
				} else {
					sp.release();
				}
				break;
			case 93:
				// Loops eight frames at 100 ms each and is released after six seconds.
				if(t < 6000) {
					Rect2 dst = new Rect2(sp.x - sp.width / 2, sp.y - sp.height / 2, sp.width, sp.height);
					GameRenderer.drawTextureRect(5, dst, new Rect2(t / 100 % 8 * 32, 416, 32, 32));
				} else {
					sp.release();
				}
				break;
			case 94:
				// Forty type 95 layers spawn 32 ms apart at a fixed rectangle, each carrying this
				// sprite's variant.
				for(int k = 0; k < 40; ++k) {
					spawnEffect(95, new Rect2(210, 180, 80, 40), sp.variant, 0, k * 32);
				}

				sp.release();
				break;
			case 95: {
				// Each layer grows to scale 9.6 by 4.8 and drops 150 pixels over 200 ms. Its alpha
				// is capped at 0.75, reached at 160 ms, and x is fixed at 178.
				float sx = 9.6F * ft / 200.0F;
				float sy = 4.8F * ft / 200.0F;
				float drop = 150.0F * ft / 200.0F;
				float alpha = 0.75F * ft / 160.0F;
				if(alpha > 0.75F) {
					alpha = 0.75F;
				}

				GameRenderer.setAlpha(alpha);
				GameRenderer.drawScaledQuad(5, 178.0F, sp.y + drop, 64.0F, 32.0F, sp.variant * 64 + 256, 32.0F, 0.0F, sx, sy);
				GameRenderer.setAlpha(1.0F);
				if(ft >= 200.0F) {
					sp.release();
				}
				break;
			}
			case 96:
				// Twenty rounds of four type 20 bursts, with variants 2, 4, 5 and 6, scattered
				// widely around (x, y). Rounds are 60 ms apart and the bursts within a round 15 ms
				// apart. That is eighty children in all, almost a third of the 256-slot pool.
				for(int k = 0; k < 20; ++k) {
					int x = GameUtils.randomSymmetric(300) + sp.x;
					int y = GameUtils.randomSymmetric(64) + sp.y;
					Rect2 r = new Rect2(x, y, 88, 88);
					int spawnDelay = k * 60;
					spawnEffect(20, r, 2, 1, spawnDelay);
					x = GameUtils.randomSymmetric(300) + sp.x;
					y = GameUtils.randomSymmetric(64) + sp.y;
					spawnEffect(20, new Rect2(x, y, 88, 88), 4, 1, spawnDelay + 15);
					x = GameUtils.randomSymmetric(300) + sp.x;
					y = GameUtils.randomSymmetric(64) + sp.y;
					spawnEffect(20, new Rect2(x, y, 88, 88), 5, 1, spawnDelay + 30);
					x = GameUtils.randomSymmetric(300) + sp.x;
					y = GameUtils.randomSymmetric(64) + sp.y;
					spawnEffect(20, new Rect2(x, y, 88, 88), 6, 1, spawnDelay + 45);
				}

				sp.release();
				break;
			case 97:
				// Fires the action on its first drawn frame and releases, so with a delay it
				// schedules a hit with nothing drawn.
				runPendingAction(index);
				sp.release();
				break;
			case 98: {
				if(ft >= 1000.0F) {
					sp.release();
					break;
				}

				// variant is a direction in degrees and rank the speed: x moves by sin * t * rank
				// / 1000 and y by cos * t * rank / 1800. The particle is released after one
				// second, or as soon as either coordinate leaves 0 to 420.
				double sin = Math.sin(Math.toRadians(sp.variant));
				double distance = ft;
				float px = (float)(sin * distance * sp.rank / 1000.0 + (float)(sp.x - 10));
				if(!(px < 0.0F) && !(px > 420.0F)) {
					double cos = Math.cos(Math.toRadians(sp.variant)) * distance;
					float py = (float)(cos * sp.rank / 1800.0 + (float)(sp.y - 10));
					if(!(py < 0.0F) && !(py > 420.0F)) {
						float alpha = ft / 450.0F;
						if(alpha > 1.0F) {
							alpha = 1.0F;
						}

						GameRenderer.setAlpha(alpha);
						GameRenderer.setBlendMode(1);
						GameRenderer.drawTextureRect(5, new Rect2(px, py, 20.0F, 20.0F), new Rect2(0, 96, 32, 32));
						GameRenderer.setAlpha(1.0F);
						GameRenderer.setBlendMode(0);
						break;
					}

					sp.release();
					break;
				}

				sp.release();
				break;
			}
			case 101: {
				// A scrolling text strip. A variant of 100 or more uses texture 19 for 8 seconds,
				// otherwise texture 18 for 12 seconds, and variant % 100 picks the 28-pixel row.
				// The strip rises from y 380 to 20, fading in over the first second and out over
				// the last.
				int line = sp.variant;
				float duration;
				if(line >= 100) {
					duration = 8000.0F;
				} else {
					duration = 12000.0F;
				}

				if(ft < duration) {
					float y = 380.0F - 360.0F * ft / duration;
					float fade;
					if(ft <= 1000.0F) {
						fade = ft / 1000.0F;
					} else {
						fade = 1.0F;
					}

					float fadeStart = duration - 1000.0F;
					if(ft >= fadeStart) {
						fade = 1.0F - (ft - fadeStart) / 1000.0F;
					}

					if(fade > 1.0F) {
						fade = 1.0F;
					}

					float alpha = 0.0F;
					if(!(fade < 0.0F)) {
						alpha = fade;
					}

					int texture = line >= 100 ? 19 : 18;
					int row = line % 100;
					GameRenderer.setAlpha(alpha);
					GameRenderer.drawTexturedQuad(texture, 10.0F, y, 400.0F, 28.0F, 20.0F, row * 28.0F);
					GameRenderer.setAlpha(1.0F);
					break;
				}

				sp.release();
				break;
			}
			case 102:
				// Class banner timeline, shorter than type 1's: hidden until 200 ms, fading in
				// until 600, holding until 2400 and fading out until 2800. shift is doubled, so
				// the copies still start 100 pixels either side of centre. Unlike type 1, the
				// panel frame is always drawn.
				if(t < 200) {
					break;
				}

				if(t < 600) {
					float fadeIn = ft - 200.0F;
					GameRenderer.drawFlatRect(0.0F, 20.0F, 420.0F, 90.0F, fadeIn / 800.0F);
					float frameAlpha = fadeIn / 600.0F;
					GameRenderer.setAlpha(frameAlpha);
					GameRenderer.drawPanel(-16.0F, 16.0F, 452.0F, 98.0F, sp.width, frameAlpha);
					GameRenderer.setAlpha(fadeIn / 500.0F);
					int shift = (600 - t) * 2;
					GameRenderer.drawTexturedQuad(sp.textureId, shift / -8, 22.0F, 420.0F, 90.0F, 0.0F, 0.0F);
					GameRenderer.drawTexturedQuad(sp.textureId, shift / 8, 22.0F, 420.0F, 90.0F, 0.0F, 0.0F);
					GameRenderer.setAlpha(1.0F);
					break;
				}

				if(t < 2400) {
					GameRenderer.drawFlatRect(0.0F, 20.0F, 420.0F, 90.0F, 0.5F);
					GameRenderer.setAlpha(0.666F);
					GameRenderer.drawPanel(-16.0F, 16.0F, 452.0F, 98.0F, sp.width, 0.666F);
					GameRenderer.setAlpha(1.0F);
					GameRenderer.drawTexturedQuad(sp.textureId, 0.0F, 22.0F, 420.0F, 90.0F, 0.0F, 0.0F);
					break;
				}

				if(t < 2800) {
					float fadeOut = 2800.0F - ft;
					GameRenderer.drawFlatRect(0.0F, 20.0F, 420.0F, 90.0F, fadeOut / 800.0F);
					float frameAlpha = fadeOut / 600.0F;
					GameRenderer.setAlpha(frameAlpha);
					GameRenderer.drawPanel(-16.0F, 16.0F, 452.0F, 98.0F, sp.width, frameAlpha);
					GameRenderer.setAlpha(fadeOut / 500.0F);
					int shift = (t - 2400) * 2;
					GameRenderer.drawTexturedQuad(sp.textureId, shift / -8, 22.0F, 420.0F, 90.0F, 0.0F, 0.0F);
					GameRenderer.drawTexturedQuad(sp.textureId, shift / 8, 22.0F, 420.0F, 90.0F, 0.0F, 0.0F);
					GameRenderer.setAlpha(1.0F);
					break;
				}

				sp.release();
				break;
			case 103:
				// Item panel timeline: hidden until 200 ms, fading in until 800, holding until
				// 6400 and fading out until 7000. variant picks the 128-pixel icon column at 128 +
				// variant * 128 and one of three text regions.
				if(t < 200) {
					break;
				}

				if(t < 800) {
					float fadeIn = ft - 200.0F;
					GameRenderer.drawFlatRect(0.0F, 50.0F, 420.0F, 144.0F, fadeIn / 1000.0F);
					GameRenderer.setAlpha(fadeIn / 600.0F);
					GameRenderer.drawTexturedQuad(sp.textureId, 18.0F, 58.0F, 128.0F, 128.0F, sp.variant * 128 + 128, 0.0F);
					if(sp.variant == 1) {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 0.0F, 384.0F);
					} else if(sp.variant == 2) {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 256.0F, 384.0F);
					} else {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 256.0F, 256.0F);
					}

					GameRenderer.setAlpha(1.0F);
					break;
				}

				if(t < 6400) {
					GameRenderer.drawFlatRect(0.0F, 50.0F, 420.0F, 144.0F, 0.6F);
					GameRenderer.setAlpha(1.0F);
					GameRenderer.drawTexturedQuad(sp.textureId, 18.0F, 58.0F, 128.0F, 128.0F, sp.variant * 128 + 128, 0.0F);
					if(sp.variant == 1) {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 0.0F, 384.0F);
					} else if(sp.variant == 2) {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 256.0F, 384.0F);
					} else {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 256.0F, 256.0F);
					}
					break;
				}

				if(t < 7000) {
					float fadeOut = 7000.0F - ft;
					GameRenderer.drawFlatRect(0.0F, 50.0F, 420.0F, 144.0F, fadeOut / 1000.0F);
					GameRenderer.setAlpha(fadeOut / 600.0F);
					GameRenderer.drawTexturedQuad(sp.textureId, 18.0F, 58.0F, 128.0F, 128.0F, sp.variant * 128 + 128, 0.0F);
					if(sp.variant == 1) {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 0.0F, 384.0F);
					} else if(sp.variant == 2) {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 256.0F, 384.0F);
					} else {
						GameRenderer.drawTexturedQuad(sp.textureId, 146.0F, 58.0F, 256.0F, 128.0F, 256.0F, 256.0F);
					}

					GameRenderer.setAlpha(1.0F);
					break;
				}

				sp.release();
				break;
			default:
				// numbers (type 10) are drawn in the second pass
				if(sp.type != 10) {
					sp.release();
				}
				break;
			}
		}

		// second pass: bouncing damage numbers drawn on top
		for(int index = 0; index < 256; ++index) {
			Sprite sp = sprites[index];
			// Age is computed exactly as in the first pass.
			if(sp.state == phase) {
				long elapsed = System.currentTimeMillis() - sp.elapsedStart;
				if(elapsed > 300000L) {
					elapsed = 300000L;
				}

				int t = (int)elapsed - sp.delay;
				float ft = t;
				if(t >= 0 && sp.type == 10) {
					// Digits bounce with an amplitude that falls from 27 pixels to 0 over 400 ms.
					// They hold full alpha until 1100 ms and fade to 0 at 1400 ms, when the sprite
					// is released.
					float bounce = 27.0F - ft / 400.0F * 27.0F;
					if(bounce < 0.0F) {
						bounce = 0.0F;
					}

					float alpha = 1.0F - (ft - 1100.0F) / 300.0F;
					if(alpha > 1.0F) {
						alpha = 1.0F;
					}

					if(alpha < 0.0F) {
						alpha = 0.0F;
					}

					GameRenderer.setAlpha(alpha);
					for(int k = 0; k < sp.rank; ++k) {
						// Each digit's sine phase is 90 degrees ahead of the previous one, so the
						// digits ripple. Digits are 10 pixels apart and start rank * 5 left of x,
						// which centres the number; variant picks the 60-pixel colour row.
						int dy = (int)(Math.sin((k * 90 + t * 5 / 4 % 360) / 180.0F * 3.141592653589793) * bounce);
						GameRenderer.drawSprite(2, k * 10 + (sp.x - sp.rank * 5) + 1, sp.y + dy, 10, 16, sp.params[k] * 20 + 300, sp.variant * 60 + 40);
					}

					GameRenderer.setAlpha(1.0F);
					if(alpha <= 0.0F) {
						sp.release();
					}
				}
			}
		}
	}
}
