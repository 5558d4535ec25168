// Stand-in for the bundled HTTP client's queued call (OkHttp internals): sends it with HttpURLConnection.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncCallTask implements Runnable {
	public final HttpCall call;
	public final ResponseHandler handler;
	public AtomicInteger callsPerHost = new AtomicInteger(0);

	public AsyncCallTask(HttpCall call, ResponseHandler handler) {
		this.call = call;
		this.handler = handler;
	}

	public void run() {
		HttpRequest request = call.request;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.url.url).openConnection();
			conn.setConnectTimeout(call.client.connectTimeout);
			conn.setReadTimeout(call.client.readTimeout);
			conn.setRequestMethod(request.method);
			for (Map.Entry<String, String> h : request.headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (request.body != null) {
				byte[] body = request.body.encode();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", FormData.CONTENT_TYPE);
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = "";
			if (in != null) {
				try (InputStream body = in) {
					text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			// The stub reads the whole body into a string before calling the handler, where OkHttp
			// hands its callback a Response whose body is read later.
			handler.onResponse(call, code, text);
		} catch (IOException e) {
			handler.onFailure(call, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			call.client.dispatcher.finished(this);
		}
	}
}
