/*
 * Runs battle turns and what follows them through shared static state: monster action choice, turn
 * order, the action queue, retargeting, a scrolling message log, victory rewards and result
 * screens. Unit indices 0 to 3 mean party slots in GameSave.slots, and indices from 10 up mean
 * Game.monsters[index - 10]; every unit keeps four action rows of eight columns. A round is set up
 * in two steps. chooseMonsterActions fills the monster rows, then buildTurnOrder ranks actors by
 * rolled speed into actionQueue. After that, each advanceQueue call retires the previous actor's
 * row and loads the next one into currentAction, which selectActionFor can retarget. addActionLog
 * feeds the lines that drawActionMessages shows, awardVictory settles gold, experience and job
 * points, and the draw methods compare party members with the baseline snapshot.
 */
package unnamed;


public abstract class BattleEngine
{
	/**
	 * Number of filled rows in actionLog. addActionLog writes at this index and then advances it,
	 * drawActionMessages lowers it by one each time it scrolls the oldest row away, and
	 * resetActionLog sets it back to 0.
	 */
	public static int logCount;
	/**
	 * Scroll state of the message log: 0 when idle and 1 while the 160 ms slide started by
	 * drawActionMessages is running. A new scroll can start only from 0.
	 */
	public static int logState;
	/**
	 * System.currentTimeMillis() value taken when the current log slide began; drawActionMessages
	 * measures how far the slide has run from it.
	 */
	public static long logSlideStart;
	/**
	 * Unit index whose row 0 was last copied into currentAction: 0 to 3 for party slots, 10 and up
	 * for monsters, and -1 once the queue has run out. buildTurnOrder sets it to -9, so the first
	 * advanceQueue call of a round finds it negative and skips discarding a row.
	 */
	public static int currentActor;
	/**
	 * Gold won in the last awardVictory call, after the 4/3 scaling and any random bonus.
	 */
	public static int totalReward;
	/**
	 * Turn queue of unit indices, one entry per queued action row, ended by -1. advanceQueue pops
	 * entry 0 and calls Game.endRound when it reads -1.
	 */
	public static final int[] actionQueue = new int[40];
	/**
	 * Twenty message rows of [kind, side, index, value] as written by addActionLog.
	 * drawActionMessages shows the first two or three rows and draws nothing for kind 0.
	 */
	public static final int[][] actionLog = new int[20][4];
	/**
	 * Snapshot of a party member that the result screens compare against: skill levels, base HP,
	 * base MP and base stats, plus the unlocked state, itemId and rank of each of the 12 action
	 * entries. A difference can only show if the snapshot was taken before the change.
	 */
	public static final PlayerCharacter baseline = new PlayerCharacter();
	/**
	 * Working copy of the acting unit's row 0, eight columns wide, filled by advanceQueue;
	 * selectActionFor rewrites [1] according to [3]. advanceQueue zeroes it before every pop, so
	 * popping the -1 terminator leaves it all zero.
	 */
	public static final int[] currentAction = new int[8];
	/**
	 * Per-slot experience gains written by awardVictory, one entry for each of the 12 slots.
	 * Entries for slots that get nothing are set to 0, so no stale values from an earlier battle
	 * survive.
	 */
	public static final int[] expGains = new int[12];

