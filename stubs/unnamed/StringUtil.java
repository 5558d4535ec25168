// Stand-in for the bundled HTTP client's string helper (Kotlin stdlib startsWith with ignoreCase).
package unnamed;

public class StringUtil {
	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}
}
