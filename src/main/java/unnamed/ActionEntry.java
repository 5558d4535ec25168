package unnamed;

/**
 * One move slot of a unit (BattleUnit.slots). A new entry is an empty slot.
 */
public final class ActionEntry {
    /**
     * An itemId of 0 marks an empty slot, and the skill list skips it.
     */
    public short itemId;
    public byte rank;
    public byte count;
    public boolean unlocked;
    public boolean flagged;
    public int powerValue;
    public int baseValue;
    public int currentValue;
}