	/**
	 * Settles a battle's rewards and returns true when at least one of the 16 monster slots held a
	 * monster with id above 0. Gold and experience are summed over those monsters and scaled.
	 * Experience is then split into a share per party member and adjusted per slot by level gap
	 * and accessory, and job experience is added for members whose equipment[0] is non-zero. The
	 * same call also ages shortTable8, restocks shopStock from defaultFlags, counts restCounts
	 * down and increments frameCounter, and it does all four whether or not any monster was
	 * present.
	 */
	public static boolean awardVictory()
	{
		BattleEngine.totalReward = 0;
		int expSum = 0;
		int monsterCount = 0;
		short maxLevel = 0;
		// Each monster with id above 0 adds its gold and experience and adds one to
		// GameSave.activeUnits. maxLevel keeps the highest monster level for the level-gap rules
		// further down.
		for(int n = 0; n < 16; n++)
		{
			Monster mon = Game.monsters[n];
			short unitId = mon.id;
			if(unitId > 0)
			{
				BattleEngine.totalReward += mon.goldReward;
				GameSave.activeUnits++;
				monsterCount++;
				expSum += mon.expReward;
				short level = mon.level;
				if(level > maxLevel)
				{
					maxLevel = level;
				}
				// Monster ids 12 to 399 set one bit in flagBytes: byte id / 8, bit id % 8. For id
				// 100 that is byte 12, bit 4, OR-ed into the old byte so bits set earlier stay
				// set.
				if(unitId >= 12 && unitId <= 399)
				{
					byte[] flags = GameSave.flagBytes;
					int byteIndex = unitId / 8;
					byte old = flags[byteIndex];
					flags[byteIndex] = (byte)(1 << unitId % 8 | old);
				}
			}
		}
		// Integer math truncates after the multiply: 90 gold becomes 360 / 3 = 120, and 10 gold
		// becomes 40 / 3 = 13.
		BattleEngine.totalReward = BattleEngine.totalReward * 4 / 3;
		// The pool is 1.5 times the summed experience, so 101 becomes 303 / 2 = 151. expQuarter
		// (37 in that case) feeds only the fixed gains of slots 4 and up.
		int expPool = expSum * 3 / 2;
		int expQuarter = expPool / 4;
		int goldBonusCount = 0;
		// Counts present, living party members whose equipment[0] is 71. Each one raises the bound
		// of the random gold bonus by 5.
		for(int n = 0; n < 4; n++)
		{
			BattleUnit unit = GameSave.slots[n];
			if(unit.id >= 0 && unit.hp > 0 && unit.equipment[0] == 71)
			{
				goldBonusCount++;
			}
		}
		if(goldBonusCount > 0)
		{
			int reward = BattleEngine.totalReward;
			// The gold is scaled by a percentage: 100 plus a roll below goldBonusCount * 5 + 15.
			// With one such member the bound is 20, and a roll of 12 turns 120 gold into 112 * 120
			// / 100 = 134.
			BattleEngine.totalReward = (GameUtils.randomBelow(goldBonusCount * 5 + 15) + 100) * reward / 100;
		}
		// Only present, living party members whose equipment[3] is not 410 split the pool, so a
		// 410 wearer neither takes a share nor dilutes the others.
		int shareCount = 0;
		for(int n = 0; n < 4; n++)
		{
			BattleUnit unit = GameSave.slots[n];
			if(unit.id >= 0 && unit.hp > 0 && unit.equipment[3] != 410)
			{
				shareCount++;
			}
		}
		// Keeps the division below valid when every party member is absent, fallen or wears 410;
		// the whole pool then becomes a single share.
		if(shareCount == 0)
		{
			shareCount = 1;
		}
		// Ceiling division: a pool of 151 split two ways is 75 remainder 1, so each share is 76.
		int share = expPool / shareCount;
		if(expPool % shareCount > 0)
		{
			share++;
		}
		// After this step share is at least 1 whenever the pool is non-zero. A share of 0
		// therefore comes only from an empty pool, and it later switches off the gain floor and
		// the job-point block.
		if(share <= 0 && expPool != 0)
		{
			share = 1;
		}
		for(int slot = 0; slot < 12; slot++)
		{
			PlayerCharacter pc = GameSave.slots[slot];
			short unitId = pc.id;
			int[] gains = BattleEngine.expGains;
			if(unitId >= 0 && pc.hp > 0)
			{
				// An inEvent member gets 0 and, because the job-point block sits in the other branch,
				// no job points either.
				if(pc.inEvent == 1)
				{
					gains[slot] = 0;
				}
				else
				{
					short[] equipment = pc.equipment;
					short accessory = equipment[3];
					// Party slots 0 to 3 always qualify. Slots 4 to 11 qualify only with accessory
					// 408 or 409, and their gain is replaced by a fixed formula further down.
					if(accessory >= 408 && accessory <= 409 || slot < 4)
					{
						gains[slot] = share;
						short level = pc.level;
						int rate407;
						int rate406;
						int rate405;
						// Scale the share by the level gap to the strongest monster
						if(maxLevel > level + 24)
						{
							gains[slot] = share / 3 + share;
							rate407 = 35;
							rate406 = 20;
							rate405 = 15;
						}
						else if(maxLevel > level + 20)
						{
							gains[slot] = share / 4 + share;
							rate406 = 14;
							rate407 = 20;
							rate405 = 10;
						}
						else
						{
							// rate407 is preset to 6 for the gap 5 to 10 case, which does not set
							// it itself; the gap 17 to 20 and 11 to 16 cases overwrite it.
							rate407 = 6;
							if(maxLevel > level + 16)
							{
								gains[slot] = share / 5 + share;
								rate405 = 6;
								rate406 = 10;
								rate407 = 15;
							}
							else if(maxLevel > level + 10)
							{
								gains[slot] = share / 7 + share;
								rate406 = 7;
								rate405 = 4;
								rate407 = 10;
							}
							else if(maxLevel > level + 4)
							{
								gains[slot] = share / 8 + share;
								rate406 = 4;
								rate405 = 2;
							}
							else
							{
								// Gaps of 4 and below land here. rate407 starts at -40 and keeps
								// that value for a gap of -8 to -12, where the share loses a
								// third; for gaps below -12 it is overwritten.
								rate407 = -40;
								// A monster more than 17 levels below the member (gap -18 or less)
								// halves the share, rounding in the member's favour: 75 - 37 = 38.
								if(maxLevel < level - 17)
								{
									gains[slot] = share - share / 2;
									rate406 = -55;
									rate405 = -40;
									rate407 = -60;
								}
								else
								{
									// rate405 -30 is kept for gaps -13 to -17, the only case in
									// this group that does not set it.
									rate405 = -30;
									if(maxLevel < level - 12)
									{
										gains[slot] = share - share / 2;
										rate406 = -45;
										rate407 = -50;
									}
									else if(maxLevel < level - 7)
									{
										gains[slot] = share - share / 3;
										rate405 = -25;
										rate406 = -38;
									}
									else
									{
										// rate407 -20 is kept for gaps -1 to -4, which set only
										// rate405 and rate406. A gap of 0 to 4 zeroes all three
										// rates and keeps the plain share.
										rate407 = -20;
										if(maxLevel < level - 4)
										{
											gains[slot] = share - share / 4;
											rate406 = -30;
											rate405 = -20;
											rate407 = -30;
										}
										else if(maxLevel < level)
										{
											gains[slot] = share - share / 5;
											rate405 = -10;
											rate406 = -18;
										}
										else
										{
											rate406 = 0;
											rate407 = 0;
											rate405 = 0;
										}
									}
								}
							}
						}
						// Records which accessory rule applied: 1, 2 or 3 for 405, 406 or 407, 10
						// for 408 and 12 for 409 on slots 4 and up, and 0 otherwise. The job-point
						// rules below branch on it.
						int ringType;
						// Accessory 405 adds rate405 + 45 percent of the gap-adjusted gain. With
						// gap 0 (rate 0) a gain of 100 becomes 145; with gap -2 (rate -10) it
						// becomes 135. A result from 1 to 19 gets a further 2.
						if(accessory == 405)
						{
							int base = gains[slot];
							rate405 += 45;
							int gain = rate405 * base / 100 + base;
							gains[slot] = gain;
							if(gain < 20 && gain > 0)
							{
								gain += 2;
								gains[slot] = gain;
							}
							ringType = 1;
						}
						else
						{
							ringType = 0;
						}
						// Accessory 406 adds rate406 + 70 percent. With gap 26 (rate 20), a gain
						// of 101 becomes 90 * 101 / 100 + 101 = 191.
						if(accessory == 406)
						{
							int base = gains[slot];
							int gain = (rate406 + 70) * base / 100 + base;
							gains[slot] = gain;
							if(gain < 20 && gain > 0)
							{
								gain += 2;
								gains[slot] = gain;
							}
							ringType = 2;
						}
						// Accessory 407 adds rate407 + 95 percent. At the low end, a gap of -18 or
						// less gives rate -60, so a gain of 38 becomes 35 * 38 / 100 + 38 = 51.
						if(accessory == 407)
						{
							int base = gains[slot];
							rate407 += 95;
							int gain = rate407 * base / 100 + base;
							gains[slot] = gain;
							if(gain < 20 && gain > 0)
							{
								gain += 2;
								gains[slot] = gain;
							}
							ringType = 3;
						}
						// Slots 4 and up replace the computed gain with a fixed cut of expQuarter.
						// Accessory 408 gives a fifth, at most 128, and 409 gives 36 percent, at
						// most 1536. With expQuarter 37 these come to 7 and 13.
						if(slot >= 4 && accessory == 408)
						{
							if((gains[slot] = expQuarter / 5) > 128)
							{
								gains[slot] = 128;
							}
							ringType = 10;
						}
						else if(slot >= 4 && accessory == 409)
						{
							if((gains[slot] = expQuarter * 36 / 100) > 1536)
							{
								gains[slot] = 1536;
							}
							ringType = 12;
						}
						else if(slot >= 4)
						{
							gains[slot] = 0;
							ringType = 0;
						}
						// Every qualifying slot then gets the cap and floor: a gain above 300000
						// is cut to 300000, and a gain of 0 or less becomes 1, or 0 when the share
						// itself is 0.
						if(gains[slot] > 300000)
						{
							gains[slot] = 300000;
						}
						if(gains[slot] <= 0)
						{
							gains[slot] = share <= 0 ? 0 : 1;
						}
						// A 410 wearer ends with 0 experience after all of the above. It can still
						// earn job points below, because that block depends on share, not on this
						// gain.
						if(accessory == 410)
						{
							gains[slot] = 0;
						}
						if(share > 0)
						{
							int jobGain;
							// Base job points are 1 for ringType 10 and 2 for ringType 12. Party
							// slots get monsterCount + 2, capped at 5, so one monster gives 3 and
							// four or more give 5. All other slots earn none.
							if(ringType == 10 || ringType == 11)
							{
								jobGain = 1;
							}
							else if(ringType == 12 || ringType == 13)
							{
								jobGain = 2;
							}
							else if(slot <= 3)
							{
								jobGain = monsterCount + 2;
								if(jobGain > 5)
								{
									jobGain = 5;
								}
							}
							else
							{
								jobGain = 0;
							}
							if(jobGain > 0)
							{
								// Luck is added as a signed byte, followed by 1, 2 or 3 more for
								// ringType 1, 2 or 3. The cap of 12 applies before the
								// Game.bossFlag bonus, the level bonus and accessory 411, so the
								// final total can exceed 12. Example: jobGain 4, luck 3 and
								// ringType 3 give 10, and a set bossFlag makes it 11.
								byte bonus = pc.luck;
								int total = jobGain + bonus;
								if(ringType == 1)
								{
									total++;
								}
								if(ringType == 2)
								{
									total += 2;
								}
								if(ringType == 3)
								{
									total += 3;
								}
								if(total > 12)
								{
									total = 12;
								}
								if(Game.bossFlag != 0 && ringType <= 3)
								{
									total++;
								}
								if(bonus > 0)
								{
									// Extra job points by the strongest monster's level, only when
									// luck is positive. In the 10..19 and 30..39 bands the
									// frame counter's parity makes the extra alternate (0/1 and
									// 1/2).
									total += maxLevel >= 75 ? 5
											: maxLevel >= 60 ? 4
											: maxLevel >= 50 ? 3
											: maxLevel >= 40 ? 2
											: maxLevel >= 30 ? GameSave.frameCounter % 2 + 1 : maxLevel >= 20 ? 1 : maxLevel >= 10 ? GameSave.frameCounter % 2 : 0;
								}
								// Accessory 411 adds 7 on normal rings. Together with luck it
								// adds more, scaled by the member's own level. With the 408/409
								// ringTypes it adds 2 instead.
								if(accessory == 411)
								{
									// plain is taken before the +7, so that ringType 10 or 12 ends
									// at exactly the capped total plus 2, without any of the 411
									// extras below.
									int plain = total + 2;
									if(ringType < 10)
									{
										total += 7;
										if(bonus > 0)
										{
											// With luck 2 and level 45, the extras are
											// frameCounter % 2 + 9 and then 3. Together with the
											// 7, that adds 19 or 20 points to the earlier total.
											total += GameSave.frameCounter % 2 + (bonus * 2 + 5);
											if(level >= 85)
											{
												total += 8;
											}
											else if(level >= 70)
											{
												total += 6;
											}
											else if(level >= 55)
											{
												total += 4;
											}
											else if(level >= 40)
											{
												total += 3;
											}
											else if(level >= 20)
											{
												total += 2;
											}
											else if(level >= 10)
											{
												total++;
											}
										}
									}
									else
									{
										total = plain;
									}
								}
								// Job experience goes to skillExp[weaponType], and only when
								// equipment[0] is non-zero. A job at level 24 or above has its
								// experience held at 0; otherwise the experience grows by total
								// and stops at 31000.
								if(equipment[0] != 0)
								{
									byte[] jobLevels = pc.skillLevels;
									int job = pc.weaponType;
									byte jobLevel = jobLevels[job];
									short[] jobExp = pc.skillExp;
									if(jobLevel >= 24)
									{
										jobExp[job] = 0;
									}
									else if((jobExp[job] += total) > 31000)
									{
										jobExp[job] = 31000;
									}
								}
							}
						}
					}
					else
					{
						// Slots 4 and up without accessory 408 or 409 get nothing.
						gains[slot] = 0;
					}
				}
			}
			else
			{
				// Empty slots (id below 0) and fallen members get 0.
				gains[slot] = 0;
			}
		}
		// Every positive entry of shortTable8 rises by one per call, up to 20000; zero and
		// negative entries stay as they are.
		for(int n = 0; n < 8; n++)
		{
			short[] table = GameSave.shortTable8;
			int value = table[n];
			if(value > 0)
			{
				value++;
				if((table[n] = (short)value) > 20000)
				{
					table[n] = 20000;
				}
			}
		}
		// Each of the 32 defaultFlags rows holds targets in bytes 0..11 and a rate code in byte
		// 13. A row with byte 0 equal to 0 is skipped entirely.
		for(int n = 0; n < 32; n++)
		{
			byte[] targets = TitleScreen.defaultFlags[n];
			if(targets[0] != 0)
			{
				// The rate code decides how the row moves toward its targets on this call, keyed
				// to frameCounter before its increment at the end. Codes 1 to 6 act when the
				// counter is a multiple of 20, 16, 12, 8, 4 or 2. Code 8 never acts, code 9 copies
				// the targets at once, and any other non-zero code acts on multiples of 8.
				byte rate = targets[13];
				if(rate != 0)
				{
					int mode;
					switch(rate)
					{
					case 1:
						if(GameSave.frameCounter % 20 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					case 2:
						if(GameSave.frameCounter % 16 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					case 3:
						if(GameSave.frameCounter % 12 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					case 4:
						if(GameSave.frameCounter % 8 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					case 5:
						if(GameSave.frameCounter % 4 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					case 6:
						if(GameSave.frameCounter % 2 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					case 8:
						mode = 0;
						break;
					case 9:
						mode = 2;
						break;
					default:
						if(GameSave.frameCounter % 8 == 0)
						{
							mode = 1;
							break;
						}
						mode = 0;
						break;
					}
					// Mode 1 raises each shopStock cell by one toward its target and never lowers
					// it; mode 2 overwrites the cell with the target. Target values 0 and 99 leave
					// the cell alone. Example: with target 5, a stock of 3 becomes 4 on one step,
					// 5 on the next, and then stays at 5.
					if(mode != 0)
					{
						for(int k = 0; k < 12; k++)
						{
							byte[] row = TitleScreen.defaultFlags[n];
							byte target = row[k];
							if(target != 0 && target != 99)
							{
								if(mode == 1)
								{
									byte[] current = GameSave.shopStock[n];
									int value = current[k];
									if(target > value)
									{
										value++;
										current[k] = (byte)value;
									}
								}
								if(mode == 2)
								{
									GameSave.shopStock[n][k] = row[k];
								}
							}
						}
					}
				}
			}
		}
		// restCounts entries from 1 to 89 drop by one per call, entries of 90 and above stay
		// fixed, and any negative value is clamped to 0.
		for(int n = 0; n < 64; n++)
		{
			byte[] table = GameSave.restCounts;
			int value = table[n];
			if(value > 0 && value < 90)
			{
				value--;
				table[n] = (byte)value;
			}
			if(table[n] < 0)
			{
				table[n] = 0;
			}
		}
		// frameCounter advances once per call and wraps to 0 at 2,000,000,000, which keeps it
		// below Integer.MAX_VALUE. The restock and parity tests above read it before this step.
		if(++GameSave.frameCounter >= 2000000000)
		{
			GameSave.frameCounter = 0;
		}
		// totalReward and expGains are written even when this returns false.
		return monsterCount > 0;
	}

	/**
	 * Tells whether one more monster of monsterId can join the field. In battles with
	 * Game.battleType 4 or more, only the four ids in Game.eventIds qualify, a check
	 * countSummonable does not make. The monster also needs a free slot and room on the battle
	 * line, where the used room is measured from the sprite widths of monsters on the field with
	 * hp above 0. Example: if readPairShortRaw gives 120 and usedWidth is 280, then 120 + 10 + 280
	 * = 410 fits.
	 */
	public static boolean canSummon(int monsterId)
	{
		Monster[] enemies = Game.monsters;
		if(Game.battleType >= 4)
		{
			int[] eventIds = Game.eventIds;
			if(monsterId != eventIds[0] && monsterId != eventIds[1] && monsterId != eventIds[2] && monsterId != eventIds[3])
			{
				return false;
			}
		}
		int freeSlotIndex = 0;
		// Searches for an empty slot, one whose phase is -1 and whose unitId is at most 0.
		// Only the first 16 slots are checked.
		while(true)
		{
			if(freeSlotIndex >= 16)
			{
				freeSlotIndex = -1;
				break;
			}
			Monster mon = enemies[freeSlotIndex];
			if(mon.phase == -1 && mon.id <= 0)
			{
				break;
			}
			freeSlotIndex++;
		}
		// The slot's position is not returned; the search only decides whether any slot is free.
		if(freeSlotIndex == -1)
		{
			return false;
		}
		// Fallen monsters still in their slots take up no width, since only phase above 0 together
		// with hp above 0 counts.
		int totalWidth = 0;
		int activeCount = 0;
		for(int n = 0; n < 16; n++)
		{
			Monster mon = enemies[n];
			if(mon.phase > 0 && mon.hp > 0)
			{
				totalWidth += mon.spriteW;
				activeCount++;
			}
		}
		int usedWidth = MathUtil.scaleSum(activeCount, 1, 10, totalWidth);
		// The new monster has to fit on the 420 pixel wide battle line
		return GameSave.readPairShortRaw(monsterId, 128) + 10 + usedWidth <= 420;
	}

	/**
	 * Counts how many copies of monsterId could still be summoned. The result is the smaller of
	 * two numbers: the free monster slots, and how many copies, up to 8, fit on the battle line at
	 * their width plus 14 each. Returns 0 early when no slot is free or not even one copy fits.
	 */
	public static int countSummonable(int monsterId)
	{
		Monster[] enemies = Game.monsters;
		int freeSlotCount = 0;
		for(int n = 0; n < 16; n++)
		{
			Monster mon = enemies[n];
			if(mon.phase == -1 && mon.id <= 0)
			{
				freeSlotCount++;
			}
		}
		if(freeSlotCount == 0)
		{
			return 0;
		}
		int totalWidth = 0;
		int activeCount = 0;
		for(int n = 0; n < 16; n++)
		{
			Monster mon = enemies[n];
			if(mon.phase > 0 && mon.hp > 0)
			{
				totalWidth += mon.spriteW;
				activeCount++;
			}
		}
		int usedWidth = MathUtil.scaleSum(activeCount, 1, 10, totalWidth);
		// Same width test as canSummon, but with 14 pixels of spacing instead of 10.
		if(GameSave.readPairShortRaw(monsterId, 128) + 14 + usedWidth > 420)
		{
			return 0;
		}
		// usedWidth keeps growing after a copy stops fitting, so fitCount counts only the leading
		// copies that fit. Example: usedWidth 200 and a width of 60 give running totals 274, 348
		// and 422, so 2 fit; with 5 free slots the result is 2.
		int fitCount = 0;
		for(int n = 0; n < 8; n++)
		{
			usedWidth += GameSave.readPairShortRaw(monsterId, 128) + 14;
			if(usedWidth <= 420)
			{
				fitCount++;
			}
		}
		// Returns the smaller of the free-slot count and the fitting count.
		if(freeSlotCount < fitCount)
		{
			return freeSlotCount;
		}
		return fitCount;
	}

	/**
	 * Returns a one-bit target mask for a present, living party slot, picked like a raffle. Each
	 * such member adds tickets by rowIndex: 8 for row 0, 6 for row 1 and 4 for any other row. With
	 * slot 0 in row 0 and slot 2 in row 2 there are 12 tickets, so a uniform roll picks slot 0
	 * eight times in twelve. The 32 entries hold the most tickets four members can add.
	 */
	public static int pickRandomTargetFlag()
	{
		byte[] weighted = new byte[32];
		for(int n = 0; n < 32; n++)
		{
			weighted[n] = 0;
		}
		int count = 0;
		for(int slot = 0; slot < 4; slot++)
		{
			PlayerCharacter pc = GameSave.slots[slot];
			if(pc.id >= 0 && pc.hp > 0)
			{
				byte row = pc.rowIndex;
				if(row == 0)
				{
					for(int n = 0; n < 8; n++)
					{
						weighted[count] = (byte)slot;
						count++;
					}
				}
				else if(row == 1)
				{
					for(int n = 0; n < 6; n++)
					{
						weighted[count] = (byte)slot;
						count++;
					}
				}
				else
				{
					for(int n = 0; n < 4; n++)
					{
						weighted[count] = (byte)slot;
						count++;
					}
				}
			}
		}
		return 1 << weighted[GameUtils.randomBelow(count)];
	}

	/**
	 * Draws the action entries that the member in slot has unlocked since baseline, one 30-pixel
	 * row each, showing a <NEW> tag, the move name, its powerValue and an MP label. Entry n is
	 * compared only with baseline entry n, so an entry counts as new if it was locked in the
	 * snapshot and is unlocked now. At most five rows are drawn, matching the five stripes laid
	 * down first.
	 */
	public static void drawNewSkillList(int slot)
	{
		GameRenderer.drawPanel(-2.0F, 84.0F, 424.0F, 208.0F, 303, 1.0F);
		for(int n = 0; n < 3; n++)
		{
			// Stripes at y 130, 190 and 250 get one shade and those at 160 and 220 another, giving
			// five 30-pixel bands from 130 to 280 behind the rows.
			GameRenderer.drawFlatRect(2.0F, n * 60 + 130, 416.0F, 30.0F, 0.5F);
		}
		for(int n = 0; n < 2; n++)
		{
			GameRenderer.drawFlatRect(2.0F, n * 60 + 160, 416.0F, 30.0F, 0.15F);
		}
		int shown = 0;
		for(int n = 0; n < 12; n++)
		{
			PlayerCharacter[] slots = GameSave.slots;
			ActionEntry entry = slots[slot].slots[n];
			short moveId = entry.itemId;
			if(!baseline.slots[n].unlocked && entry.unlocked)
			{
				int offsetY = shown * 30;
				GameRenderer.drawText(20, offsetY + 136, "<NEW>", 1, 100, 12);
				GameRenderer.drawLabel(174, offsetY + 133, 16777215, MoveDataTable.names[moveId]);
				GameRenderer.drawSignedNumber(357, offsetY + 143, slots[slot].slots[n].powerValue, 0, 3, 63);
				GameRenderer.drawText(392, offsetY + 145, "MP", 3, 50, 12);
				shown++;
			}
			if(shown >= 5)
			{
				break;
			}
		}
	}

	/**
	 * Draws the member's mid-size sprite, icon and name, then one row for each of the 8 jobs with
	 * its current skill level. A row whose level rose above baseline gets a pulsing frame, shade
	 * 65536 and label color 16777215. All other rows use shade 28672 and label color 7368816.
	 */
	public static void drawStatusWindow(int slot)
	{
		GameRenderer.drawPanel(-2.0F, 84.0F, 424.0F, 208.0F, 301, 0.85F);
		PlayerCharacter[] slots = GameSave.slots;
		BattleUnit unit = slots[slot];
		int width = unit.spriteW;
		// Sprites narrower than 176 pixels are centered on x 96, so width 100 gives x 46; wider
		// sprites start at x 8. The bottom edge sits at y 287.
		int spriteX = width < 176 ? 96 - width / 2 : 8;
		int spriteId = unit.midTexture;
		int height = unit.spriteH;
		GameRenderer.drawSprite(spriteId, spriteX, 287 - height, width, height, 0, 0);
		GameRenderer.drawIcon(20, 100, slots[slot].jobType);
		BattleUnit member = slots[slot];
		member.drawName(50, 100, member.jobType + 7);
		for(int job = 0; job < 8; job++)
		{
			int shade = 65536;
			PlayerCharacter[] party = GameSave.slots;
			int gain = party[slot].skillLevels[job] - baseline.skillLevels[job];
			if(gain > 0)
			{
				// The frame's alpha is shortTable16[2] * 0.15 + 0.75; setAlphaByte(255) restores
				// full opacity before the row's icon and text are drawn.
				GameRenderer.setAlpha(GameSave.shortTable16[2] * 0.15F + 0.75F);
				GameRenderer.drawFrameQuad(240.0F, job * 23 + 94, 136.0F, 25.0F, 0.15F, 0.28F, 0.45F, 0.35F, 0.55F, 0.75F);
				GameRenderer.setAlphaByte(255);
			}
			if(gain <= 0)
			{
				shade = 28672;
			}
			GameRenderer.setColorRgb(shade, shade, shade);
			int offsetY = job * 23;
			int rowY = offsetY + 95;
			GameRenderer.drawIcon(250, rowY, job + 21);
			GameRenderer.drawLabel(280, rowY, gain > 0 ? 16777215 : 7368816, ItemTable.jobNames[job]);
			GameRenderer.drawSignedNumber(334, offsetY + 100, party[slot].skillLevels[job], gain > 0 ? 4 : 5, 2, 100);
		}
		// Puts the color back to the 65536 shade, so the 28672 shade of a final unchanged row does
		// not carry over to later drawing.
		GameRenderer.setColorRgb(65536, 65536, 65536);
	}

	/**
	 * Shows how far base max HP, base max MP and baseStats 0 to 4 of the member in slot rose above
	 * baseline, next to its sprite. Each difference is clamped at 0, so a drop shows as 0 in the
	 * same style 5 as no change, while a rise uses style 4. Example: a base max HP of 340 against
	 * a snapshot of 312 shows 28.
	 */
	public static void drawStatCompare(int slot)
	{
		GameRenderer.drawPanel(-2.0F, 84.0F, 424.0F, 208.0F, 301, 0.85F);
		PlayerCharacter[] slots = GameSave.slots;
		BattleUnit unit = slots[slot];
		int width = unit.spriteW;
		int spriteX = width < 176 ? 96 - width / 2 : 8;
		int spriteId = unit.midTexture;
		int height = unit.spriteH;
		GameRenderer.drawSprite(spriteId, spriteX, 287 - height, width, height, 0, 0);
		GameRenderer.drawLabel(218, 93, 16777088, "\u6700\u5927\uff28\uff30");
		int maxHp = slots[slot].baseMaxHp;
		PlayerCharacter base = BattleEngine.baseline;
		int oldMaxHp = base.baseMaxHp;
		int[] baseStats = base.baseStats;
		int diffHp = maxHp - oldMaxHp;
		if(diffHp < 0)
		{
			diffHp = 0;
		}
		GameRenderer.drawSignedNumber(334, 99, diffHp, diffHp > 0 ? 4 : 5, 23, 100);
		GameRenderer.drawLabel(218, 116, 12648384, "\u6700\u5927\uff2d\uff30");
		int diffMp = slots[slot].baseMaxMp - base.baseMaxMp;
		if(diffMp < 0)
		{
			diffMp = 0;
		}
		GameRenderer.drawSignedNumber(334, 122, diffMp, diffMp > 0 ? 4 : 5, 23, 100);
		GameRenderer.drawLabel(218, 144, 16777215, "\u7269\u7406\u653b\u6483");
		int diffAttack = slots[slot].baseStats[0] - baseStats[0];
		if(diffAttack < 0)
		{
			diffAttack = 0;
		}
		GameRenderer.drawSignedNumber(334, 150, diffAttack, diffAttack > 0 ? 4 : 5, 23, 100);
		GameRenderer.drawLabel(218, 167, 16777215, "\u7269\u7406\u9632\u5fa1");
		int diffDefense = slots[slot].baseStats[1] - baseStats[1];
		if(diffDefense < 0)
		{
			diffDefense = 0;
		}
		GameRenderer.drawSignedNumber(334, 173, diffDefense, diffDefense > 0 ? 4 : 5, 23, 100);
		GameRenderer.drawLabel(218, 195, 16777215, "\u77e5\u3000\u529b");
		int diffWisdom = slots[slot].baseStats[2] - baseStats[2];
		if(diffWisdom < 0)
		{
			diffWisdom = 0;
		}
		GameRenderer.drawSignedNumber(334, 201, diffWisdom, diffWisdom > 0 ? 4 : 5, 23, 100);
		GameRenderer.drawLabel(218, 218, 16777215, "\u9b54\u6cd5\u62b5\u6297");
		int diffMagicDefense = slots[slot].baseStats[3] - baseStats[3];
		if(diffMagicDefense < 0)
		{
			diffMagicDefense = 0;
		}
		GameRenderer.drawSignedNumber(334, 224, diffMagicDefense, diffMagicDefense > 0 ? 4 : 5, 23, 100);
		GameRenderer.drawLabel(218, 246, 16777215, "\u7d20\u65e9\u3055");
		int diffSpeed = slots[slot].baseStats[4] - baseStats[4];
		if(diffSpeed < 0)
		{
			diffSpeed = 0;
		}
		GameRenderer.drawSignedNumber(334, 252, diffSpeed, diffSpeed > 0 ? 4 : 5, 23, 100);
	}

	/**
	 * Lists each of the 12 action entries whose itemId differs from baseline. A row shows the old
	 * move name in color 7368816, a > sign, the new name, a LEVEL label with the fixed number 1, a
	 * bar, and the new entry's powerValue with an MP label. Rows are 30 pixels apart from y 133,
	 * and every changed entry gets one, with no cap on the count.
	 */
	public static void drawLevelCompare(int slot)
	{
		GameRenderer.drawPanel(-2.0F, 84.0F, 424.0F, 208.0F, 303, 1.0F);
		PlayerCharacter[] slots = GameSave.slots;
		GameRenderer.drawIcon(20, 99, slots[slot].jobType);
		BattleUnit unit = slots[slot];
		unit.drawName(50, 98, unit.jobType + 7);
		for(int n = 0; n < 3; n++)
		{
			GameRenderer.drawFlatRect(2.0F, n * 60 + 130, 416.0F, 30.0F, 0.5F);
		}
		for(int n = 0; n < 2; n++)
		{
			GameRenderer.drawFlatRect(2.0F, n * 60 + 160, 416.0F, 30.0F, 0.15F);
		}
		int shown = 0;
		for(int n = 0; n < 12; n++)
		{
			short baseMove = BattleEngine.baseline.slots[n].itemId;
			PlayerCharacter[] party = GameSave.slots;
			short currentMove = party[slot].slots[n].itemId;
			if(baseMove != currentMove)
			{
				int offsetY = shown * 30;
				int labelY = offsetY + 133;
				String[] names = MoveDataTable.names;
				GameRenderer.drawLabel(10, labelY, 7368816, names[baseMove]);
				int textY = offsetY + 138;
				GameRenderer.drawText(144, textY, ">", 4, 100, 12);
				GameRenderer.drawLabel(170, labelY, 13696976, names[currentMove]);
				GameRenderer.drawText(290, textY, "LEVEL", 5, 50, 12);
				GameRenderer.drawSignedNumber(334, offsetY + 136, 1, 0, 1, 63);
				GameRenderer.drawFrameQuad(290.0F, offsetY + 148, 54.0F, 6.0F, 0.25F, 0.25F, 0.1F, 0.35F, 0.35F, 0.15F);
				GameRenderer.drawSignedNumber(361, offsetY + 143, party[slot].slots[n].powerValue, 0, 3, 63);
				GameRenderer.drawText(396, offsetY + 145, "MP", 3, 50, 12);
				shown++;
			}
		}
	}

	/**
	 * Lists each action entry that was filled in baseline (itemId above 0) and whose rank now
	 * differs. A row shows the move name, LEVEL with the current rank, a bar and the current
	 * powerValue. The name is taken from the baseline entry's itemId.
	 */
	public static void drawLevelChanges(int slot)
	{
		GameRenderer.drawPanel(-2.0F, 84.0F, 424.0F, 208.0F, 303, 1.0F);
		PlayerCharacter[] slots = GameSave.slots;
		GameRenderer.drawIcon(20, 99, slots[slot].jobType);
		BattleUnit unit = slots[slot];
		unit.drawName(50, 98, unit.jobType + 7);
		for(int n = 0; n < 3; n++)
		{
			GameRenderer.drawFlatRect(2.0F, n * 60 + 130, 416.0F, 30.0F, 0.5F);
		}
		for(int n = 0; n < 2; n++)
		{
			GameRenderer.drawFlatRect(2.0F, n * 60 + 160, 416.0F, 30.0F, 0.15F);
		}
		int shown = 0;
		for(int n = 0; n < 12; n++)
		{
			ActionEntry baseEntry = BattleEngine.baseline.slots[n];
			short moveId = baseEntry.itemId;
			if(moveId > 0)
			{
				byte baseLevel = baseEntry.rank;
				PlayerCharacter[] party = GameSave.slots;
				if(baseLevel != party[slot].slots[n].rank)
				{
					int offsetY = shown * 30;
					GameRenderer.drawLabel(10, offsetY + 133, 13696976, MoveDataTable.names[moveId]);
					GameRenderer.drawText(290, offsetY + 138, "LEVEL", 5, 50, 12);
					GameRenderer.drawSignedNumber(334, offsetY + 136, party[slot].slots[n].rank, 0, 1, 63);
					GameRenderer.drawFrameQuad(290.0F, offsetY + 148, 54.0F, 6.0F, 0.25F, 0.25F, 0.1F, 0.35F, 0.35F, 0.15F);
					GameRenderer.drawSignedNumber(361, offsetY + 143, party[slot].slots[n].powerValue, 0, 3, 63);
					GameRenderer.drawText(396, offsetY + 145, "MP", 3, 50, 12);
					shown++;
				}
			}
		}
	}

	/**
	 * Fills the action rows of every monster for the coming round. After resetTurn on all 16
	 * slots, it makes three passes, step 0 to 2; each pass may fill row step of every monster that
	 * has phase above 0, hp above 0 and is not isReady(). Within a pass the order is: scripted
	 * rows by monster id (step 0 only), dropping skills the monster cannot cast, a weighted random
	 * skill with targets, a chance of command 5 at step 0, the summon and defend rolls, and
	 * finally a plain attack for anything still empty.
	 */
	public static void chooseMonsterActions()
	{
		Monster[] enemies = Game.monsters;
		for(int n = 0; n < 16; n++)
		{
			enemies[n].resetTurn();
		}
		for(int step = 0; step < 3; step++)
		{
			for(int idx = 0; idx < 16; idx++)
			{
				Monster unit = enemies[idx];
				if(unit.phase > 0 && unit.hp > 0 && !unit.isReady())
				{
					Monster caster = enemies[idx];
					// Once per turn, at step 0, a monster with flagBits[6] set and no MP regains 2
					// MP with a 2/3 chance. That is exactly enough to pass the mp < 2 spell filter
					// below.
					if(caster.flagBits[6] != 0 && caster.mp <= 0 && step == 0 && GameUtils.randomBelow(3) < 2)
					{
						enemies[idx].mp = 2;
					}
					Monster mon = enemies[idx];
					byte mode = mon.aiMode;
					// Each action row: [0] command, [1] target mask, [2] skill index, [3] flag
					int[][] actions = mon.actions;
					// The aiMode gate sets how many rows a monster fills this round. Mode 11 fills
					// one row on even turns and two on odd turns, 12 fills two, 13 fills three
					// when turnCount % 3 is 2 and one otherwise, and 14 fills three; any other
					// mode gets only step 0. mode is re-read on every pass, so a script that
					// raises aiMode at step 0 already grants the extra steps in this same round.
					if((mode != 11 || Game.turnCount % 2 != 0 || step < 1) && (mode != 11 || Game.turnCount % 2 != 1 || step < 2)
							&& (mode != 12 || step < 2) && (mode != 13 || Game.turnCount % 3 == 2 || step < 1)
							&& (mode > 10 && mode < 15 || step <= 0))
					{
						byte[] states = mon.states;
						// A states[4] of 1 is consumed here. Row 0 becomes command 5 whatever the
						// step, and aiMode drops to 0, which the gate then limits to step 0 for
						// the rest of the round. The rest of the pass is skipped for this monster.
						if(states[4] == 1)
						{
							states[4] = 0;
							mon.aiMode = 0;
							actions[0][0] = 5;
						}
						else
						{
							if(step == 0)
							{
								// Scripted behaviour of specific monsters
								short unitId = mon.id;
								// Scripts write rows directly as [command, mask, skill index];
								// mask 15 sets bits 0 to 3, and 1 << idx is the monster's own bit.
								// Rows written for steps 1 and 2 stay set even when the gate would
								// not reach those steps, and buildTurnOrder queues every row whose
								// command is above 0. Most HP thresholds also switch aiMode to 12
								// (two rows) or 14 (three rows).
								switch(unitId)
								{
								case 203:
									if(mon.hp < 1200)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									break;
								case 216:
									if(mon.hp < 4000)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									break;
								case 242:
								{
									if(mon.hp < 5000)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
										if(mon.mp >= 2)
										{
											// Below 5000 HP this monster runs a 7-turn cycle.
											// Remainders 0 and 3 mix skills on itself with one on
											// mask 15, and remainder 5 uses skill 4 three times on
											// mask 15. Both cycles need at least 2 MP, the same
											// bound that later clears unaffordable skills.
											int phase = Game.turnCount % 7;
											if(phase == 0)
											{
												int[] first = actions[0];
												int[] second = actions[1];
												int[] third = actions[2];
												first[0] = second[0] = third[0] = 2;
												first[1] = second[1] = 1 << idx;
												third[1] = 15;
												first[2] = 0;
												second[2] = 2;
												third[2] = 5;
											}
											if(phase == 3)
											{
												int[] first = actions[0];
												int[] second = actions[1];
												int[] third = actions[2];
												first[0] = second[0] = third[0] = 2;
												first[1] = second[1] = 1 << idx;
												third[1] = 15;
												first[2] = 1;
												second[2] = 2;
												third[2] = 4;
											}
											if(phase == 5)
											{
												int[] first = actions[0];
												int[] second = actions[1];
												int[] third = actions[2];
												first[0] = second[0] = third[0] = 2;
												first[1] = second[1] = third[1] = 15;
												first[2] = second[2] = third[2] = 4;
											}
										}
									}
									else if(mon.mp >= 2)
									{
										// Above 5000 HP the cycle is 5 turns: remainder 0 uses
										// skills 0, 1 and 2 on itself, and remainder 2 uses skill
										// 4 twice on mask 15.
										int phase = Game.turnCount % 5;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 1 << idx;
											first[2] = 0;
											second[2] = 1;
											third[2] = 2;
										}
										if(phase == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											first[2] = second[2] = 4;
										}
									}
									break;
								}
								case 207:
									// Monster 207 enters aiMode 12 below 720 HP. Above that, every
									// fifth turn (remainder 1) it queues skill 3 on mask 15 and
									// skill 4 on itself.
									if(mon.hp < 720)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									else if(Game.turnCount % 5 == 1)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 3;
										second[2] = 4;
									}
									break;
								case 208:
									if(mon.hp < 1200)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									else if(Game.turnCount % 5 == 0)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 4;
										second[2] = 5;
									}
									// falls through
								case 212:
									// Through the fall-through, monster 208 also switches to
									// aiMode 12 below 3500 HP, not only below 1200; monster 212
									// reaches this test directly.
									if(mon.hp < 3500)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									break;
								case 228:
								{
									int hp = mon.hp;
									// Below 6000 HP, monster 228 follows a 6-turn pattern:
									// remainder 0 casts skill 8 three times on mask 15, and
									// remainder 1 casts skill 9 three times on itself. The break
									// skips the summon test.
									if(hp < 6000)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
										int phase = Game.turnCount % 6;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 15;
											first[2] = second[2] = third[2] = 8;
										}
										if(phase == 1)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 1 << idx;
											first[2] = second[2] = third[2] = 9;
										}
										break;
									}
									// Above 6000 HP, monster 228 summons twice (command 7 in rows
									// 0 and 1) when four things hold: its HP is above half its
									// maximum, at least two copies of summonId fit, it is the only
									// active monster, and randomBelow(2) gives 0. With maxHp
									// 10000, any HP from 6000 up passes the HP test.
									if(hp > mon.maxHp / 2 && countSummonable(mon.summonId) >= 2 && countActiveMonsters() == 1
											&& GameUtils.randomBelow(2) == 0)
									{
										actions[0][0] = 7;
										actions[1][0] = 7;
									}
									break;
								}
								case 229:
								{
									// Monster 229 uses a 6-turn cycle below 6666 HP and breaks
									// before the 7-turn cycle. Above that line, the 7-turn cycle
									// at remainders 1, 4 and 6 applies.
									if(mon.hp < 6666)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
										int phase = Game.turnCount % 6;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											first[2] = 0;
											second[2] = 2;
										}
										if(phase == 1)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											first[2] = second[2] = 9;
										}
										break;
									}
									int phase = Game.turnCount % 7;
									if(phase == 1)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 6;
										second[2] = 7;
									}
									if(phase == 4)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 6;
										second[2] = 8;
									}
									if(phase == 6)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										int[] third = actions[2];
										first[0] = second[0] = third[0] = 2;
										first[1] = second[1] = third[1] = 1 << idx;
										first[2] = second[2] = third[2] = 5;
									}
									break;
								}
								case 213:
									// Monster 213 switches to aiMode 12 once it is the only active
									// monster.
									if(countActiveMonsters() == 1)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									break;
								case 214:
								{
									// Monster 214 below 3200 HP fills three rows every fifth turn
									// (remainder 2). Above that it runs a 6-turn cycle, with
									// self-targeted pairs at remainders 0 and 3 and a mask-15 pair
									// at 5.
									if(mon.hp < 3200)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
										if(Game.turnCount % 5 == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = 15;
											third[1] = 1 << idx;
											first[2] = 10;
											second[2] = 1;
											third[2] = 0;
										}
										break;
									}
									int phase = Game.turnCount % 6;
									if(phase == 0)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 1 << idx;
										first[2] = 6;
										second[2] = 9;
									}
									if(phase == 3)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 1 << idx;
										first[2] = 7;
										second[2] = 8;
									}
									if(phase == 5)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 5;
										second[2] = 1;
									}
									break;
								}
								case 220:
									// Monster 220 changes only aiMode and leaves aiPhase as it
									// was.
									if(mon.hp < 1400)
									{
										mon.aiMode = 12;
									}
									break;
								case 221:
								{
									// Monster 221 behaves in three stages. While other monsters
									// are active, it runs a 4-turn cycle in which remainder 1 uses
									// command 3 in row 0 only. Alone, below 6400 HP, it enters
									// aiMode 12; from 6400 to 14399 HP it runs a 4-turn skill
									// cycle; and above that it uses command 3 every fourth turn.
									if(countActiveMonsters() > 1)
									{
										int phase = Game.turnCount % 4;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 1 << idx;
											first[2] = 7;
											second[2] = 8;
										}
										if(phase == 1)
										{
											actions[0][0] = 3;
										}
										if(phase == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = 15;
											second[1] = 1 << idx;
											first[2] = 10;
											second[2] = 11;
										}
										if(phase == 3)
										{
											int[] first = actions[0];
											first[0] = 2;
											first[1] = 15;
											first[2] = 6;
										}
										break;
									}
									int hp = mon.hp;
									if(hp < 6400)
									{
										mon.aiMode = 12;
										if(Game.turnCount % 6 == 1)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 1;
											first[1] = second[1] = 0;
											// The attack mask is built bit by bit from party slots
											// with id 0 or more and hp above 0, starting from the
											// 0 set just above.
											for(int member = 0; member < 4; member++)
											{
												BattleUnit pc = GameSave.slots[member];
												if(pc.id >= 0 && pc.hp > 0)
												{
													int bit = 1 << member;
													actions[0][1] |= bit;
													actions[1][1] |= bit;
												}
											}
										}
										if(Game.turnCount % 6 == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = 15;
											third[1] = 1 << idx;
											first[2] = 9;
											second[2] = 6;
											third[2] = 8;
										}
										break;
									}
									if(hp < 14400)
									{
										int phase = Game.turnCount % 4;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = 1 << idx;
											second[1] = 15;
											first[2] = 7;
											second[2] = 9;
										}
										if(phase == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = 1 << idx;
											second[1] = 15;
											first[2] = 8;
											second[2] = 1;
										}
										break;
									}
									if(Game.turnCount % 4 == 0)
									{
										actions[0][0] = 3;
									}
									break;
								}
								case 222:
								{
									// Monster 222 scripts only while exactly three monsters are
									// active. On turns with remainder 1 of 4 it alternates pairs
									// by turn / 4: turn 1 uses skills 10 and 9, turn 5 uses 11 and
									// 6, and turn 9 returns to 10 and 9.
									if(countActiveMonsters() == 3)
									{
										int turn = Game.turnCount;
										if(turn % 4 == 1)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											if(turn / 4 % 2 == 0)
											{
												first[2] = 10;
												second[2] = 9;
											}
											else
											{
												first[2] = 11;
												second[2] = 6;
											}
										}
									}
									break;
								}
								case 224:
									if(mon.hp < 3000)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									break;
								case 225:
								case 226:
								{
									int hp = mon.hp;
									if(hp < 4800)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
										int phase = Game.turnCount % 6;
										if(phase == 1)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 15;
											first[2] = 6;
											second[2] = 4;
											third[2] = 5;
										}
										if(phase == 3)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											first[2] = 1;
											second[2] = 2;
										}
										if(phase == 4)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											first[2] = second[2] = 3;
										}
										break;
									}
									// Above 4800 HP, monsters 225 and 226 summon twice under the
									// same conditions as 228, except that they start only from
									// turnCount 2 and need a randomBelow(3) roll other than 1.
									if(hp > mon.maxHp / 2 && countSummonable(mon.summonId) >= 2 && countActiveMonsters() == 1
											&& Game.turnCount >= 2 && GameUtils.randomBelow(3) != 1)
									{
										actions[0][0] = 7;
										actions[1][0] = 7;
									}
									break;
								}
								case 244:
								case 245:
								case 246:
								case 247:
								{
									if(mon.hp < 5000)
									{
										mon.aiMode = 12;
										mon.aiPhase = 4;
									}
									// Unlike most scripts, this 6-turn cycle runs at any HP; only
									// aiMode changes below 5000.
									int phase = Game.turnCount % 6;
									if(phase == 0)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 4;
										second[2] = 5;
									}
									if(phase == 5)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 2;
										second[2] = 0;
									}
									break;
								}
								case 248:
									// Monsters 248 and 253 only switch aiMode to 14 (three rows)
									// below their HP line, with no scripted rows.
									if(mon.hp < 4000)
									{
										mon.aiMode = 14;
									}
									break;
								case 249:
								case 250:
								case 251:
								{
									// Monsters 249 to 251 go to aiMode 14 below 4500 HP and run a
									// 6-turn cycle. Above that line they follow a 7-turn cycle at
									// remainders 2, 5 and 6.
									if(mon.hp < 4500)
									{
										mon.aiMode = 14;
										int phase = Game.turnCount % 6;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = 15;
											third[1] = 1 << idx;
											first[2] = 6;
											second[2] = 8;
											third[2] = 7;
										}
										if(phase == 4)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 15;
											first[2] = second[2] = third[2] = 5;
										}
										break;
									}
									int phase = Game.turnCount % 7;
									if(phase == 2)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 6;
										second[2] = 7;
									}
									if(phase == 5)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 6;
										second[2] = 8;
									}
									if(phase == 6)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = second[2] = 5;
									}
									break;
								}
								case 252:
								{
									// Once monster 252 is in aiMode 14, whether set by this
									// threshold or already held, it follows that mode's 6-turn
									// cycle. Otherwise it uses a different 6-turn cycle at
									// remainders 2 and 5.
									if(mon.hp < 6400 && mode != 14)
									{
										mon.aiMode = 14;
									}
									if(mon.aiMode == 14)
									{
										int phase = Game.turnCount % 6;
										if(phase == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = third[1] = 15;
											second[1] = 1 << idx;
											first[2] = 6;
											second[2] = 9;
											third[2] = 0;
										}
										if(phase == 5)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 1 << idx;
											first[2] = 8;
											second[2] = 9;
											third[2] = 7;
										}
										break;
									}
									int phase = Game.turnCount % 6;
									if(phase == 2)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 2;
										second[2] = 3;
									}
									if(phase == 5)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 6;
										second[2] = 7;
									}
									break;
								}
								case 253:
									if(mon.hp < 6400)
									{
										mon.aiMode = 14;
									}
									break;
								case 254:
								{
									// Monster 254 recomputes aiMode from its HP every round: below
									// 8000 it is 14, below 18000 it is 12, and otherwise 0, so HP
									// regained above a line lowers the mode again. Each mode then
									// has its own cycle, of 8, 5 or 6 turns.
									int hp = mon.hp;
									if(hp < 8000)
									{
										mon.aiMode = 14;
									}
									else if(hp < 18000)
									{
										mon.aiMode = 12;
									}
									else
									{
										mon.aiMode = 0;
									}
									byte newMode = mon.aiMode;
									if(newMode == 14)
									{
										int phase = Game.turnCount % 8;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 15;
											first[2] = 5;
											second[2] = 5;
											third[2] = 7;
										}
										if(phase == 7)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											first[0] = second[0] = third[0] = 2;
											first[1] = second[1] = third[1] = 1 << idx;
											first[2] = 10;
											second[2] = 11;
											third[2] = 9;
										}
										break;
									}
									if(newMode == 12)
									{
										if(Game.turnCount % 5 == 4)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 15;
											first[2] = 5;
											second[2] = 7;
										}
										break;
									}
									int phase = Game.turnCount % 6;
									if(phase == 2)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										int[] third = actions[2];
										first[0] = second[0] = third[0] = 2;
										first[1] = 15;
										second[1] = third[1] = 1 << idx;
										first[2] = 7;
										second[2] = 9;
										third[2] = 8;
									}
									if(phase == 5)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										int[] third = actions[2];
										first[0] = second[0] = third[0] = 2;
										first[1] = 15;
										second[1] = third[1] = 1 << idx;
										first[2] = 7;
										second[2] = 10;
										third[2] = 8;
									}
									break;
								}
								case 258:
									// Below 6000 HP, aiMode 12 gives monster 258 two rows; above
									// that line, aiMode is set to 0 every round.
									if(mon.hp < 6000)
									{
										mon.aiMode = 12;
										break;
									}
									mon.aiMode = 0;
									break;
								case 259:
								{
									// Monster 259 mirrors 221. With company it runs a 3-turn cycle
									// whose remainder 1 is command 3. Alone, its aiMode is 14
									// below 12000 HP, 12 below 40000 and 0 above that, each with
									// its own cycle.
									if(countActiveMonsters() > 1)
									{
										int phase = Game.turnCount % 3;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = 15;
											second[1] = 1 << idx;
											first[2] = 9;
											second[2] = 10;
										}
										if(phase == 1)
										{
											actions[0][0] = 3;
										}
										if(phase == 2)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = second[1] = 1 << idx;
											first[2] = 11;
											second[2] = 10;
										}
										break;
									}
									int hp = mon.hp;
									if(hp < 12000)
									{
										mon.aiMode = 14;
									}
									else if(hp < 40000)
									{
										mon.aiMode = 12;
									}
									else
									{
										mon.aiMode = 0;
									}
									byte newMode = mon.aiMode;
									if(newMode == 14)
									{
										if(Game.turnCount % 7 == 5)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											int[] third = actions[2];
											// Here command 1 takes the fixed mask 15 in all three
											// rows, rather than a mask built from living members.
											first[0] = second[0] = third[0] = 1;
											first[1] = second[1] = third[1] = 15;
										}
										break;
									}
									if(newMode == 12)
									{
										int phase = Game.turnCount % 6;
										if(phase == 0)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 1;
											first[1] = second[1] = 15;
										}
										if(phase == 1)
										{
											int[] first = actions[0];
											int[] second = actions[1];
											first[0] = second[0] = 2;
											first[1] = 15;
											second[1] = 1 << idx;
											first[2] = 6;
											second[2] = 10;
										}
										break;
									}
									int phase = Game.turnCount % 5;
									if(phase == 0)
									{
										int[] first = actions[0];
										first[0] = 2;
										first[1] = 15;
										first[2] = 9;
									}
									if(phase == 4)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = 15;
										second[1] = 1 << idx;
										first[2] = 6;
										second[2] = 10;
									}
									break;
								}
								case 260:
								{
									// Monster 260 sets aiMode 12 below 6000 HP and breaks. Above
									// that it sets aiMode 0 and runs a 6-turn cycle at remainders
									// 1 and 2.
									if(mon.hp < 6000)
									{
										mon.aiMode = 12;
										break;
									}
									mon.aiMode = 0;
									int phase = Game.turnCount % 6;
									if(phase == 1)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 7;
										second[2] = 8;
									}
									if(phase == 2)
									{
										int[] first = actions[0];
										int[] second = actions[1];
										first[0] = second[0] = 2;
										first[1] = second[1] = 15;
										first[2] = 0;
										second[2] = 5;
									}
									break;
								}
								default:
									break;
								}
							}
							// A monster with fewer than 2 MP cannot keep a skill (command 2) in
							// the row for this step, scripted or not. The row is emptied so that
							// the random choice below can refill it.
							BattleUnit self = enemies[idx];
							if(self.mp < 2)
							{
								int[] current = self.actions[step];
								if(current[0] == 2)
								{
									current[2] = 0;
									current[1] = 0;
									current[0] = 0;
								}
							}
							// Silence empties a skill row the same way, whatever the MP.
							if(self.isSilenced())
							{
								int[] current = enemies[idx].actions[step];
								if(current[0] == 2)
								{
									current[2] = 0;
									current[1] = 0;
									current[0] = 0;
								}
							}
							if(enemies[idx].actions[step][0] == 0)
							{
								// Weighted random pick of one of the monster's skills
								int roll = GameUtils.randomBelow(32);
								// The roll normally comes from randomBelow(32). On map 175 while
								// Game.bossFlag is 0, it comes from randomBelow(moveWeightTotal)
								// instead when that total is above 1. Each slot's count is a
								// weight: with counts 10, 12 and 10, a roll of 15 passes the first
								// 10, stops at a running sum of 22 and picks slot 1. A roll at or
								// above the sum of all counts yields -1, meaning no skill.
								if(GameSave.mapId == 175 && Game.bossFlag == 0)
								{
									int weightTotal = enemies[idx].moveWeightTotal;
									if(weightTotal > 1)
									{
										roll = GameUtils.randomBelow(weightTotal);
									}
								}
								int skillIndex = 0;
								int weightSum = 0;
								int reviveSlot = -1;
								while(true)
								{
									Monster owner = enemies[idx];
									if(skillIndex >= owner.slotCount)
									{
										skillIndex = -1;
										break;
									}
									weightSum += owner.slots[skillIndex].count;
									if(weightSum > roll)
									{
										break;
									}
									skillIndex++;
								}
								// A skill index already chosen in an earlier row this round is not
								// picked again; the row then falls through to the later rules.
								for(int prev = 0; prev < step; prev++)
								{
									int[] earlier = enemies[idx].actions[prev];
									if(earlier[0] == 2 && earlier[2] == skillIndex)
									{
										skillIndex = -1;
										break;
									}
								}
								if(skillIndex >= 0 && !enemies[idx].isSilenced())
								{
									BattleUnit owner = enemies[idx];
									if(owner.mp > 0)
									{
										short moveId = owner.slots[skillIndex].itemId;
										// Moves 12 and 13 are used only when a fallen monster
										// (unitId 12+, phase 0, hp at or below 0) exists, and
										// they are aimed at the first such slot.
										if(moveId == 12 || moveId == 13)
										{
											for(int n = 0; n < 16; n++)
											{
												Monster other = enemies[n];
												if(other.id >= 12 && other.phase == 0 && other.hp <= 0)
												{
													reviveSlot = n;
													break;
												}
											}
											// When no such slot exists, the row stays empty here,
											// and the block below then targets the move from its
											// move data like any other skill.
											if(reviveSlot >= 0)
											{
												int[] current = enemies[idx].actions[step];
												current[0] = 2;
												current[2] = skillIndex;
												current[1] = 1 << reviveSlot;
												current[3] = 0;
											}
										}
									}
								}
								if(skillIndex >= 0)
								{
									BattleUnit owner = enemies[idx];
									// A chosen skill also needs MP above 0 and no silence.
									// moveData[3] is the target count: 0 means the monster itself,
									// 1 one target, and any other value all. moveData[1] is the
									// side: 0 aims at monsters, 1 aims at monsters unless bit 0x10
									// of moveData[0] is set, and other values aim at party
									// members.
									if(owner.actions[step][0] == 0 && !owner.isSilenced())
									{
										if(owner.mp > 0)
										{
											int[] current = owner.actions[step];
											current[0] = 2;
											current[2] = skillIndex;
											current[1] = 0;
											ActionEntry entry = owner.slots[skillIndex];
											int[] moveData = MoveDataTable.moveData[entry.itemId];
											int targetCount = moveData[3];
											if(targetCount == 0)
											{
												current[1] = 1 << idx;
											}
											else
											{
												int side = moveData[1];
												if(side == 0)
												{
													if(targetCount == 1)
													{
														// A single target on side 0 prefers a monster on the
														// field below max HP, trying up to 128 random slots.
														// It then falls back to the first monster on the
														// field, even an unhurt one.
														for(int tries = 0; tries < 128; tries++)
														{
															int pick = GameUtils.randomBelow(16);
															Monster target = enemies[pick];
															if(target.phase > 0 && target.hp < target.maxHp)
															{
																enemies[idx].actions[step][1] = 1 << pick;
																break;
															}
														}
														if(enemies[idx].actions[step][1] == 0)
														{
															for(int n = 0; n < 16; n++)
															{
																if(enemies[n].phase > 0)
																{
																	enemies[idx].actions[step][1] = 1 << n;
																	break;
																}
															}
														}
													}
													else
													{
														for(int n = 0; n < 16; n++)
														{
															Monster target = enemies[n];
															if(target.phase > 0 && target.hp > 0)
															{
																enemies[idx].actions[step][1] |= 1 << n;
															}
														}
													}
												}
												else if(side == 1)
												{
													if((moveData[0] & 0x10) == 0)
													{
														if(targetCount == 1)
														{
															// A side 1 single target is any monster slot with hp
															// above 0, found by up to 128 random tries and then
															// by taking the first such slot; phase is not
															// checked here.
															for(int tries = 0; tries < 128; tries++)
															{
																int pick = GameUtils.randomBelow(16);
																if(enemies[pick].hp > 0)
																{
																	enemies[idx].actions[step][1] = 1 << pick;
																	break;
																}
															}
															if(enemies[idx].actions[step][1] == 0)
															{
																for(int n = 0; n < 16; n++)
																{
																	if(enemies[n].hp > 0)
																	{
																		enemies[idx].actions[step][1] = 1 << n;
																		break;
																	}
																}
															}
														}
														else
														{
															for(int n = 0; n < 16; n++)
															{
																if(enemies[n].hp > 0)
																{
																	enemies[idx].actions[step][1] |= 1 << n;
																}
															}
														}
													}
													else if(targetCount == 1)
													{
														int pick;
														BattleUnit member;
														// Party targets repeat the roll until it lands on a
														// present member with hp above 0.
														do
														{
															pick = GameUtils.randomBelow(4);
															member = GameSave.slots[pick];
														}
														while(member.id < 0 || member.hp <= 0);
														enemies[idx].actions[step][1] = 1 << pick;
													}
													else
													{
														for(int n = 0; n < 4; n++)
														{
															BattleUnit member = GameSave.slots[n];
															if(member.id >= 0 && member.hp > 0)
															{
																enemies[idx].actions[step][1] |= 1 << n;
															}
														}
													}
												}
												else if(targetCount == 1)
												{
													int pick;
													BattleUnit member;
													do
													{
														pick = GameUtils.randomBelow(4);
														member = GameSave.slots[pick];
													}
													while(member.id < 0 || member.hp <= 0);
													enemies[idx].actions[step][1] = 1 << pick;
												}
												else
												{
													for(int n = 0; n < 4; n++)
													{
														BattleUnit member = GameSave.slots[n];
														if(member.id >= 0 && member.hp > 0)
														{
															enemies[idx].actions[step][1] |= 1 << n;
														}
													}
												}
											}
										}
									}
								}
							}
							BattleUnit fleeing = enemies[idx];
							// The command 5 roll applies only at step 0, only while Game.bossFlag
							// is 0, and only to a row that is still empty. With a roll from
							// randomBelow(200), fleeRate 4 needs above 63 and fleeRate 3 above 87.
							// Rate 2 and any other positive rate scale with the leader's level
							// minus the monster's: gaps above 20, 14 and 6 need above 150, 165 and
							// 172 for rate 2, or 180, 185 and 190 otherwise, and smaller gaps need
							// 178 or 195. Example: a level 40 leader against level 22 is gap 18,
							// so rate 2 needs above 165.
							if(fleeing.actions[step][0] == 0 && Game.bossFlag == 0 && step == 0)
							{
								byte fleeRate = fleeing.fleeRate;
								if(fleeRate > 0)
								{
									int roll = GameUtils.randomBelow(200);
									if(fleeRate == 4)
									{
										if(roll > 63)
										{
											enemies[idx].actions[step][0] = 5;
										}
									}
									else if(fleeRate == 3)
									{
										if(roll > 87)
										{
											enemies[idx].actions[step][0] = 5;
										}
									}
									else if(fleeRate == 2)
									{
										short leaderLevel = GameSave.slots[0].level;
										BattleUnit owner = enemies[idx];
										short ownLevel = owner.level;
										int[][] ownActions = owner.actions;
										int gap = leaderLevel - ownLevel;
										if(gap > 20)
										{
											if(roll > 150)
											{
												ownActions[step][0] = 5;
											}
										}
										else if(gap > 14)
										{
											if(roll > 165)
											{
												ownActions[step][0] = 5;
											}
										}
										else if(gap > 6)
										{
											if(roll > 172)
											{
												ownActions[step][0] = 5;
											}
										}
										else if(roll > 178)
										{
											ownActions[step][0] = 5;
										}
									}
									else
									{
										short leaderLevel = GameSave.slots[0].level;
										BattleUnit owner = enemies[idx];
										short ownLevel = owner.level;
										int[][] ownActions = owner.actions;
										int gap = leaderLevel - ownLevel;
										if(gap > 20)
										{
											if(roll > 180)
											{
												ownActions[step][0] = 5;
											}
										}
										else if(gap > 14)
										{
											if(roll > 185)
											{
												ownActions[step][0] = 5;
											}
										}
										else if(gap > 6)
										{
											if(roll > 190)
											{
												ownActions[step][0] = 5;
											}
										}
										else if(roll > 195)
										{
											ownActions[step][0] = 5;
										}
									}
								}
								// On the first round (turnCount 0), the step 0 row is emptied
								// again when randomBelow(4) returns above 1. This cancels a
								// command 5 just set, and the summon, defend or attack rules below
								// decide instead.
								if(Game.turnCount == 0 && GameUtils.randomBelow(4) > 1)
								{
									enemies[idx].actions[step][0] = 0;
								}
							}
							if(enemies[idx].actions[step][0] == 0)
							{
								// Summon chances by aiMode: 1 gives 30%, 10 gives 79%, 15 gives 6%
								// and 16 gives 12%, each only if canSummon allows it. Modes 2, 3
								// and 4 defend with command 3 at step 0 with 5%, 19% or 35%.
								int roll = GameUtils.randomBelow(100);
								if(roll > 69 && enemies[idx].aiMode == 1 && canSummon(enemies[idx].summonId))
								{
									enemies[idx].actions[step][0] = 7;
								}
								else if(roll > 20 && enemies[idx].aiMode == 10 && canSummon(enemies[idx].summonId))
								{
									enemies[idx].actions[step][0] = 7;
								}
								else if(roll > 93 && enemies[idx].aiMode == 15 && canSummon(enemies[idx].summonId))
								{
									enemies[idx].actions[step][0] = 7;
								}
								else if(roll > 87 && enemies[idx].aiMode == 16 && canSummon(enemies[idx].summonId))
								{
									enemies[idx].actions[step][0] = 7;
								}
								else if(roll > 94 && enemies[idx].aiMode == 2 && step == 0)
								{
									enemies[idx].actions[step][0] = 3;
								}
								else if(roll > 80 && enemies[idx].aiMode == 3 && step == 0)
								{
									enemies[idx].actions[step][0] = 3;
								}
								else if(roll > 64 && enemies[idx].aiMode == 4 && step == 0)
								{
									enemies[idx].actions[step][0] = 3;
								}
								BattleUnit owner = enemies[idx];
								int[] current = owner.actions[step];
								// Anything still idle becomes a plain attack, command 1. Monsters
								// with columnIndex hit every living member; the rest pick one
								// member weighted by row.
								if(current[0] == 0)
								{
									current[0] = 1;
									current[3] = 0;
									if(owner.columnIndex != 0)
									{
										current[1] = 0;
										for(int n = 0; n < 4; n++)
										{
											BattleUnit member = GameSave.slots[n];
											if(member.id >= 0 && member.hp > 0)
											{
												enemies[idx].actions[step][1] |= 1 << n;
											}
										}
									}
									else
									{
										current[1] = pickRandomTargetFlag();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Removes a unit from the rest of the round: every actionQueue entry equal to unitIndex is
	 * taken out, the unit's turn is reset, and states[0] and states[2] are cleared. Indices 0 to 3
	 * are party slots, and any other index is treated as the monster at unitIndex - 10.
	 */
	public static void clearActions(int unitIndex)
	{
		// From the back, so that an entry shifted left has been looked at already.
		for(int n = 39; n >= 0; n--)
		{
			int[] queue = BattleEngine.actionQueue;
			if(queue[n] == unitIndex)
			{
				// Shifting left leaves queue[39] as it was; while the queue holds fewer than 40
				// entries, that tail is -1, so the terminator stays in place. Example: [3, 12, 3,
				// -1] with unitIndex 3 becomes [12, -1, ...].
				for(int k = n; k < 39; k++)
				{
					queue[k] = queue[k + 1];
				}
			}
		}
		if(unitIndex <= 3)
		{
			PlayerCharacter[] slots = GameSave.slots;
			slots[unitIndex].resetTurn();
			byte[] states = slots[unitIndex].states;
			states[2] = 0;
			states[0] = 0;
			return;
		}
		Monster[] enemies = Game.monsters;
		int enemyIndex = unitIndex - 10;
		enemies[enemyIndex].resetTurn();
		byte[] states = enemies[enemyIndex].states;
		states[2] = 0;
		states[0] = 0;
	}

	/**
	 * Moves the round on to the next action that can run. Each pass first discards the finished
	 * row 0 of the previous actor, then pops actionQueue[0] into currentActor and copies that
	 * unit's row 0 into currentAction. An entry is passed over, and the loop tries the next one,
	 * when it names an absent, fallen or isReady() party member, or an empty, fallen or isReady()
	 * monster, or when its command is 0 or less. Popping -1 calls Game.endRound and returns.
	 */
	public static void advanceQueue()
	{
		Monster[] enemies = Game.monsters;
		while(true)
		{
			if(BattleEngine.currentActor >= 0)
			{
				// Drop the finished action row of the previous actor
				for(int row = 0; row < 3; row++)
				{
					// Rows 1 to 3 move up to rows 0 to 2 and row 3 is zeroed below, so the actor's
					// next queue entry finds its next row in row 0. A skipped entry also goes
					// through this step on the following pass, so it uses up that actor's row as
					// well.
					if(BattleEngine.currentActor <= 3)
					{
						for(int col = 0; col < 8; col++)
						{
							int[][] actions = GameSave.slots[BattleEngine.currentActor].actions;
							actions[row][col] = actions[row + 1][col];
						}
					}
					else
					{
						for(int col = 0; col < 8; col++)
						{
							int actor = BattleEngine.currentActor;
							enemies[actor - 10].actions[row][col] = enemies[actor - 10].actions[row + 1][col];
						}
					}
				}
				if(BattleEngine.currentActor <= 3)
				{
					for(int col = 0; col < 8; col++)
					{
						GameSave.slots[BattleEngine.currentActor].actions[3][col] = 0;
					}
				}
				else
				{
					for(int col = 0; col < 8; col++)
					{
						enemies[BattleEngine.currentActor - 10].actions[3][col] = 0;
					}
				}
			}
			int[] action = BattleEngine.currentAction;
			for(int col = 0; col < 8; col++)
			{
				action[col] = 0;
			}
			int[] queue = BattleEngine.actionQueue;
			int next = queue[0];
			BattleEngine.currentActor = next;
			// currentActor stays -1 after the terminator, so the next call skips the row discard.
			if(next == -1)
			{
				Game.endRound();
				return;
			}
			if(next <= 3)
			{
				for(int col = 0; col < 8; col++)
				{
					action[col] = GameSave.slots[BattleEngine.currentActor].actions[0][col];
				}
			}
			else
			{
				for(int col = 0; col < 8; col++)
				{
					action[col] = enemies[BattleEngine.currentActor - 10].actions[0][col];
				}
			}
			// The queue shifts left one place, and queue[39] keeps its old value.
			for(int n = 0; n < 39; n++)
			{
				queue[n] = queue[n + 1];
			}
			int actor = BattleEngine.currentActor;
			if(actor <= 3)
			{
				BattleUnit pc = GameSave.slots[BattleEngine.currentActor];
				if(pc.id < 0 || pc.hp <= 0 || pc.isReady() || action[0] <= 0)
				{
					continue;
				}
			}
			else
			{
				if(enemies[actor - 10].id <= 0 || enemies[actor - 10].hp <= 0)
				{
					continue;
				}
				actor -= 10;
				if(enemies[actor].isReady() || action[0] <= 0)
				{
					continue;
				}
			}
			return;
		}
	}

	/**
	 * Builds actionQueue for a round from the units whose row 0 holds a command above 0. Each
	 * party member and monster gets a speed from stats[4] plus a random part, and actors are
	 * sorted fastest first. Each actor then gets one queue entry per row 0 to 3 that holds a
	 * command, placed back to back. Party members are numbered 0 to 3 and monsters n + 10.
	 */
	public static void buildTurnOrder()
	{
		Monster[] enemies = Game.monsters;
		int[] speeds = new int[24];
		int[] order = new int[24];
		BattleEngine.currentActor = -9;
		int[] queue = BattleEngine.actionQueue;
		// The queue is reset to all -1, so advanceQueue meets -1 right after the last entry.
		for(int n = 0; n < 40; n++)
		{
			queue[n] = -1;
		}
		for(int n = 0; n < 24; n++)
		{
			speeds[n] = 0;
			order[n] = -1;
		}
		int count = 0;
		for(int slot = 0; slot < 4; slot++)
		{
			PlayerCharacter[] slots = GameSave.slots;
			PlayerCharacter pc = slots[slot];
			int command = pc.actions[0][0];
			if(command > 0)
			{
				if(command == 1)
				{
					// A party attack (command 1) may repeat. findSlotByItem(129) above 0 gives the
					// chance: a roll from randomBelow(turnCount * 5 + 100) under extra * 2 + 3, so
					// extra 2 on turn 0 needs a roll under 7 from randomBelow(100). Row 1 then
					// gets command 1 and row 0's target mask, replacing what those columns held.
					int extra = pc.findSlotByItem(129);
					if(extra > 0 && GameUtils.randomBelow(Game.turnCount * 5 + 100) < extra * 2 + 3)
					{
						int[][] actions = slots[slot].actions;
						int[] second = actions[1];
						second[0] = 1;
						second[1] = actions[0][1];
					}
				}
				order[count] = slot;
				PlayerCharacter member = slots[slot];
				byte row = member.rowIndex;
				int[] stats = member.stats;
				// Row 0 adds a roll below speed / 6 and row 1 a roll below speed / 8. Other rows
				// take MathUtil.clampInt(speed, 16, speed) with no random part. Example: speed 60
				// in row 0 adds a roll below 10.
				if(row == 0)
				{
					int speed = stats[4];
					speeds[count] = GameUtils.randomBelow(speed / 6) + speed;
				}
				else if(row == 1)
				{
					int speed = stats[4];
					speeds[count] = GameUtils.randomBelow(speed / 8) + speed;
				}
				else
				{
					int speed = stats[4];
					speeds[count] = MathUtil.clampInt(speed, 16, speed);
				}
				BattleUnit unit = slots[slot];
				// weaponType 2 subtracts a roll below stats[4] / 14 from the rolled speed.
				if(unit.weaponType == 2)
				{
					speeds[count] -= GameUtils.randomBelow(unit.stats[4] / 14);
				}
				count++;
			}
		}
		for(int n = 0; n < 16; n++)
		{
			BattleUnit unit = enemies[n];
			if(unit.actions[0][0] > 0)
			{
				order[count] = n + 10;
				int speed = unit.stats[4];
				// Monsters add a roll below speed / 7 to their stats[4].
				speeds[count] = GameUtils.randomBelow(speed / 7) + speed;
				count++;
			}
		}
		// Exchange sort by speed, highest first; order is swapped together with speeds, so each
		// actor keeps its own speed.
		for(int n = 0; n < count - 1; n++)
		{
			for(int k = n + 1; k < count; k++)
			{
				if(speeds[n] < speeds[k])
				{
					int swap = order[n];
					order[n] = order[k];
					order[k] = swap;
					swap = speeds[n];
					speeds[n] = speeds[k];
					speeds[k] = swap;
				}
			}
		}
		int pos = 0;
		// An actor's rows follow each other directly: a monster in slot 2 with commands in rows 0
		// and 1 adds two entries of 12 in a row before the next actor.
		for(int n = 0; n < count; n++)
		{
			for(int row = 0; row < 4; row++)
			{
				int actor = order[n];
				if(actor >= 10)
				{
					if(enemies[actor - 10].actions[row][0] <= 0)
					{
						continue;
					}
					queue[pos] = actor;
				}
				else
				{
					if(actor < 0 || GameSave.slots[actor].actions[row][0] <= 0)
					{
						continue;
					}
					queue[pos] = actor;
				}
				pos++;
			}
		}
	}

	/**
	 * Puts a command 6 action for unitIndex at the head of the queue, with value as its target
	 * mask. The queue moves right one place and loses queue[39]. The unit's rows 0 to 2 move down
	 * to rows 1 to 3, losing the old row 3, and row 0 becomes [6, value, 0, 0] while its columns 4
	 * to 7 keep their old values. Copying from row 2 downward moves each row before it can be
	 * overwritten.
	 */
	public static void pushActionFront(int unitIndex, int value)
	{
		Monster[] enemies = Game.monsters;
		int[] queue = BattleEngine.actionQueue;
		for(int n = 38; n >= 0; n--)
		{
			queue[n + 1] = queue[n];
		}
		queue[0] = unitIndex;
		if(unitIndex <= 3)
		{
			for(int row = 2; row >= 0; row--)
			{
				for(int col = 0; col < 8; col++)
				{
					int[][] actions = GameSave.slots[unitIndex].actions;
					actions[row + 1][col] = actions[row][col];
				}
			}
			int[] first = GameSave.slots[unitIndex].actions[0];
			first[0] = 6;
			first[1] = value;
			first[2] = 0;
			first[3] = 0;
			return;
		}
		for(int row = 2; row >= 0; row--)
		{
			for(int col = 0; col < 8; col++)
			{
				int[][] actions = enemies[unitIndex - 10].actions;
				actions[row + 1][col] = actions[row][col];
			}
		}
		int[] first = enemies[unitIndex - 10].actions[0];
		first[0] = 6;
		first[1] = value;
		first[2] = 0;
		first[3] = 0;
	}

	/**
	 * Counts monster slots with id above 0, phase above 0 and hp above 0; the scripts use it to
	 * tell whether a monster is alone or how many remain.
	 */
	public static int countActiveMonsters()
	{
		int count = 0;
		for(int n = 0; n < 16; n++)
		{
			Monster mon = Game.monsters[n];
			if(mon.hp > 0 && mon.phase > 0 && mon.id > 0)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Empties all 20 log rows, resets the count and the slide state, and sets
	 * GameSave.refreshPending.
	 */
	public static void resetActionLog()
	{
		for(int n = 0; n < 20; n++)
		{
			for(int k = 0; k < 4; k++)
			{
				BattleEngine.actionLog[n][k] = 0;
			}
		}
		BattleEngine.logCount = 0;
		BattleEngine.logState = 0;
		GameSave.refreshPending = true;
	}

	/**
	 * Appends one message row at logCount. kind picks the message drawn by drawActionMessages.
	 * Usually side 0 makes index a party slot and any other side makes it a monster slot, though
	 * some kinds read side itself as the unit index.
	 */
	public static void addActionLog(int kind, int side, int index, int value)
	{
		int count = BattleEngine.logCount;
		int[] entry = BattleEngine.actionLog[count];
		entry[0] = kind;
		entry[1] = side;
		entry[2] = index;
		entry[3] = value;
		BattleEngine.logCount = count + 1;
	}

	/**
	 * Draws the first rows of the message log from y 10, 23 pixels apart, and scrolls when a
	 * fourth row is waiting. For kinds that name a unit, side 0 reads GameSave.slots[index] and
	 * any other side reads Game.monsters[index]. The width returned by drawName places the
	 * following text 20 or 22 pixels after the name.
	 */
	public static void drawActionMessages()
	{
		String[] texts = GameData.strings;
		Monster[] enemies = Game.monsters;
		int count = BattleEngine.logCount;
		int[][] log = BattleEngine.actionLog;
		// With four or more rows and no slide running, the oldest row is dropped by shifting rows
		// 1 to 15 up one place. The count then drops by one and a 160 ms slide begins. Rows 16 to
		// 19 are not shifted.
		if(count >= 4 && BattleEngine.logState == 0)
		{
			for(int n = 0; n < 15; n++)
			{
				for(int k = 0; k < 4; k++)
				{
					log[n][k] = log[n + 1][k];
				}
			}
			BattleEngine.logCount--;
			BattleEngine.logState = 1;
			BattleEngine.logSlideStart = System.currentTimeMillis();
		}
		int state = BattleEngine.logState;
		int rowY = 10;
		int rows;
		if(state == 1)
		{
			// During the slide only two rows are drawn, starting at (160 - elapsed) * 23 / 160 +
			// 10: 33 at the start, 21 after 80 ms and 10 at the end. At the end logState returns
			// to 0 and three rows are drawn again.
			int elapsed = (int)(System.currentTimeMillis() - BattleEngine.logSlideStart);
			if(elapsed > 160)
			{
				elapsed = 160;
			}
			int slideY = (160 - elapsed) * 23 / 160 + 10;
			if(elapsed < 160)
			{
				rows = 2;
				rowY = slideY;
			}
			else
			{
				BattleEngine.logState = 0;
				rows = 3;
			}
		}
		else
		{
			rows = 3;
		}
		for(int row = 0; row < rows; row++)
		{
			int[] entry = log[row];
			int side = entry[1];
			int index = entry[2];
			int value = entry[3];
			// Unknown kinds, including 0, draw nothing but still advance rowY.
			switch(entry[0])
			{
			case 1:
				// Kind 1 chooses between two endings by whether value is 0.
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						value == 0 ? "\u306e\u653b\u6483" : "\u306e\u53cd\u6483\uff01");
				break;
			case 2:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 22;
				// Damage-style rows print the absolute value of value, then place the closing text
				// 8 pixels after the number's drawn width.
				int amount = Math.abs(value);
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306b");
				int numberX = x + 28;
				GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(amount, ""), 1, 100, 12) + 8, rowY, 16777215,
						"\u306e\u30c0\u30e1\u30fc\u30b8\uff01");
				break;
			}
			case 3:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						side == 1 ? "\u3092\u5012\u3057\u305f\uff01" : "\u306f\u529b\u5c3d\u304d\u305f\u2026");
				break;
			}
			case 4:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						"\u306f\u8eab\u3092\u5b88\u3063\u3066\u3044\u308b\u2026");
				break;
			}
			case 5:
				// Kinds 5, 6, 12 to 14, 28, 29, 33, 40 and 43 draw a fixed message at x 14 with no
				// unit name.
				GameRenderer.drawLabel(14, rowY, 16777215,
						"\uff2d\uff29\uff33\uff33\uff01\u30c0\u30e1\u30fc\u30b8\u3092\u4e0e\u3048\u3089\u308c\u306a\u3044\uff01");
				break;
			case 6:
				GameRenderer.drawLabel(14, rowY, 16777215,
						"\u3057\u304b\u3057\u4f55\u3082\u8d77\u3053\u3089\u306a\u304b\u3063\u305f\u2026");
				break;
			case 7:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 20;
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306f");
				x += 24;
				// For kind 7, value is an action slot of the acting unit, and the move's name is
				// looked up through that slot's itemId.
				short moveId = (side == 0 ? GameSave.slots[index].slots[value] : enemies[index].slots[value]).itemId;
				String[] names = MoveDataTable.names;
				GameRenderer.drawLabelScaled(x, rowY, names[moveId], 10551200, 1073168);
				GameRenderer.drawLabel(GameSave.measureText(names[moveId]) + 6 + x, rowY, 16777215, "\u3092\u5531\u3048\u305f\uff01");
				break;
			}
			case 8:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 20;
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306f");
				x += 24;
				String[] itemNames = ItemTable.itemNames;
				GameRenderer.drawLabelScaled(x, rowY, itemNames[value], 11599792, 144);
				// For kind 8, value is an item id, and bit 0 of itemRows[value][5] picks which of
				// two endings follows the name.
				GameRenderer.drawLabel(GameSave.measureText(itemNames[value]) + 6 + x, rowY, 16777215,
						(ItemTable.itemRows[value][5] & 1) != 0 ? "\u3092\u6295\u3052\u3064\u3051\u305f\uff01"
						: "\u3092\u4f7f\u3063\u305f");
				break;
			}
			case 9:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 22;
				int amount = Math.abs(value);
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306b");
				int numberX = x + 28;
				GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(amount, ""), 1, 100, 12) + 8, rowY, 16777215,
						"\u306e\uff78\uff98\uff83\uff68\uff76\uff99\uff8b\uff6f\uff84\uff01");
				break;
			}
			case 10:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215, "\u306f\u653b\u6483\u3092\u9632\u3044\u3060\uff01");
				break;
			}
			case 11:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 20;
				// A value of 9000 or more replaces the number with a fixed message; smaller values
				// are printed in style 4.
				if(value < 9000)
				{
					GameRenderer.drawLabel(x, rowY, 16777215, "\u306e\uff28\uff30\u304c");
					int numberX = x + 96;
					GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(value, ""), 4, 100, 12) + 8, rowY, 16777215,
							"\uff8e\uff9f\uff72\uff9d\uff84\u56de\u5fa9\uff01");
					break;
				}
				GameRenderer.drawLabel(x, rowY, 16777215,
						"\u306e\uff28\uff30\u304c\u5b8c\u5168\u306b\u56de\u5fa9\u3057\u305f\uff01");
				break;
			}
			case 12:
				GameRenderer.drawLabel(14, rowY, 16744576,
						"\u3057\u304b\u3057\u9b54\u6cd5\u306f\u5c01\u3058\u3089\u308c\u3066\u3044\u308b\uff01");
				break;
			case 13:
				GameRenderer.drawLabel(14, rowY, 16744576, "\u3057\u304b\u3057\uff2d\uff30\u304c\u8db3\u308a\u306a\u3044\uff01");
				break;
			case 14:
				GameRenderer.drawLabel(14, rowY, 16744576,
						"\u3057\u304b\u3057\u4f55\u3082\u8d77\u3053\u3089\u306a\u304b\u3063\u305f\uff65\uff65\uff65");
				break;
			case 15:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 20;
				if(value < 9000)
				{
					GameRenderer.drawLabel(x, rowY, 16777215, "\u306e\uff2d\uff30\u304c");
					int numberX = x + 96;
					GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(value, ""), 4, 100, 12) + 8, rowY, 16777215,
							"\uff8e\uff9f\uff72\uff9d\uff84\u56de\u5fa9\uff01");
					break;
				}
				GameRenderer.drawLabel(x, rowY, 16777215,
						"\u306e\uff2d\uff30\u304c\u5b8c\u5168\u306b\u56de\u5fa9\u3057\u305f\uff01");
				break;
			}
			case 16:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215, "\u304c\u5fa9\u6d3b\u3057\u305f\uff01");
				break;
			}
			case 17:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u565b\u307f\u4ed8\u3044\u305f\uff01");
				break;
			case 18:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u611f\u96fb\u3057\u305f\uff01");
				break;
			case 19:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u731b\u6bd2\u306b\u5192\u3055\u308c\u305f\uff01");
				break;
			case 20:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u546a\u308f\u308c\u305f\uff01");
				break;
			case 21:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u731b\u6bd2\u304c\u6cbb\u7652\u3057\u305f\uff01");
				break;
			case 22:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u546a\u7e1b\u304c\u89e3\u3051\u305f\uff01");
				break;
			case 23:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u72b6\u614b\u7570\u5e38\u304c\u5168\u3066\u6cbb\u7652\u3057\u305f\uff01");
				break;
			case 24:
			{
				// Kind 24 uses side as a party slot index and index + 70 as a GameData.strings
				// index. A value of 1 selects one ending and any other value the other.
				int nameWidth = GameSave.slots[side].drawName(14, rowY, 11);
				GameRenderer.drawLabel(nameWidth + 20, rowY, 16777215, "\u306e");
				int x = nameWidth + 45;
				index += 70;
				GameRenderer.drawLabel(x, rowY, 16777072, texts[index]);
				int afterX = GameSave.measureText(texts[index]) + 8 + x;
				if(value == 1)
				{
					GameRenderer.drawLabel(afterX, rowY, 16777215, "\u304c 1 \uff8e\uff9f\uff72\uff9d\uff84\u4e0a\u6607\uff01");
					break;
				}
				GameRenderer.drawLabel(afterX, rowY, 16777215, "\u306b\u52b9\u679c\u306f\u7121\u304b\u3063\u305f\uff65\uff65\uff65");
				break;
			}
			case 25:
			{
				int x;
				if(side == 0)
				{
					x = GameSave.slots[index].drawName(14, rowY, 11);
				}
				else
				{
					x = enemies[index].drawName(14, rowY, 12);
				}
				x += 20;
				int amount = Math.abs(value);
				// Kinds 25 and 26 print the absolute value 96 pixels after the start of the lead
				// text, in style 4 rather than the style 1 used for damage.
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306e\uff28\uff30\u3092");
				int numberX = x + 96;
				GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(amount, ""), 4, 100, 12) + 8, rowY, 16777215,
						"\uff8e\uff9f\uff72\uff9d\uff84\u5438\u53ce\u3057\u305f\uff01");
				break;
			}
			case 26:
			{
				int x;
				if(side == 0)
				{
					x = GameSave.slots[index].drawName(14, rowY, 11);
				}
				else
				{
					x = enemies[index].drawName(14, rowY, 12);
				}
				x += 20;
				int amount = Math.abs(value);
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306e\uff2d\uff30\u3092");
				int numberX = x + 96;
				GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(amount, ""), 4, 100, 12) + 8, rowY, 16777215,
						"\uff8e\uff9f\uff72\uff9d\uff84\u5438\u53ce\u3057\u305f\uff01");
				break;
			}
			case 27:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u9b42\u306f\u51a5\u754c\u3078\u8a98\u308f\u308c\u305f\uff65\uff65\uff65");
				break;
			case 28:
				GameRenderer.drawLabel(14, rowY, 16777215,
						"\u5468\u56f2\u304c\u660e\u308b\u304f\u7167\u3089\u3057\u51fa\u3055\u308c\u305f\uff01");
				break;
			case 29:
				GameRenderer.drawLabel(14, rowY, 16777215,
						"\u3057\u304b\u3057\u7279\u306b\u52b9\u679c\u304c\u7121\u304b\u3063\u305f\uff65\uff65\uff65");
				break;
			case 30:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u8eab\u3092\u5b88\u3063\u3066\u3044\u308b\uff65\uff65\uff65");
				break;
			case 31:
			{
				int x;
				if(side == 0)
				{
					x = GameSave.slots[index].drawName(14, rowY, 11) + 20;
				}
				else
				{
					x = enemies[index].drawName(14, rowY, 12) + 22;
				}
				// In kind 31, values up to 3 print GameData.strings[value + 70], 4 prints a fixed
				// message, 6 prints strings[20] and 7 prints strings[81]. Any other value draws
				// only the name.
				if(value <= 3)
				{
					GameRenderer.drawLabel(x, rowY, 16777215, "\u306e");
					x += 24;
					value += 70;
					GameRenderer.drawLabel(x, rowY, 11599792, texts[value]);
					GameRenderer.drawLabel(GameSave.measureText(texts[value]) + 8 + x, rowY, 16777215, "\u304c\u9ad8\u307e\u3063\u305f\uff01");
					break;
				}
				if(value == 4)
				{
					GameRenderer.drawLabel(x, rowY, 16777215,
							"\u306f\u7269\u7406\u653b\u6483\u306e\u9b3c\u3068\u5316\u3057\u305f\uff01");
					break;
				}
				if(value == 6)
				{
					GameRenderer.drawLabel(x, rowY, 16777215, "\u306e");
					x += 24;
					GameRenderer.drawLabel(x, rowY, 11599792, texts[20]);
					GameRenderer.drawLabel(GameSave.measureText(texts[20]) + 8 + x, rowY, 16777215, "\u304c\u9ad8\u307e\u3063\u305f\uff01");
					break;
				}
				if(value == 7)
				{
					GameRenderer.drawLabel(x, rowY, 16777215, "\u306e");
					x += 24;
					GameRenderer.drawLabel(x, rowY, 11599792, texts[81]);
					GameRenderer.drawLabel(GameSave.measureText(texts[81]) + 8 + x, rowY, 16777215, "\u304c\u9ad8\u307e\u3063\u305f\uff01");
				}
				break;
			}
			case 32:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u80fd\u529b\u5024\u304c\u5143\u306b\u623b\u3063\u305f\uff65\uff65\uff65");
				break;
			case 33:
				GameRenderer.drawLabel(14, rowY, 16777215,
						"\u9b54\u7269\u305f\u3061\u306e\u6c17\u914d\u304c\u5f31\u307e\u3063\u305f\uff01");
				break;
			case 34:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u5fc5\u6bba\u306e\u69cb\u3048\u3092\u53d6\u3063\u305f\uff01");
				break;
			case 35:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u524d\u306b\u9b54\u9632\u5e55\u304c\u73fe\u308c\u305f\uff01");
				break;
			case 36:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u3078\u306e\u9b54\u6cd5\u3092\u3001\u9b54\u9632\u5e55\u304c\u9632\u5fa1\uff01");
				break;
			case 37:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u4e88\u5b9a\u884c\u52d5\u304c\u7121\u52b9\u5316\uff01");
				break;
			case 38:
				// Kinds 38, 39, 41 and 44 read side as a monster slot index and ignore index.
				GameRenderer.drawLabel(enemies[side].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306f\u9003\u3052\u51fa\u3057\u305f\uff65\uff65\uff65");
				break;
			case 39:
				GameRenderer.drawLabel(enemies[side].drawName(14, rowY, 12) + 22, rowY, 16777215, "\u306f\u4ef2\u9593\u3092\u547c\u3093\u3060");
				break;
			case 40:
				GameRenderer.drawLabel(14, rowY, 16777215,
						"\u3057\u304b\u3057\u4ef2\u9593\u306f\u73fe\u308c\u306a\u304b\u3063\u305f\uff65\uff65\uff65");
				break;
			case 41:
				GameRenderer.drawLabel(enemies[side].drawName(14, rowY, 12) + 22, rowY, 16777215, "\u304c\u73fe\u308c\u305f\uff01");
				break;
			case 42:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u9b54\u6cd5\u3092\u5c01\u3058\u305f\uff01");
				break;
			case 43:
				GameRenderer.drawLabel(14, rowY, 16777215, "\u3057\u304b\u3057\u9003\u8d70\u306b\u5931\u6557\uff01\uff01");
				break;
			case 44:
				GameRenderer.drawLabel(enemies[side].drawName(14, rowY, 12) + 22, rowY, 16777215, "\u3092\u9b45\u4e86\u3057\u305f\uff01");
				break;
			case 45:
				GameRenderer.drawLabel(side == 0 ? GameSave.slots[index].drawName(14, rowY, 11) + 20 : enemies[index].drawName(14, rowY, 12) + 22, rowY, 16777215,
						"\u306e\u6025\u6240\u3092\u5c04\u629c\u3044\u305f\uff01");
				break;
			case 46:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						"\u306f\u653b\u6483\u3092\u7121\u52b9\u5316\u3057\u305f\uff01");
				break;
			}
			case 47:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						"\u306e\u72b6\u614b\u304c\u7d20\u306b\u623b\u3063\u305f\uff01");
				break;
			}
			case 48:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				int x = unit.drawName(14, rowY, style) + 20;
				// Kind 48 uses the same 9000 cutoff as kinds 11 and 15, with the number placed 118
				// pixels after the name.
				if(value < 9000)
				{
					GameRenderer.drawLabel(x, rowY, 16777215, "\u306eHP\u3068MP\u304c");
					int numberX = x + 118;
					GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(value, ""), 4, 100, 12) + 8, rowY, 16777215,
							"\uff8e\uff9f\uff72\uff9d\uff84\u56de\u5fa9\uff01");
					break;
				}
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306eHP\u3068MP\u304c\u5b8c\u5168\u306b\u56de\u5fa9\uff01");
				break;
			}
			case 49:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						"\u306f\u5e7b\u5f71\u306b\u602f\u3048\u305f\uff65\uff65\uff65\uff01");
				break;
			}
			case 50:
			{
				// Kind 50 reads side as a party slot and index as a position in
				// ItemTable.jobNames.
				int nameWidth = GameSave.slots[side].drawName(14, rowY, 11);
				GameRenderer.drawLabel(nameWidth + 20, rowY, 16777215, "\u306e");
				int x = nameWidth + 44;
				String[] jobNames = ItemTable.jobNames;
				GameRenderer.drawLabel(x, rowY, 11599792, jobNames[index]);
				GameRenderer.drawLabel(GameSave.measureText(jobNames[index]) + 8 + x, rowY, 16777215, "\u719f\u7df4\u5ea6\u304c\uff11\u4e0a\u6607\uff01");
				break;
			}
			case 51:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				// Kind 51 prints the absolute value in style 1, like damage.
				int x = unit.drawName(14, rowY, style) + 22;
				int amount = Math.abs(value);
				GameRenderer.drawLabel(x, rowY, 16777215, "\u306e\uff2d\uff30\u304c");
				int numberX = x + 96;
				GameRenderer.drawLabel(numberX + GameRenderer.drawText(numberX, rowY + 6, MathUtil.formatNumber(amount, ""), 1, 100, 12) + 8, rowY, 16777215, "\u6e1b\u5c11\uff01");
				break;
			}
			case 52:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						"\u306e\u72b6\u614b\u304c\u5909\u5316\u3057\u305f\uff01");
				break;
			}
			case 53:
			{
				BattleUnit unit;
				int style;
				if(side == 0)
				{
					unit = GameSave.slots[index];
					style = 11;
				}
				else
				{
					unit = enemies[index];
					style = 12;
				}
				GameRenderer.drawLabel(unit.drawName(14, rowY, style) + 20, rowY, 16777215,
						"\u306e \uff7b\uff78\uff98\uff8c\uff67\uff72\uff7c\uff7d \u304c\u7815\u3051\u305f\uff01");
				break;
			}
			default:
				break;
			}
			rowY += 23;
		}
	}

	/**
	 * Clears the action rows of all 12 slots. Then, for living, able party members, it moves
	 * sums back into row 0 and empties sums.
	 */
	public static void restoreTurnState()
	{
		// All four rows of every one of the 12 slots are zeroed first, so no row from the previous
		// round reaches buildTurnOrder.
		for(int slot = 0; slot < 12; slot++)
		{
			for(int row = 0; row < 4; row++)
			{
				for(int col = 0; col < 8; col++)
				{
					GameSave.slots[slot].actions[row][col] = 0;
				}
			}
		}
		for(int slot = 0; slot < 4; slot++)
		{
			BattleUnit unit = GameSave.slots[slot];
			// Only present, living party members that are not isReady() get their saved sums back.
			// The others keep an empty row 0, and their sums are left untouched.
			if(unit.id >= 0 && unit.hp > 0 && !unit.isReady())
			{
				for(int col = 0; col < 8; col++)
				{
					BattleUnit member = GameSave.slots[slot];
					int[] first = member.actions[0];
					int[] saved = member.sums;
					first[col] = saved[col];
					// Zeroing sums means a second call restores nothing.
					saved[col] = 0;
				}
			}
		}
	}

	/**
	 * Retargets currentAction with selfIndex 0, so for targetKind 7 it is slot 0 that is left out
	 * of new picks.
	 */
	public static void selectDefaultAction(int targetKind)
	{
		BattleEngine.selectActionFor(targetKind, 0);
	}

	/**
	 * Retargets currentAction in place when its targets are no longer valid. It does anything only
	 * while scene is 21. targetKind selects the rule: 0/4 enemies on the field, 1/2/5/7 living
	 * members, 3/8 fallen members, 6 fallen monsters, 10..12 members and 20..22 monsters with a
	 * given ailment.
	 */
	public static void selectActionFor(int targetKind, int selfIndex)
	{
		int[] groupMasks = Game.groupMasks;
		Monster[] enemies = Game.monsters;
		if(GameSave.scene == 21)
		{
			// action[1] is the target bit mask, action[3] != 0 means the whole group
			int[] action = BattleEngine.currentAction;
			switch(targetKind)
			{
			case 0:
			{
				for(int k = 0; k < 16; k++)
				{
					// Bits of monsters whose phase is 0 or less are cleared. If any remaining bit
					// still names a monster on the field, the target stands; only phase is
					// checked, not hp.
					if(enemies[k].phase <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].phase > 0 && (action[1] & 1 << k) != 0)
					{
						return;
					}
				}
				action[1] = 0;
				// Group flag 1 picks a random non-zero entry of Game.groupMasks[0..3], and flag 2
				// unites all four. Other non-zero flags leave the mask empty.
				int spread = action[3];
				if(spread != 0)
				{
					if(spread != 1)
					{
						if(spread != 2)
						{
							break;
						}
						action[1] = groupMasks[0] | groupMasks[1] | groupMasks[2] | groupMasks[3];
						return;
					}
					int group;
					do
					{
						group = groupMasks[GameUtils.randomBelow(4)];
					}
					while(group == 0);
					action[1] = group;
					return;
				}
				// Spread flag 0 picks one random monster on the field, rolling until it finds one.
				int pick;
				do
				{
					pick = GameUtils.randomBelow(16);
				}
				while(enemies[pick].phase <= 0);
				action[1] = 1 << pick;
				return;
			}
			case 1:
			{
				// Kind 1 clears bits of party slots with hp 0 or less and keeps the target when a
				// marked member is present and alive. Otherwise spread flags 1 and 2 target every
				// living member, other non-zero flags leave the mask at 0, and flag 0 rolls a
				// random living member.
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				for(int k = 0; k < 4; k++)
				{
					BattleUnit unit = GameSave.slots[k];
					if(unit.id >= 0 && unit.hp > 0 && (action[1] & 1 << k) != 0)
					{
						return;
					}
				}
				action[1] = 0;
				int spread = action[3];
				if(spread != 0)
				{
					if(spread != 1 && spread != 2)
					{
						break;
					}
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int pick;
				BattleUnit unit;
				do
				{
					pick = GameUtils.randomBelow(4);
					unit = GameSave.slots[pick];
				}
				while(unit.id < 0 || unit.hp <= 0);
				action[1] = 1 << pick;
				return;
			}
			case 2:
			{
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				// With a spread flag, kind 2 always retargets every living member, even if the old
				// mask was still valid. For a single target, only the lowest marked bit is
				// checked.
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp > 0)
					{
						break;
					}
				}
				// Prefer the member with the lowest HP ratio
				int lowestRatio = 9999;
				int weakest = -1;
				// The ratio is an integer percent, and the strict comparison keeps the earlier
				// slot on ties: 30 of 120 (25) beats 50 of 100 (50).
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0)
					{
						int hp = unit.hp;
						if(hp > 0)
						{
							int maxHp = unit.maxHp;
							if(hp * 100 / maxHp < lowestRatio)
							{
								lowestRatio = hp * 100 / maxHp;
								weakest = n;
							}
						}
					}
				}
				if(weakest != -1)
				{
					action[1] = 1 << weakest;
					return;
				}
				int pick;
				BattleUnit unit;
				do
				{
					pick = GameUtils.randomBelow(4);
					unit = GameSave.slots[pick];
				}
				while(unit.id < 0 || unit.hp <= 0);
				action[1] = 1 << pick;
				return;
			}
			case 3:
			{
				// Kind 3 targets fallen members and first clears living members' bits. A spread
				// flag then targets every present member at 0 HP or less, and a lowest marked
				// member who is still fallen stands. Otherwise the first fallen member is chosen,
				// or the mask ends at 0.
				for(int k = 0; k < 4; k++)
				{
					BattleUnit unit = GameSave.slots[k];
					if(unit.id >= 0 && unit.hp > 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp <= 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp <= 0)
					{
						break;
					}
				}
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0 && unit.hp <= 0)
					{
						action[1] = 1 << n;
						return;
					}
				}
				action[1] = 0;
				return;
			}
			case 4:
			{
				// Kind 4 keeps a marked monster on the field like kind 0, but a new pick also
				// needs hp above 0: every such monster for a spread flag, otherwise a random one.
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].phase <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].phase > 0 && (action[1] & 1 << k) != 0)
					{
						return;
					}
				}
				action[1] = 0;
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 16; n++)
					{
						Monster mon = enemies[n];
						if(mon.phase > 0 && mon.hp > 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int pick;
				Monster mon;
				do
				{
					pick = GameUtils.randomBelow(16);
					mon = enemies[pick];
				}
				while(mon.phase <= 0 || mon.hp <= 0);
				action[1] = 1 << pick;
				return;
			}
			case 5:
			{
				// Kind 5 keeps a living marked member. Otherwise it picks the first living member
				// whose mp is below maxMp, and failing that any living member at random.
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp > 0)
					{
						break;
					}
				}
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0 && unit.hp > 0 && unit.mp < unit.maxMp)
					{
						action[1] = 1 << n;
						return;
					}
				}
				int pick;
				BattleUnit unit;
				do
				{
					pick = GameUtils.randomBelow(4);
					unit = GameSave.slots[pick];
				}
				while(unit.id < 0 || unit.hp <= 0);
				action[1] = 1 << pick;
				return;
			}
			case 6:
			{
				// Kind 6 aims at fallen monsters, so bits for empty slots and for monsters with hp
				// above 0 are cleared. A spread flag then takes every slot with id above 0 and hp
				// 0 or less, and a lowest mark that is still fallen stands. Otherwise the first
				// fallen monster is picked, or the mask ends at 0.
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].id <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				for(int k = 0; k < 16; k++)
				{
					BattleUnit unit = enemies[k];
					if(unit.id > 0 && unit.hp > 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 16; n++)
					{
						BattleUnit unit = enemies[n];
						if(unit.id > 0 && unit.hp <= 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 16; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1 && enemies[marked].id > 0 && enemies[marked].hp <= 0)
				{
					break;
				}
				for(int n = 0; n < 16; n++)
				{
					BattleUnit unit = enemies[n];
					if(unit.id > 0 && unit.hp <= 0)
					{
						action[1] = 1 << n;
						return;
					}
				}
				action[1] = 0;
				return;
			}
			case 7:
			{
				// Kind 7 leaves selfIndex out of the spread mask and out of the first-living pick,
				// but a kept mark or the random fallback can still be selfIndex.
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0 && n != selfIndex)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp > 0)
					{
						break;
					}
				}
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0 && unit.hp > 0 && n != selfIndex)
					{
						action[1] = 1 << n;
						return;
					}
				}
				int pick;
				BattleUnit unit;
				do
				{
					pick = GameUtils.randomBelow(4);
					unit = GameSave.slots[pick];
				}
				while(unit.id < 0 || unit.hp <= 0);
				action[1] = 1 << pick;
				return;
			}
			case 8:
			{
				// Kind 8 clears living members' bits, and a spread flag then marks every present
				// slot whatever its hp. A single target prefers a marked member who is fallen,
				// then the first fallen member, then the first slot with hp below maxHp. If none
				// is found, the mask keeps whatever survived the clearing.
				for(int k = 0; k < 4; k++)
				{
					BattleUnit unit = GameSave.slots[k];
					if(unit.id >= 0 && unit.hp > 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						if(GameSave.slots[n].id >= 0)
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp <= 0)
					{
						break;
					}
				}
				for(int k = 0; k < 4; k++)
				{
					BattleUnit unit = GameSave.slots[k];
					if(unit.id >= 0 && unit.hp <= 0)
					{
						action[1] = 1 << k;
						return;
					}
				}
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.hp < unit.maxHp)
					{
						action[1] = 1 << n;
						return;
					}
				}
				break;
			}
			case 10:
			{
				// Kinds 10, 11 and 12 work alike on living members, testing isPoisoned(),
				// isCursed() and hasAilment() respectively. When nobody matches, 10 and 11 end
				// with mask 0, while 12 falls back to the first living member.
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0 && unit.isPoisoned())
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp > 0 && unit.isPoisoned())
					{
						break;
					}
				}
				action[1] = 0;
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0 && unit.hp > 0 && unit.isPoisoned())
					{
						action[1] = 1 << n;
						return;
					}
				}
				break;
			}
			case 11:
			{
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0 && unit.isCursed())
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp > 0 && unit.isCursed())
					{
						break;
					}
				}
				action[1] = 0;
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0 && unit.hp > 0 && unit.isCursed())
					{
						action[1] = 1 << n;
						return;
					}
				}
				break;
			}
			case 12:
			{
				for(int k = 0; k < 4; k++)
				{
					if(GameSave.slots[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0 && unit.hasAilment())
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 4; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = GameSave.slots[marked];
					if(unit.id >= 0 && unit.hp > 0 && unit.hasAilment())
					{
						break;
					}
				}
				action[1] = 0;
				for(int n = 0; n < 4; n++)
				{
					BattleUnit unit = GameSave.slots[n];
					if(unit.id >= 0 && unit.hp > 0 && unit.hasAilment())
					{
						action[1] = 1 << n;
						break;
					}
				}
				if(action[1] == 0)
				{
					for(int n = 0; n < 4; n++)
					{
						BattleUnit unit = GameSave.slots[n];
						if(unit.id >= 0 && unit.hp > 0)
						{
							action[1] = 1 << n;
							return;
						}
					}
				}
				break;
			}
			case 20:
			{
				// Kinds 20, 21 and 22 apply the same three tests to monster slots with id above 0
				// and hp above 0, after first clearing bits of monsters at 0 HP or less. With no
				// match the mask ends at 0.
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 16; n++)
					{
						BattleUnit unit = enemies[n];
						if(unit.id > 0 && unit.hp > 0 && unit.isPoisoned())
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 16; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = enemies[marked];
					if(unit.id > 0 && unit.hp > 0 && unit.isPoisoned())
					{
						break;
					}
				}
				action[1] = 0;
				for(int n = 0; n < 16; n++)
				{
					BattleUnit unit = enemies[n];
					if(unit.id > 0 && unit.hp > 0 && unit.isPoisoned())
					{
						action[1] = 1 << n;
						return;
					}
				}
				break;
			}
			case 21:
			{
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 16; n++)
					{
						BattleUnit unit = enemies[n];
						if(unit.id > 0 && unit.hp > 0 && unit.isCursed())
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 16; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = enemies[marked];
					if(unit.id > 0 && unit.hp > 0 && unit.isCursed())
					{
						break;
					}
				}
				action[1] = 0;
				for(int n = 0; n < 16; n++)
				{
					BattleUnit unit = enemies[n];
					if(unit.id > 0 && unit.hp > 0 && unit.isCursed())
					{
						action[1] = 1 << n;
						return;
					}
				}
				break;
			}
			case 22:
			{
				for(int k = 0; k < 16; k++)
				{
					if(enemies[k].hp <= 0)
					{
						int mask = action[1];
						int bit = 1 << k;
						if((mask & bit) != 0)
						{
							action[1] = mask & ~bit;
						}
					}
				}
				if(action[3] != 0)
				{
					action[1] = 0;
					for(int n = 0; n < 16; n++)
					{
						BattleUnit unit = enemies[n];
						if(unit.id > 0 && unit.hp > 0 && unit.hasAilment())
						{
							action[1] |= 1 << n;
						}
					}
					break;
				}
				int marked = -1;
				for(int k = 0; k < 16; k++)
				{
					if((action[1] & 1 << k) != 0)
					{
						marked = k;
						break;
					}
				}
				if(marked != -1)
				{
					BattleUnit unit = enemies[marked];
					if(unit.id > 0 && unit.hp > 0 && unit.hasAilment())
					{
						break;
					}
				}
				action[1] = 0;
				for(int n = 0; n < 16; n++)
				{
					BattleUnit unit = enemies[n];
					if(unit.id > 0 && unit.hp > 0 && unit.hasAilment())
					{
						action[1] = 1 << n;
						return;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
