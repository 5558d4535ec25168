package unnamed;

/**
 * Resolution of battle actions on single targets, called back by EffectManager when a hit lands.
 * The rules are plain and use what the units compute: stats [0] attack, [1] defence, [2] magic,
 * [3] magic defence; rates (per mille) [0] hit, [1] evasion, [2] critical, [5] magic evasion.
 */
public abstract class BattleAction {

	/**
	 * Applies BattleEngine.currentAction of BattleEngine.currentActor to party slot slot.
	 */
	public static void runUnitAction(int slot, int k) {
		// An id below 0 marks an empty party slot.
		if (GameSave.slots[slot].id >= 0) {
			apply(GameSave.slots[slot], 0, slot);
		}
	}

	/**
	 * Applies BattleEngine.currentAction of BattleEngine.currentActor to monster idx.
	 */
	public static void updateUnit(int idx, int k) {
		// An id above 0 and a phase above 0 mean the monster is on the field.
		if (Game.monsters[idx].id > 0 && Game.monsters[idx].phase > 0) {
			apply(Game.monsters[idx], 1, idx);
		}
	}

	/**
	 * Attacks (commands 1 and 6) land by a member's hit rate (monsters, whose rates are 0, roll none) and
	 * miss by the target's evasion, may be critical, and are halved by a guard.
	 * Skills (2) heal their user's side by their power (MoveDataTable.moveData column 11) and hurt the
	 * other side; items (4) do the same by their amount (ItemTable.itemRows column 4).
	 * Fallen units take nothing.
	 */
	public static void apply(BattleUnit target, int side, int index) {
		int actor = BattleEngine.currentActor;
		int[] action = BattleEngine.currentAction;
		// Actor ids 0..3 are party slots. Monster actors are numbered from 10, so monster slot =
		// actor - 10.
		BattleUnit user = actor <= 3 ? GameSave.slots[actor] : Game.monsters[actor - 10];
		// friendly is true when the target is on the actor's own side (side 0 is the party, 1 the
		// monsters).
		boolean friendly = (side == 0) == (actor <= 3);
		if (target.hp <= 0) {
			return;
		}
		switch (action[0]) {
		case 1:
		case 6: {
			// Only a party actor rolls its hit rate, but every attack can be dodged by the
			// target's evasion. Rates are per mille: a hit rate of 950 misses about 5 rolls in
			// 100.
			if (actor <= 3 && GameUtils.randomBelow(1000) >= user.rates[0]
					|| GameUtils.randomBelow(1000) < target.rates[1]) {
				Game.log(5, 0, 0, 0);
				return;
			}
			int damage = attackDamage(user, target);
			boolean critical = GameUtils.randomBelow(1000) < user.rates[2];
			if (critical) {
				// A critical hit does 1.5 times the damage: 10 becomes 15.
				damage = damage * 3 / 2;
			}
			if (target.states[2] != 0) {
				// A guard halves the damage, rounding up: 15 becomes 8 and 1 stays 1, so a guarded
				// hit never drops to 0.
				damage = (damage + 1) / 2;
			}
			hurt(target, side, index, damage, critical ? 9 : 2);
			break;
		}
		case 2: {
			int[] move = MoveDataTable.moveData[user.slots[action[2]].itemId];
			if (friendly) {
				heal(target, side, index, move[11]);
			} else if (GameUtils.randomBelow(1000) < target.rates[5]) {
				Game.log(5, 0, 0, 0);
			} else {
				hurt(target, side, index, magicDamage(user, target, move[11]), 2);
			}
			break;
		}
		case 4: {
			int power = ItemTable.itemRows[action[2]][4];
			if (friendly) {
				heal(target, side, index, power);
			} else {
				hurt(target, side, index, power, 2);
			}
			break;
		}
		}
	}

	/** Attack against half the defence, at least 1, plus up to an eighth more. */
	public static int attackDamage(BattleUnit user, BattleUnit target) {
		// For example, attack 30 against defence 25 gives 30 - 12 = 18.
		int base = user.stats[0] - target.stats[1] / 2;
		if (base < 1) {
			base = 1;
		}
		// This adds 0..base/8: a base of 20 gives 20..22, and a base below 8 adds nothing.
		return base + GameUtils.randomBelow(base / 8 + 1);
	}

	/** The move's power plus magic against half the magic defence, at least 1. */
	public static int magicDamage(BattleUnit user, BattleUnit target, int power) {
		int damage = power + user.stats[2] - target.stats[3] / 2;
		return damage < 1 ? 1 : damage;
	}

	/** Takes damage off target's HP and logs it (kind 2, or 9 for a critical hit); a unit at 0 falls. */
	public static void hurt(BattleUnit target, int side, int index, int damage, int kind) {
		int old = target.hp;
		// HP stops at 0 and never goes negative.
		target.hp = old > damage ? old - damage : 0;
		Game.log(kind, side, index, damage);
		if (side == 1) {
			Monster m = (Monster) target;
			showBar(m, old);
			if (m.hp > 0) {
				m.startEffect(10);
				return;
			}
			m.startEffect(12);
			Game.log(3, 1, index, 0);
			// A monster's actor id is its slot + 10, as in apply.
			BattleEngine.clearActions(index + 10);
		} else {
			PlayerCharacter pc = (PlayerCharacter) target;
			if (pc.hp > 0) {
				pc.setAnimation(10);
				return;
			}
			pc.setAnimation(3);
			pc.updateDisplay(1);
			Game.log(3, 0, index, 0);
			BattleEngine.clearActions(index);
		}
	}

	/** Restores HP up to the maximum and logs it (kind 11). */
	public static void heal(BattleUnit target, int side, int index, int amount) {
		int old = target.hp;
		// HP is capped at maxHp, and the logged amount is what was actually restored: healing 20
		// at 95 of 100 logs 5.
		target.hp = old + amount < target.maxHp ? old + amount : target.maxHp;
		Game.log(11, side, index, target.hp - old);
		if (side == 1) {
			showBar((Monster) target, old);
		}
	}

	/** Starts monster m's HP bar sliding from old to its HP now. */
	public static void showBar(Monster m, int old) {
		m.barValues[0] = 1;
		m.barValues[1] = old;
		m.barValues[2] = m.hp;
		m.barValues[3] = 0;
		m.startTime = System.currentTimeMillis();
	}

	/**
	 * Next living monster index for a multi-hit effect, or -1 to stop.
	 */
	public static int rollOutcome(int a, int b) {
		// Picks uniformly among the monsters with phase above 0 and HP above 0.
		int[] alive = new int[16];
		int count = 0;
		for (int i = 0; i < 16; ++i) {
			if (Game.monsters[i].phase > 0 && Game.monsters[i].hp > 0) {
				alive[count++] = i;
			}
		}
		return count == 0 ? -1 : alive[GameUtils.randomBelow(count)];
	}

	/**
	 * Next living party slot for a multi-hit effect, or -1 to stop.
	 */
	public static int rollAltOutcome(int a, int b) {
		int[] alive = new int[4];
		int count = 0;
		for (int i = 0; i < 4; ++i) {
			if (GameSave.slots[i].id >= 0 && GameSave.slots[i].hp > 0) {
				alive[count++] = i;
			}
		}
		return count == 0 ? -1 : alive[GameUtils.randomBelow(count)];
	}
}
