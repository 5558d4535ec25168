/*
 * Holds one enemy's battle data and draws it. load fills its fields from per-id table reads in
 * GameSave. recalcStats builds stats, resistances and weapon fields from scratch, and
 * recomputeModifiers calls it and then adds counter-driven buffs, status penalties and map rules
 * on top. Because of this, tick only has to count the timed counters down, clear their flag bits
 * and re-run recomputeModifiers; stats are rebuilt rather than adjusted in place. startEffect
 * records an animation type and start time, which draw reads on each frame to render the sprite,
 * its overlays and a fading change bar described by barValues.
 */
package unnamed;


/**
 * Uses fields such as stats, counters, flags, equipment and animState that it does not declare;
 * they are inherited through BattleUnit, and the methods here write into them.
 */
public final class Monster extends BattleUnit {
	public byte state;
	public byte aiPhase;
	public byte aiMode;
	/**
	 * Gate for drawing and effects: draw and startEffect return early when it is zero or below.
	 * load sets it to 1, animations 12 and 20 set it to 0, and animation 30 sets it to -1.
	 */
	public byte phase;

	public int drawX;
	public int drawY;
	public int centerX;
	/**
	 * Vertical reference for the change bar and the effectTimers[3] overlay; the bar sits 16 above
	 * it when barValues[0] is 1 and 2 below it otherwise.
	 */
	public int anchorY;
	/**
	 * cursorX and cursorY center the 30x30 marker in animations 11 and 15 and the ready indicator.
	 */
	public int cursorX;
	public int cursorY;

	public int summonId;
	public int capacity;
	public int radius;
	/**
	 * Sum of the quantities of every slot kept by load, including slots whose count the drop rule
	 * set to 0.
	 */
	public int moveWeightTotal;
	public int typeA;
	public int typeB;
	/**
	 * Set by load: 3 when highlightMode is 0, otherwise 0, raised to 1 when the id's bit in
	 * GameSave.flagBytes is set, and to 2 when the id appears in the party slots or in table rows
	 * 12 to 99.
	 */
	public byte kind;
	public int slotCount;
	public int expReward;
	public int goldReward;
	public int posOffset;

	/**
	 * Seven 0/1 entries that load unpacks from the low seven bits of table byte 7 when Battle.mode
	 * is above zero, and sets to zero otherwise.
	 */
	public byte[] flagBits;
	/**
	 * When zero, the bar uses source rows 16 and 46 in draw instead of 0 and 34, and load sets
	 * kind to 3; animation 30 resets it to 0.
	 */
	public int highlightMode;
	public int hpBase;
	/**
	 * Twice table byte 92; recalcStats compares the party's average level against it, and 0 turns
	 * that check off.
	 */
	public int threshold;

	/**
	 * Base time for the change bar: draw takes the bar's elapsed time as now minus startTime minus
	 * barValues[3].
	 */
	public long startTime;
	/**
	 * Four values set by load: entries 0 and 2 are item ids, and entries 1 and 3 are the numbers
	 * load adjusts for each of them. Animation 30 zeroes all four.
	 */
	public int[] drops;
	/**
	 * Change bar state read by draw: [0] nonzero turns it on and picks its side, [1] is the old
	 * value, [2] the new value, and [3] a delay subtracted from the elapsed time.
	 */
	public int[] barValues;

	/**
	 * Indexed by table byte 93 in recalcStats to give maxMp; the index must lie within 0 to 12.
	 */
	public static final int[] castLimits = {99999, 2, 5, 10, 15, 20, 30, 50, 99, 150, 200, 250, 300};

	/**
	 * Does nothing for id 0 or below. It clears flags, hardMode, the eight effect timers and the
	 * sixteen counters, then rebuilds with recalcStats. hp and mp stay as they are, and
	 * recomputeModifiers is not run, so stats carry no buffs until it is called.
	 */
	public final void clearState() {
		if (id > 0) {
			flags = 0;
			hardMode = false;

			for (int i = 0; i < 8; ++i) {
				effectTimers[i] = 0;
			}

			for (int i = 0; i < 16; ++i) {
				counters[i] = 0;
			}

			recalcStats();
		}
	}

