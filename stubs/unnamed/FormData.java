// Stand-in for the bundled HTTP client's form body (OkHttp internals): already-encoded names and values.
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class FormData {
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
	public final List<String> names;
	public final List<String> values;

	public FormData(List<String> names, List<String> values) {
		this.names = names;
		this.values = values;
	}

	public byte[] encode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(names.get(i)).append('=').append(values.get(i));
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}
}
