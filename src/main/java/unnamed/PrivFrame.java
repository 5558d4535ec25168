/*
 * An ID3 PRIV frame holding an owner string and raw bytes. Equality needs exactly this class and
 * compares owner by equals and data by content; hashCode adds the data's content hash to a value
 * derived from owner. toString shows only id and owner.
 */
package unnamed;

import java.util.Arrays;

public final class PrivFrame extends Id3Frame {
	public final String owner;
	public final byte[] data;

	public PrivFrame(String owner, byte[] data) {
		super("PRIV");
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null && PrivFrame.class == obj.getClass()) {
			PrivFrame privFrame = (PrivFrame) obj;
			return this.owner.equals(privFrame.owner) && Arrays.equals(this.data, privFrame.data);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int ownerHash = MathUtil.hashCombine(527, 31, this.owner);
		return Arrays.hashCode(this.data) + ownerHash;
	}

	@Override
	public final String toString() {
		return this.id + ": owner=" + this.owner;
	}
}