	/**
	 * Rebuilds stats, baseStats, maxHp, maxMp, resistances, statBonuses, equipBonuses and the
	 * weapon fields from the id's table rows, the level, the equipment and the party's levels. It
	 * starts from zero on each call, so calling it again discards anything recomputeModifiers
	 * added; that is why recomputeModifiers runs it first. The speed stat also gets a fresh random
	 * bonus on every call.
	 */
	public final void recalcStats() {
		baseJobType = GameSave.getTableByte(id, 3);
		byte growthCurve = GameSave.getTableByte(id, 6);
		primaryTrait = GameSave.getTableByte(id, 4);
		GameSave.getTableByte(id, 230);

		int i;
		for (i = 0; i < 8; ++i) {
			stats[i] = 0;
		}

		// Negative equipment ids count as empty, so the equipRows lookups below, which are guarded
		// by > 0, skip them.
		for (i = 0; i < 6; ++i) {
			if (equipment[i] < 0) {
				equipment[i] = 0;
			}
		}

		maxHp = GameSave.readTableInt(id, 200);
		int levelBonus = 0;
		// Raise the gain when the party's average level is above the threshold
		if (threshold > 0) {
			int members = 0;
			int levelSum = 0;

			// Each filled party slot (id >= 0) counts once. Slot 0's level counts as it is, but
			// any other member below slot 0 counts as slot 0's level minus 2, so low members
			// cannot pull the average far down. Example: slot 0 at 20 and a member at 10 add 20 +
			// 18.
			for (int slot = 0; slot < 12; ++slot) {
				if (GameSave.slots[slot].id >= 0) {
					int memberLevel = GameSave.slots[slot].level;
					if (slot == 0) {
						levelSum += memberLevel;
					} else {
						if (memberLevel < GameSave.slots[0].level) {
							memberLevel = GameSave.slots[0].level - 2;
						}
						levelSum += memberLevel;
					}

					++members;
				}
			}

			int average;
			// An empty party gives an average of 0, which is never above the positive threshold,
			// so no scaling happens.
			if (members == 0) {
				average = 0;
			} else {
				average = levelSum / members;
			}

			if (average > threshold) {
				int excess = average - threshold;
				if (excess > 8) {
					excess = 8;
				}

				// Worked example: a party average 3 levels above threshold gives maxHp * 106 /
				// 100 and levelBonus 2. The excess is capped at 8, so the most this can give is
				// +16% and levelBonus 7.
				maxHp = maxHp * (excess * 2 + 100) / 100;
				levelBonus = excess - 1;
				if (levelBonus < 0) {
					levelBonus = 0;
				}
			}
		}

		for (i = 0; i < 12; ++i) {
			resistances[i] = GameSave.getTableByte(id, i + 32);
		}

		byte castLimitIndex = GameSave.getTableByte(id, 93);
		maxMp = castLimits[castLimitIndex];
		// A zero pair at offset 172 selects fixed stats: the six values at offset 156 are copied
		// unchanged, and none of the growth, offset or random steps below run.
		if (GameSave.readPairShortRaw(id, 172) == 0) {
			for (i = 0; i < 6; ++i) {
				stats[i] = baseStats[i] = GameSave.readPairShortRaw(id, i * 2 + 156);
			}
		} else {
			// baseJobType 4 scales growth by the row of jobStatMultipliers for jobType, using
			// columns 2 to 7; load picks that jobType at random. Every other type passes 100.
			if (baseJobType == 4) {
				for (i = 0; i < 6; ++i) {
					int base = GameSave.readPairShortRaw(id, i * 2 + 156);
					int growth = GameSave.readPairShortRaw(id, i * 2 + 176);
					stats[i] = baseStats[i] = BattleUnit.calcStat(base, growth, growthCurve, level, jobStatMultipliers[jobType][i + 2]);
				}
			} else {
				for (i = 0; i < 6; ++i) {
					int base = GameSave.readPairShortRaw(id, i * 2 + 156);
					int growth = GameSave.readPairShortRaw(id, i * 2 + 176);
					stats[i] = baseStats[i] = BattleUnit.calcStat(base, growth, growthCurve, level, 100);
				}
			}

			// Adds per-id offsets to the first five stats only; stats[5] keeps its computed value.
			for (i = 0; i < 5; ++i) {
				stats[i] += GameSave.readPairShortRaw(id, i * 2 + 232);
				baseStats[i] += GameSave.readPairShortRaw(id, i * 2 + 232);
			}

			// When table byte 98 is 1, fixed values replace the first four stats, discarding both
			// the growth result and the offsets just added.
			if (GameSave.getTableByte(id, 98) == 1) {
				for (i = 0; i < 4; ++i) {
					stats[i] = baseStats[i] = GameSave.readPairShortRaw(id, i * 2 + 208);
				}
			}

			// Random speed spread that widens with level: at level 40 this is randomBelow(8) minus
			// 5. If either copy goes negative, both are reset to 0.
			int bonus = GameUtils.randomBelow(this.level / 5);
			bonus -= this.level / 8;
			baseStats[4] += bonus;
			stats[4] += bonus;
			if (baseStats[4] < 0 || stats[4] < 0) {
				baseStats[4] = 0;
				stats[4] = 0;
			}
		}

		// The level bonus is a percentage. Example: levelBonus 3 turns 200 into 206, and baseStats
		// is made to match stats, including equipment-free values.
		if (levelBonus > 0) {
			for (i = 0; i < 6; ++i) {
				stats[i] = (levelBonus + 100) * stats[i] / 100;
				baseStats[i] = stats[i];
			}
		}

		// Negative base values are zeroed in both arrays before equipment is added on top.
		for (i = 0; i < 7; ++i) {
			if (baseStats[i] < 0) {
				stats[i] = 0;
				baseStats[i] = 0;
			}
		}

		// statBonuses[4] is not written here, so it keeps whatever value it held before.
		statBonuses[0] = GameSave.readPairShortRaw(id, 144);
		statBonuses[2] = GameSave.readPairShortRaw(id, 148);
		statBonuses[3] = GameSave.readPairShortRaw(id, 150);
		statBonuses[1] = GameSave.readPairShortRaw(id, 146);
		statBonuses[5] = GameSave.readPairShortRaw(id, 190);

		// The bonuses are reset before summing, unlike stats, which already hold the base values
		// at this point.
		for (i = 0; i < 4; ++i) {
			equipBonuses[i] = 0;
		}

		// Each packed nibble holds an offset biased by 5
		for (i = 0; i < 6; ++i) {
			// Equipment adds to stats 0 to 3, 5 and 6, so stats[4] gets nothing from it.
			// Resistance example: a nibble of 7 adds 2, a nibble of 0 subtracts 5, and a nibble of
			// 5 leaves the value unchanged.
			if (equipment[i] > 0) {
				stats[0] += ItemTable.equipRows[equipment[i]][2];
				stats[1] += ItemTable.equipRows[equipment[i]][3];
				stats[2] += ItemTable.equipRows[equipment[i]][4];
				stats[3] += ItemTable.equipRows[equipment[i]][5];
				stats[5] += ItemTable.equipRows[equipment[i]][6];
				stats[6] += ItemTable.equipRows[equipment[i]][7];
				resistances[0] += ((ItemTable.equipRows[equipment[i]][13] & '\uf000') >> 12) - 5;
				resistances[1] += ((ItemTable.equipRows[equipment[i]][13] & 3840) >> 8) - 5;
				resistances[2] += ((ItemTable.equipRows[equipment[i]][13] & 240) >> 4) - 5;
				resistances[3] += (ItemTable.equipRows[equipment[i]][13] & 15) - 5;
				resistances[4] += ((ItemTable.equipRows[equipment[i]][14] & '\uf000') >> 12) - 5;
				resistances[5] += ((ItemTable.equipRows[equipment[i]][14] & 3840) >> 8) - 5;
				resistances[6] += ((ItemTable.equipRows[equipment[i]][14] & 240) >> 4) - 5;
				resistances[7] += (ItemTable.equipRows[equipment[i]][14] & 15) - 5;
				resistances[8] += ((ItemTable.equipRows[equipment[i]][18] & '\uf000') >> 12) - 5;
				resistances[9] += ((ItemTable.equipRows[equipment[i]][18] & 3840) >> 8) - 5;
				resistances[10] += ((ItemTable.equipRows[equipment[i]][18] & 240) >> 4) - 5;
				resistances[11] += (ItemTable.equipRows[equipment[i]][18] & 15) - 5;
				// Only equipBonuses[0] is capped at 16, and the cap is applied after each item. The
				// other three keep summing without a cap.
				equipBonuses[0] += (ItemTable.equipRows[equipment[i]][23] & '\uf000') >> 12;
				if (equipBonuses[0] > 16) {
					equipBonuses[0] = 16;
				}

				equipBonuses[1] += (ItemTable.equipRows[equipment[i]][23] & 3840) >> 8;
				equipBonuses[2] += (ItemTable.equipRows[equipment[i]][23] & 240) >> 4;
				equipBonuses[3] += ItemTable.equipRows[equipment[i]][23] & 15;
			}
		}

		if (equipment[0] > 0) {
			// The weaponType comes from bits 8 to 14 of the main-hand item. Only weapon types 5 and 6
			// carry a weaponExtra.
			weaponType = (ItemTable.equipRows[equipment[0]][1] & '\u7f00') >> 8;
			// Style and element come from columns 21 and 22 of the same row, narrowed to a byte.
			weaponStyle = (byte) ItemTable.equipRows[equipment[0]][21];
			weaponElement = (byte) ItemTable.equipRows[equipment[0]][22];
			weaponExtra = 0;
			if (weaponType == 5) {
				weaponExtra = (byte) ItemTable.equipRows[equipment[0]][17];
			}

			if (weaponType == 6) {
				weaponExtra = (byte) ItemTable.equipRows[equipment[0]][17];
			}
		} else {
			// With no main-hand item, all four weapon fields are reset so values from an earlier
			// call do not remain.
			weaponType = 0;
			weaponExtra = 0;
			weaponElement = 0;
			weaponStyle = 0;
		}

		// Bars 0 to 3 are kept in 0..16 and bars 4 to 11 in 0..11. recomputeModifiers uses the
		// same ranges for previewResistances.
		for (i = 0; i < 4; ++i) {
			if (resistances[i] < 0) {
				resistances[i] = 0;
			}

			if (resistances[i] > 16) {
				resistances[i] = 16;
			}
		}

		for (i = 4; i < 12; ++i) {
			if (resistances[i] < 0) {
				resistances[i] = 0;
			}

			if (resistances[i] > 11) {
				resistances[i] = 11;
			}
		}

	}

