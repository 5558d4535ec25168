// Small stand-in for the bundled media library's extractor input: flush rewinds its peek position.
package unnamed;

public interface Session {
	void flush();
}
