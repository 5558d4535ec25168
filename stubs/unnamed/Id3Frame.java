// Small stand-in for the bundled media library's ID3 frame base class: carries the frame id.
package unnamed;

public abstract class Id3Frame {
	public final String id;

	public Id3Frame(String id) {
		this.id = id;
	}
}