	/**
	 * Runs recalcStats first. While hp is above zero, it copies those stats into previewStats,
	 * which keeps them as they were before any bonuses or penalties. It then adds percent-of-stat
	 * bonuses driven by counters 0, 1, 2, 3, 5 and 6 and caps them, builds previewResistances and
	 * bonusModifiers, and applies the curse, poison and map rules.
	 */
	public final void recomputeModifiers() {
		if (hp > 0) {
			recalcStats();

			for (int i = 0; i < 8; ++i) {
				previewStats[i] = stats[i];
			}

			int hpMod = 0;
			int mpMod = 0;
			int attackMod = 0;
			int speedMod = 0;
			int defenseMod = 0;

			int index;
			// Each counter bonus is a percentage of the current stat that grows with the counter,
			// with a floor once the counter passes 3. Example: counters[0] at 4 with weaponType
			// not 4 gives 28% of 40, which is 11, raised to 15.
			if (counters[0] > 0) {
				if (weaponType == 4) {
					hpMod = 12 + counters[0] * 3 / 2;
					hpMod = stats[0] * hpMod / 100;
					if (counters[0] > 3 && hpMod < 15) {
						hpMod = 15;
					}
				} else {
					hpMod = 20 + counters[0] * 2;
					hpMod = stats[0] * hpMod / 100;
					if (counters[0] > 3 && hpMod < 15) {
						hpMod = 15;
					}
				}
			}

			if (counters[1] > 0) {
				mpMod = 40 + counters[1] * 3;
				mpMod = stats[1] * mpMod / 100;
				if (counters[1] > 3 && mpMod < 12) {
					mpMod = 12;
				}
			}

			if (counters[2] > 0) {
				attackMod = 40 + counters[2] * 2;
				attackMod = stats[2] * attackMod / 100;
				if (counters[2] > 3 && attackMod < 15) {
					attackMod = 15;
				}
			}

			if (counters[3] > 0) {
				defenseMod = 30 + counters[3] * 4;
				defenseMod = stats[3] * defenseMod / 100;
				if (counters[3] > 3 && defenseMod < 20) {
					defenseMod = 20;
				}
			}

			if (counters[6] > 0) {
				speedMod = 10 + counters[6] * 3;
				speedMod = stats[4] * speedMod / 100;
				if (counters[6] > 3 && speedMod < 15) {
					speedMod = 15;
				}
			}

			// counters[5] adds to hpMod and passes the three other mods through MathUtil.ratio,
			// whose result replaces them; it leaves speedMod alone.
			if (counters[5] > 0) {
				if (weaponType == 4) {
					hpMod += stats[0] * (40 + counters[5] * 4) / 100;
				} else {
					hpMod += stats[0] * (90 + counters[5] * 4) / 100;
				}

				mpMod = MathUtil.ratio(55 + counters[5], stats[1], 100, mpMod);
				attackMod = MathUtil.ratio(55 + counters[5], stats[2], 100, attackMod);
				defenseMod = MathUtil.ratio(55 + counters[5], stats[3], 100, defenseMod);
			}

			// These caps apply to the combined totals, after counters[5] has been folded in.
			if (mpMod > 320) {
				mpMod = 320;
			}

			if (attackMod > 192) {
				attackMod = 192;
			}

			if (defenseMod > 240) {
				defenseMod = 240;
			}

			// The hp cap depends on weaponType: 144 for types 4 and 6, 180 for 3, 5 and 7, and 224
			// for 0 to 2. Any other type leaves hpMod uncapped.
			int cap;
			switch (weaponType) {
			case 4:
			case 6:
				cap = 144;
				if (hpMod > cap) {
					hpMod = cap;
				}
				break;
			case 3:
			case 5:
			case 7:
				cap = 180;
				if (hpMod > cap) {
					hpMod = cap;
				}
				break;
			case 0:
			case 1:
			case 2:
				cap = 224;
				if (hpMod > cap) {
					hpMod = cap;
				}
				break;
			default:
				break;
			}

			stats[0] += hpMod;
			stats[1] += mpMod;
			stats[2] += attackMod;
			stats[3] += defenseMod;
			stats[4] += speedMod;

			for (index = 0; index < 12; ++index) {
				previewResistances[index] = resistances[index];
			}

			// The higher counters[3] tiers raise all twelve preview resistances by 3, 2 or 1,
			// while 4 to 11 raises only the first four by 1. Example: counters[3] at 15 adds 1 to
			// each.
			if (counters[3] >= 24) {
				for (index = 0; index < 12; ++index) {
					previewResistances[index] += 3;
				}
			} else if (counters[3] >= 18) {
				for (index = 0; index < 12; ++index) {
					previewResistances[index] += 2;
				}
			} else if (counters[3] >= 12) {
				for (index = 0; index < 12; ++index) {
					previewResistances[index] += 1;
				}
			} else if (counters[3] >= 4) {
				for (index = 0; index < 4; ++index) {
					previewResistances[index] += 1;
				}
			}

			for (index = 0; index < 4; ++index) {
				if (previewResistances[index] > 16) {
					previewResistances[index] = 16;
				}
			}

			for (index = 4; index < 12; ++index) {
				if (previewResistances[index] > 11) {
					previewResistances[index] = 11;
				}
			}

			// bonusModifiers is rebuilt from equipment whose column 15 is 90. Column 16 of such an
			// item selects a row of ItemTable.itemBonuses, the ten values of each selected row are
			// summed, and each total is clamped to -90..90.
			for (index = 0; index < 10; ++index) {
				bonusModifiers[index] = 0;
			}

			for (index = 0; index < 6; ++index) {
				if (equipment[index] != 0 && ItemTable.equipRows[equipment[index]][15] == 90) {
					int bonusIndex = ItemTable.equipRows[equipment[index]][16];

					for (int stat = 0; stat < 10; ++stat) {
						bonusModifiers[stat] += ItemTable.itemBonuses[bonusIndex][stat];
					}
				}
			}

			for (index = 0; index < 10; ++index) {
				if (bonusModifiers[index] < -90) {
					bonusModifiers[index] = -90;
				}

				if (bonusModifiers[index] > 90) {
					bonusModifiers[index] = 90;
				}
			}

			// Status penalties run after the bonuses, so they scale the boosted stats. Curse and
			// poison together use the lowest factors: a stats[0] of 150 becomes 49. Both
			// resistances and previewResistances are lowered, each floored at 0.
			if (isCursed() && isPoisoned()) {
				stats[0] = stats[0] * 33 / 100;
				stats[1] = stats[1] * 33 / 100;
				stats[2] = stats[2] * 33 / 100;
				stats[3] = stats[3] * 33 / 100;
				stats[4] = stats[4] * 15 / 100;

				for (index = 0; index < 12; ++index) {
					resistances[index] -= 3;
					if (resistances[index] < 0) {
						resistances[index] = 0;
					}

					previewResistances[index] -= 2;
					if (previewResistances[index] < 0) {
						previewResistances[index] = 0;
					}
				}
			} else if (isCursed()) {
				stats[0] = stats[0] * 47 / 100;
				stats[1] = stats[1] * 47 / 100;
				stats[2] = stats[2] * 40 / 100;
				stats[3] = stats[3] * 50 / 100;
				stats[4] = stats[4] * 40 / 100;

				for (index = 0; index < 12; ++index) {
					resistances[index] -= 2;
					if (resistances[index] < 0) {
						resistances[index] = 0;
					}

					previewResistances[index] -= 2;
					if (previewResistances[index] < 0) {
						previewResistances[index] = 0;
					}
				}
			} else if (isPoisoned()) {
				stats[0] = stats[0] * 66 / 100;
				stats[1] = stats[1] * 66 / 100;
				stats[2] = stats[2] * 66 / 100;
				stats[3] = stats[3] * 72 / 100;
				stats[4] = stats[4] * 65 / 100;

				for (index = 0; index < 12; ++index) {
					--resistances[index];
					if (resistances[index] < 0) {
						resistances[index] = 0;
					}

					--previewResistances[index];
					if (previewResistances[index] < 0) {
						previewResistances[index] = 0;
					}
				}
			} else if (counters[5] > 0) {
				for (index = 0; index < 12; ++index) {
					--resistances[index];
					if (resistances[index] < 0) {
						resistances[index] = 0;
					}

					--previewResistances[index];
					if (previewResistances[index] < 0) {
						previewResistances[index] = 0;
					}
				}
			}

			// Maps 174 and 175 force the MP value. Map 175 also zeroes the first four stat bonuses.
			if (GameSave.mapId == 174) {
				// Bit value 4 is set in flags along with the zeroed mp.
				flags |= 4;
				mp = 0;
			}

			if (GameSave.mapId == 175) {
				statBonuses[3] = 0;
				statBonuses[2] = 0;
				statBonuses[1] = 0;
				statBonuses[0] = 0;
				mp = 8;
			}

		} else {
			// With no hp left, the stats are rebuilt and every counter, flag and timer is
			// cleared.
			recalcStats();

			for (int i = 0; i < 16; ++i) {
				counters[i] = 0;
			}

			flags = 0;

			for (int i = 0; i < 8; ++i) {
				effectTimers[i] = 0;
			}
		}
	}

