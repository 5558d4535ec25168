/*
 * Runs GameSave.postRequest against an HttpServer bound to loopback on a free port, then polls
 * GameSave.responseReceived for the outcome. The handler copies the method, content type, body and
 * user agent into seen, which is read only after the server has stopped. A refused connection must
 * still set responseReceived, with code 0 and empty text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameSave.postRequest against a loopback server started here (issues 15 and 18). */
@RunWith(RobolectricTestRunner.class)
public class GameSavePostRequestTest {
	private static void awaitReply() throws InterruptedException {
		// 400 polls 25 ms apart give the 10 s named in the failure message.
		for (int i = 0; i < 400 && !GameSave.responseReceived; i++) {
			Thread.sleep(25);
		}
		assertTrue("no reply within 10 s", GameSave.responseReceived);
	}

	@Test
	public void postArrivesWithFormAndThePhonesAgentAndReplyFillsFields() throws Exception {
		// the phone's user agent, as its runtime sets it
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Phone)");
		Phone.start();
		String[] seen = new String[4];
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			seen[0] = ex.getRequestMethod();
			seen[1] = ex.getRequestHeaders().getFirst("Content-Type");
			seen[2] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen[3] = ex.getRequestHeaders().getFirst("User-Agent");
			byte[] out = "hello".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(201, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			// The URL uses the ws scheme, yet the assertions below require a POST to arrive at
			// this HTTP server.
			GameSave.postRequest("ws://127.0.0.1:" + server.getAddress().getPort() + "/save");
			awaitReply();
		} finally {
			server.stop(0);
			System.clearProperty("http.agent");
		}
		assertEquals("POST", seen[0]);
		assertEquals("application/x-www-form-urlencoded", seen[1]);
		assertEquals("id=000&pm=111", seen[2]);
		assertEquals("Dalvik/2.1.0 (Linux; U; Android 15; Phone)", seen[3]);
		assertEquals(201, GameSave.responseCode);
		assertEquals("hello", GameSave.responseText);
	}

	@Test
	public void refusedConnectionIsReported() throws Exception {
		int port;
		// Binding and then closing a socket yields a port with nothing listening, so the post is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		GameSave.postRequest("http://127.0.0.1:" + port + "/save");
		awaitReply();
		assertEquals(0, GameSave.responseCode);
		assertEquals("", GameSave.responseText);
	}
}