	/**
	 * Renders a single frame from the current time, so it has to run on every frame. The switch on
	 * animState[0] draws the sprite for the active animation and may end it; the ready indicator,
	 * the effectTimers[3] overlay and the change bar are then drawn on top. Nothing is drawn when
	 * id is below 0 or phase is 0 or below. Branches that change alpha, blend mode or color set
	 * them back to 1.0, 0 and (65536, 65536, 65536).
	 */
	public final void draw() {
		if (id < 0) return;
		if (phase <= 0) return;
		int offsetX = 0;
		int offsetY = 0;

		int inset;
		int blink;
		int time;
		int amount;
		int elapsed;
		switch (animState[0]) {
			case 0:
			default:
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				break;
			case 1:
				// Fades in over 500 ms. A negative elapsed, meaning a start in the future, draws
				// nothing this frame, and at 500 ms both animState entries return to 0.
				elapsed = (int) (System.currentTimeMillis() - effectStart[0]);
				if (elapsed >= 0) {
					if (elapsed > 500) {
						elapsed = 500;
					}

					GameRenderer.setAlpha((float) elapsed / 500.0F);
					GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
					GameRenderer.setAlpha(1.0F);
					if (elapsed >= 500) {
						this.animState[0] = 0;
						this.animState[1] = 0;
					}
				}
				break;
			case 2:
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				// Looping pulse with a 360 ms period that never ends by itself: elapsed runs 0 to
				// 35, alpha falls from 0.667 toward about 0.02, and the additive copy grows by an
				// inset of 0 to 8 on each side.
				elapsed = (int) (System.currentTimeMillis() / 10L % 36L);
				GameRenderer.setAlpha(0.667F - elapsed / 54.0F);
				GameRenderer.setBlendMode(1);
				inset = elapsed / 4;
				GameRenderer.drawSpriteRect(midTexture, new Rect2(drawX - inset, drawY - inset, spriteW + inset * 2, spriteH + inset * 2), new Rect2(0, 0, spriteW, spriteH));
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				break;
			case 3:
				elapsed = (int) (System.currentTimeMillis() - effectStart[0]);
				if (elapsed > 500) {
					elapsed = 500;
				}

				// Bounce down and back up
				if (elapsed < 250) {
					// The sprite sinks by up to 10 pixels and comes back: elapsed 200 gives 8, 250
					// gives 10, 400 gives 4 and 500 gives 0.
					offsetY = elapsed / 25;
				} else {
					offsetY = 20 - elapsed / 25;
				}

				GameRenderer.drawSprite(midTexture, drawX, drawY + offsetY, spriteW, spriteH, 0, 0);
				if (elapsed >= 500) {
					this.animState[0] = 0;
				}
				break;
			case 4:
				// Two 200 ms additive flashes: amount restarts every 200 ms, and the second copy
				// spreads by up to 16 pixels (amount / 12). From 400 ms only the plain sprite is
				// drawn, and the animation ends.
				elapsed = (int) (System.currentTimeMillis() - effectStart[0]);
				amount = elapsed % 200;
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				if (elapsed >= 400) {
					this.animState[0] = 0;
				} else {
					GameRenderer.setAlpha(1.0F - (float) amount / 200.0F);
					GameRenderer.setBlendMode(1);
					GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
					GameRenderer.setAlpha(0.6F - (float) amount / 334.0F);
					inset = amount / 12;
					GameRenderer.drawTextureRect(midTexture, new Rect2(drawX - inset, drawY - inset, spriteW + inset * 2, spriteH + inset * 2), new Rect2(0, 0, spriteW, spriteH));
					GameRenderer.setAlpha(1.0F);
					GameRenderer.setBlendMode(0);
				}
				break;
			case 10:
				// Hit shake: on every frame the sprite jitters by GameUtils.randomSymmetric(2) on
				// each axis. A brighter additive copy shows on alternate 50 ms steps, and
				// states[5] values 1 and 2 choose two tints. The same jitter offsets also move the
				// effectTimers[3] overlay below. It ends after 400 ms.
				blink = (int) ((System.currentTimeMillis() - effectStart[0]) / 50L % 2L);
				offsetX = GameUtils.randomSymmetric(2);
				offsetY = GameUtils.randomSymmetric(2);
				int tint = this.states[5];
				if (tint == 1) {
					GameRenderer.setColorRgb(65536, 24576, 24576);
				} else if (tint == 2) {
					GameRenderer.setColorRgb(16384, 24576, 65536);
				} else {
					GameRenderer.setColorRgb(32768, 32768, 32768);
				}

				GameRenderer.drawSprite(midTexture, drawX + offsetX, drawY + offsetY, spriteW, spriteH, 0, 0);
				if (blink == 0) {
					tint = this.states[5];
					if (tint == 1) {
						GameRenderer.setColorRgb(65536, 32768, 32768);
					} else if (tint == 2) {
						GameRenderer.setColorRgb(24576, 32768, 65536);
					} else {
						GameRenderer.setColorRgb(65536, 65536, 65536);
					}

					GameRenderer.setBlendMode(1);
					GameRenderer.setAlpha(0.8F);
					GameRenderer.drawSprite(midTexture, drawX + offsetX, drawY + offsetY, spriteW, spriteH, 0, 0);
				}

				GameRenderer.setColorRgb(65536, 65536, 65536);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				if (System.currentTimeMillis() - effectStart[0] > 400L) {
					this.animState[0] = 0;
				}
				break;
			case 11:
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				// Marker from texture 3 at source (449, 65), centered on the cursor point, shown
				// for 800 ms.
				GameRenderer.drawSprite(3, cursorX - 15, cursorY - 15, 30, 30, 449, 65);
				if (System.currentTimeMillis() - effectStart[0] > 800L) {
					this.animState[0] = 0;
				}
				break;
			case 12:
				// Fades out over 500 ms, then sets phase to 0, after which draw and startEffect do
				// nothing until phase is set again.
				time = (int) (System.currentTimeMillis() - effectStart[0]);
				if (time > 500) {
					time = 500;
				}

				GameRenderer.setAlphaByte(255 - time * 255 / 500);
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				GameRenderer.setAlpha(1.0F);
				if (time >= 500) {
					this.animState[0] = 0;
					phase = 0;
				}
				break;
			case 15:
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				GameRenderer.drawSprite(3, cursorX - 15, cursorY - 15, 30, 30, 449, 65);
				GameRenderer.setAlpha(GameSave.scaleFactors[1] * 0.2F + 0.4F);
				GameRenderer.setBlendMode(1);
				GameRenderer.drawSprite(3, cursorX - 15, cursorY - 15, 30, 30, 449, 65);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				if (System.currentTimeMillis() - effectStart[0] > 600L) {
					this.animState[0] = 0;
				}
				break;
			case 20:
				time = (int) (System.currentTimeMillis() - effectStart[0]);
				if (time > 500) {
					time = 500;
				}

				// Zeroing effectTimers[3] stops its overlay from being drawn while this animation
				// runs. The animation ends with phase 0 after 500 ms.
				amount = MathUtil.ratio(time, 255, 500, 255);
				this.effectTimers[3] = 0;
				GameRenderer.setAlphaByte(amount);
				GameRenderer.setBlendMode(1);
				GameRenderer.drawSprite(midTexture, drawX, drawY, spriteW, spriteH, 0, 0);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				if (time >= 500) {
					this.animState[0] = 0;
					phase = 0;
				}
				break;
			case 30:
				// Runs for 700 ms. When done it empties the unit: id -1 and phase -1 stop any
				// further drawing, and hardMode, highlightMode and drops are reset.
				time = (int) (System.currentTimeMillis() - effectStart[0]);
				if (time > 700) {
					time = 700;
				}

				amount = MathUtil.ratio(time, 255, 700, 255);
				this.effectTimers[3] = 0;
				GameRenderer.setAlphaByte(amount);
				GameRenderer.setBlendMode(1);
				GameRenderer.drawSprite(midTexture, drawX, MathUtil.ratio(time, 96, 700, drawY), spriteW, spriteH, 0, 0);
				GameRenderer.setAlpha(1.0F);
				GameRenderer.setBlendMode(0);
				if (time >= 700) {
					this.animState[0] = 0;
					phase = -1;
					id = -1;
					hardMode = false;
					highlightMode = 0;
					drops[0] = drops[1] = drops[2] = drops[3] = 0;
				}
		}

		if (this.isReady()) {
			// Ready indicator: in each 1200 ms cycle, the first 240 ms play eight 32-pixel frames
			// (time / 30 gives 0 to 7), drawn at 48x48, and the rest of the cycle shows nothing.
			time = (int) (System.currentTimeMillis() % 1200L);
			if (time < 240) {
				GameRenderer.drawTextureRect(11, new Rect2(cursorX - 24, cursorY - 12, 48, 48), new Rect2(time / 30 * 32, 160, 32, 32));
			}
		}

		if (this.effectTimers[3] > 0) {
			// Eight-frame loop at 50 ms per frame that steps backwards through the source strip (7
			// - time), drawn at alpha 0.6.
			time = (int) (System.currentTimeMillis() / 50L % 8L);
			GameRenderer.setAlpha(0.6F);
			GameRenderer.drawScaledQuad(11, cursorX - 16 + offsetX, anchorY - 28 + offsetY, 32.0F, 32.0F, (7 - time) * 32, 256.0F, 180.0F, (float) spriteW / 32.0F + 0.2F, 1.25F);
			GameRenderer.setAlpha(1.0F);
		}

		if (barValues[0] > 0) {
			// When state is 1, the bar is dropped at once and not drawn.
			if (this.state == 1) {
				clearBars();
				return;
			}

			// The clamp to 0..20000 means a delay in barValues[3] holds the bar in its first phase
			// until that delay has passed.
			time = (int) (System.currentTimeMillis() - startTime) - barValues[3];
			if (time > 20000) {
				time = 20000;
			}

			if (time < 0) {
				time = 0;
			}

			int newValue = barValues[2];
			int oldValue = barValues[1];
			int scale = maxHp;
			int filled;
			int change;
			int full;
			int barY;
			// The changed part of the bar fades in or out, then the whole bar fades away
			if (newValue > oldValue) {
				// Widths scale the values to a 40-pixel bar against maxHp, and 100 is used when
				// maxHp is 0 to avoid dividing by zero. A nonzero value never shows as empty.
				// Example: maxHp 200, old 50 and new 120 give filled 10, change 14 and full 24.
				filled = oldValue * 40 / (scale == 0 ? 100 : scale);
				if (filled == 0 && oldValue > 0) {
					filled = 1;
				}

				change = (newValue - oldValue) * 40 / (scale == 0 ? 100 : scale);
				full = newValue * 40 / (scale == 0 ? 100 : scale);
				barY = barValues[0] == 1 ? anchorY - 16 : anchorY + 2;
				// Before 600 ms the gain fades in beyond the old fill, until 1100 ms the full new
				// bar shows, until 1350 ms the whole bar fades, and after that clearBars ends it.
				if (time < 600) {
					GameRenderer.drawSprite(3, centerX - 24, barY - 4, 48, 16, 416, highlightMode == 0 ? 16 : 0);
					if (filled > 0) {
						GameRenderer.drawSprite(3, centerX - 20, barY, filled, 8, 416, 34 + (highlightMode == 0 ? 12 : 0));
					}

					if (change > 0) {
						GameRenderer.setAlpha((float) time / 600.0F);
						GameRenderer.setBlendMode(1);
						GameRenderer.drawSprite(3, centerX - 20 + filled, barY, change, 8, 416 + filled, 34 + (highlightMode == 0 ? 12 : 0));
						GameRenderer.setAlpha(1.0F);
						GameRenderer.setBlendMode(0);
					}
				} else if (time < 1100) {
					GameRenderer.drawSprite(3, centerX - 24, barY - 4, 48, 16, 416, highlightMode == 0 ? 16 : 0);
					if (full > 0) {
						GameRenderer.drawSprite(3, centerX - 20, barY, full, 8, 416, 34 + (highlightMode == 0 ? 12 : 0));
					}
				} else if (time < 1350) {
					GameRenderer.setAlpha((float) (1350 - time) / 250.0F);
					GameRenderer.drawSprite(3, centerX - 24, barY - 4, 48, 16, 416, highlightMode == 0 ? 16 : 0);
					if (full > 0) {
						GameRenderer.drawSprite(3, centerX - 20, barY, full, 8, 416, 34 + (highlightMode == 0 ? 12 : 0));
					}

					GameRenderer.setAlpha(1.0F);
				} else {
					clearBars();
				}
			} else {
				// For a loss, the new fill is drawn solid and the lost part after it fades out
				// over 600 ms, followed by the same later phases. Equal old and new values take
				// this branch with a change of 0.
				filled = newValue * 40 / (scale == 0 ? 100 : scale);
				if (filled == 0 && newValue > 0) {
					filled = 1;
				}

				change = (oldValue - newValue) * 40 / (scale == 0 ? 100 : scale);
				barY = barValues[0] == 1 ? anchorY - 16 : anchorY + 2;
				if (time < 600) {
					GameRenderer.drawSprite(3, centerX - 24, barY - 4, 48, 16, 416, highlightMode == 0 ? 16 : 0);
					if (filled > 0) {
						GameRenderer.drawSprite(3, centerX - 20, barY, filled, 8, 416, 34 + (highlightMode == 0 ? 12 : 0));
					}

					if (change > 0) {
						GameRenderer.setAlpha((float) (600 - time) / 600.0F);
						GameRenderer.setBlendMode(1);
						GameRenderer.drawSprite(3, centerX - 20 + filled, barY, change, 8, 416 + filled, 34 + (highlightMode == 0 ? 12 : 0));
						GameRenderer.setAlpha(1.0F);
						GameRenderer.setBlendMode(0);
					}
				} else if (time < 1100) {
					GameRenderer.drawSprite(3, centerX - 24, barY - 4, 48, 16, 416, highlightMode == 0 ? 16 : 0);
					if (filled > 0) {
						GameRenderer.drawSprite(3, centerX - 20, barY, filled, 8, 416, 34 + (highlightMode == 0 ? 12 : 0));
					}
				} else if (time < 1350) {
					GameRenderer.setAlpha((float) (1350 - time) / 250.0F);
					GameRenderer.drawSprite(3, centerX - 24, barY - 4, 48, 16, 416, highlightMode == 0 ? 16 : 0);
					if (filled > 0) {
						GameRenderer.drawSprite(3, centerX - 20, barY, filled, 8, 416, 34 + (highlightMode == 0 ? 12 : 0));
					}

					GameRenderer.setAlpha(1.0F);
				} else {
					clearBars();
				}
			}
		}

	}

	/**
	 * Resets the unit through resetState and fills it from the table rows of the given id: level,
	 * label, sprite size, AI and reward fields, flag bits, equipment, slots and drops. It then
	 * derives kind, runs recalcStats, fills hp and mp to their maxima, and runs recomputeModifiers
	 * before updateDisplay(0). The id is stored narrowed to a short.
	 */
	public final void load(int index) {
		// flagBits and drops are captured before resetState runs and are written through these
		// aliases.
		byte[] bits = flagBits;
		String[] names = ItemTable.names;
		int[] values = drops;
		resetState();
		phase = 1;
		level = GameSave.readPairShortRaw(id = (short) index, 112);
		unitIndex = GameSave.readPairShortRaw(id, 0);
		columnIndex = GameSave.getTableByte(id, 2);
		label = "";

		int i;
		// Name bytes are 1-based indices into a half-width katakana table
		for (i = 0; i < 8; ++i) {
			if (GameSave.getTableByte(id, i + 100) != 0) {
				label = label + "\uff65\uff66\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\uff70\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff9e\uff9f".charAt(GameSave.getTableByte(id, i + 100) - 1);
			}
		}

		// Two equal marker bytes switch the label to a names entry chosen by byte 102: bytes 13,
		// 13, 15 give names[2], and 14, 14, 3 give names[25].
		if (GameSave.getTableByte(id, 100) == 13 && GameSave.getTableByte(id, 101) == 13) {
			label = names[GameSave.getTableByte(id, 102) - 13];
		} else if (GameSave.getTableByte(id, 100) == 14 && GameSave.getTableByte(id, 101) == 14) {
			label = names[GameSave.getTableByte(id, 102) + 22];
		}

		spriteW = GameSave.readPairShortRaw(id, 128);
		spriteH = GameSave.readPairShortRaw(id, 130);
		hpBase = GameSave.getTableByte(id, 94) * 10;
		capacity = GameSave.readPairShortRaw(id, 204);
		radius = GameSave.readPairShortRaw(id, 206);
		typeA = GameSave.getTableByte(id, 96);
		typeB = GameSave.getTableByte(id, 231);
		aiMode = GameSave.getTableByte(id, 99);
		aiPhase = (byte) (GameSave.getTableByte(id, 97) + 3);
		posOffset = GameSave.readPairShortRaw(id, 114);
		fleeRate = GameSave.getTableByte(id, 228);
		state = GameSave.getTableByte(id, 229);
		byte dropRule = GameSave.getTableByte(id, 230);
		threshold = GameSave.getTableByte(id, 92) * 2;
		secondaryTrait = GameSave.getTableByte(id, 5);
		// Values of 1000 and above encode negative offsets
		if (posOffset >= 1000) {
			// Example: 1005 becomes -5.
			posOffset = (posOffset - 1000) * -1;
		}

		// Only when Battle.mode is above zero are the low seven bits of table byte 7 unpacked,
		// with bit i going to flagBits[i].
		if (Battle.mode > 0) {
			byte mask = GameSave.getTableByte(id, 7);

			for (i = 0; i < 7; ++i) {
				bits[i] = (byte) ((mask & 1 << i) != 0 ? 1 : 0);
			}
		} else {
			for (i = 0; i < 7; ++i) {
				bits[i] = 0;
			}
		}

		int variantCode = GameSave.getTableByte(id, 95);
		// A table byte 95 of 0 picks a random variant with GameUtils.randomBelow(12); any other
		// value v gives v - 1.
		this.variant = (byte) (variantCode == 0 ? GameUtils.randomBelow(12) : variantCode - 1);
		this.jobType = GameSave.getTableByte(id, 3);
		// A jobType of 4 is replaced by a random pick from randomBelow(2), and recalcStats then
		// reads jobStatMultipliers with it, while baseJobType keeps the table value 4.
		if (this.jobType == 4) {
			this.jobType = (byte) GameUtils.randomBelow(2);
		}

		this.flags = 0;

		for (i = 0; i < 6; ++i) {
			this.equipment[i] = GameSave.readPairShortRaw(id, i * 2 + 132);
		}

		moveWeightTotal = 0;
		slotCount = 0;

		// Table slots are compacted: only entries with a positive item id and a positive quantity
		// are copied, filling slots from 0 upward, so slotCount ends as the number kept.
		for (i = 0; i < 12; ++i) {
			short slotValue = GameSave.getTableUnsignedByte(id, i + 44);
			if (slotValue > 0) {
				byte quantity = GameSave.getTableByte(id, i + 80);
				if (quantity > 0) {
					slots[slotCount].itemId = (short) slotValue;
					// A nonzero byte at offset 216 overrides the rank at offset 56.
					if (GameSave.getTableByte(id, i + 216) == 0) {
						slots[slotCount].rank = GameSave.getTableByte(id, i + 56);
					} else {
						slots[slotCount].rank = GameSave.getTableByte(id, i + 216);
					}

					slots[slotCount].count = quantity;
					// With dropRule 1, a slot whose quantity is 1 keeps its item but gets a count
					// of 0; moveWeightTotal still adds its quantity.
					if (dropRule == 1 && quantity == 1) {
						slots[slotCount].count = 0;
					}

					moveWeightTotal += quantity;
					++slotCount;
				}
			}
		}

		this.expReward = GameSave.readTableInt(id, 192);
		this.goldReward = GameSave.readTableInt(id, 196);
		this.highlightMode = GameSave.readPairShortRaw(id, 118);
		this.summonId = GameSave.readPairShortRaw(id, 188);
		// A zero summonId falls back to the unit's own id.
		if (this.summonId == 0) {
			this.summonId = id;
		}

		values[0] = GameSave.readPairShortRaw(id, 120);
		values[1] = GameSave.readPairShortRaw(id, 122);
		values[2] = GameSave.readPairShortRaw(id, 124);
		values[3] = GameSave.readPairShortRaw(id, 126);
		// Entries 1 and 3 are adjusted in stages. When column 1 of entry 0's item row is 2 and
		// entry 1 is at least 20, entry 1 drops by 2 for each held copy in GameSave.itemCounts,
		// but not below 5: 25 with 4 held gives 17.
		if (values[1] >= 20 && ItemTable.itemRows[values[0]][1] == 2) {
			values[1] -= GameSave.itemCounts[values[0]] * 2;
			if (values[1] < 5) {
				values[1] = 5;
			}
		}

		// GameUtils.testFlagQ for index 0 or 1 then nudges each value when its item id is
		// positive: 8 or less with the flag clear gains 3, 10 or more with the flag set loses 2,
		// and 9 is never changed. Example: 6 with the flag clear becomes 9.
		if (values[0] > 0 && values[1] <= 8) {
			if (!GameUtils.testFlagQ(id, 0)) {
				values[1] += 3;
			}
		} else if (values[0] > 0 && values[1] >= 10 && GameUtils.testFlagQ(id, 0)) {
			values[1] -= 2;
		}

		if (values[2] > 0 && values[3] <= 8) {
			if (!GameUtils.testFlagQ(id, 1)) {
				values[3] += 3;
			}
		} else if (values[2] > 0 && values[3] >= 10 && GameUtils.testFlagQ(id, 1)) {
			values[3] -= 2;
		}

		// For item ids 22 to 30, a GameSave.shortTable10 entry shifts entry 1 by up to 4 either
		// way, and the result is then floored at 2: a table value below 10 adds 4, 48 to 64 leaves
		// it unchanged, and above 256 subtracts 4. Example: 150 subtracts 2.
		if (values[0] >= 22 && values[0] <= 30) {
			short tableValue = GameSave.shortTable10[values[0] - 22];
			if (tableValue < 10) {
				values[1] += 4;
			} else if (tableValue < 18) {
				values[1] += 3;
			} else if (tableValue < 32) {
				values[1] += 2;
			} else if (tableValue < 48) {
				values[1] += 1;
			}

			if (tableValue > 256) {
				values[1] -= 4;
			} else if (tableValue > 160) {
				values[1] -= 3;
			} else if (tableValue > 128) {
				values[1] -= 2;
			} else if (tableValue > 64) {
				values[1] -= 1;
			}

			if (values[1] < 2) {
				values[1] = 2;
			}
		}

		this.kind = (byte) (this.highlightMode == 0 ? 3 : 0);
		if (this.kind == 0) {
			short ownId = id;
			// The id's bit in GameSave.flagBytes, at byte id / 8 and bit id % 8, raises kind to 1.
			boolean seen = (GameSave.flagBytes[ownId / 8] & 1 << ownId % 8) != 0;
			if (seen) {
				this.kind = 1;
			}

			// Any match in party slots 0 to 11, or in column 1 of table rows 12 to 99, sets kind
			// to 2, overriding 1.
			int matches = 0;

			for (i = 0; i < 12; ++i) {
				if (GameSave.slots[i].id == id) {
					++matches;
				}
			}

			for (i = 12; i < 100; ++i) {
				if (GameSave.readTableShort(i, 1) == id) {
					++matches;
				}
			}

			if (matches > 0) {
				this.kind = 2;
			}
		}

		// The order matters here. recalcStats sets maxHp and maxMp, and they are copied
		// into hp and mp before recomputeModifiers runs. That method takes its full path only
		// while hp is above zero.
		recalcStats();
		hp = maxHp;
		mp = maxMp;
		recomputeModifiers();
		updateDisplay(0);
	}

	/**
	 * Counts down counters 0 to 6, by two from 5 upward and by one below that, so 6 goes 4, 3, 2,
	 * 1, 0. When counter 1, 2 or 3 reaches 0 it clears flag bit 32, 128 or 16 respectively; the
	 * others clear none. Bit 64 is cleared once counters 0 and 5 are both at 0, and
	 * recomputeModifiers then rebuilds the stats.
	 */
	public final void tick() {
		for (int i = 0; i < 7; ++i) {
			if (counters[i] > 0) {
				if (counters[i] >= 5) {
					counters[i] -= 2;
				} else {
					--counters[i];
				}

				if (counters[i] <= 0) {
					counters[i] = 0;
					switch (i) {
						case 0:
						default:
							break;
						case 1:
							this.flags &= -33;
							break;
						case 2:
							this.flags &= -129;
							break;
						case 3:
							this.flags &= -17;
					}
				}
			}
		}

		if (counters[5] <= 0 && counters[0] <= 0) {
			this.flags &= -65;
		}

		recomputeModifiers();
	}

	/**
	 * Sets animState[0] only when id and phase are both above 0. Only the timed types 1, 3, 4, 10,
	 * 11, 12, 15, 20 and 30 reset effectStart[0], which draw measures from. Other types are stored
	 * without a new start time, and any type that draw does not list renders as the plain sprite.
	 */
	public final void startEffect(int type) {
		if (id <= 0) return;
		if (phase <= 0) return;
		animState[0] = type;
		switch (type) {
			case 0:
			case 2:
			case 25:
			default:
				return;
			case 15:
			case 1:
			case 10:
			case 11:
			case 12:
			case 20:
			case 30:
			case 3:
			case 4:
				effectStart[0] = System.currentTimeMillis();
				return;
		}
	}

	/**
	 * Zeroing barValues[0] turns the bar off in draw; the other entries are reset too, so no old
	 * value or delay carries into the next bar.
	 */
	public final void clearBars() {
		barValues[3] = 0;
		barValues[2] = 0;
		barValues[1] = 0;
		barValues[0] = 0;
	}
}
