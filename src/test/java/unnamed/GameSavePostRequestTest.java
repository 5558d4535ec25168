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

/** GameSave.postRequest against a loopback server started here (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class GameSavePostRequestTest {
	private static void awaitReply() throws InterruptedException {
		for (int i = 0; i < 400 && !GameSave.responseReceived; i++) {
			Thread.sleep(25);
		}
		assertTrue("no reply within 10 s", GameSave.responseReceived);
	}

	@Test
	public void postArrivesWithFormAndReplyFillsFields() throws Exception {
		String[] seen = new String[3];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			seen[0] = ex.getRequestMethod();
			seen[1] = ex.getRequestHeaders().getFirst("Content-Type");
			seen[2] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = "hello".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(201, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			GameSave.postRequest("ws://127.0.0.1:" + server.getAddress().getPort() + "/save");
			awaitReply();
		} finally {
			server.stop(0);
		}
		assertEquals("POST", seen[0]);
		assertEquals("application/x-www-form-urlencoded", seen[1]);
		assertEquals("id=000&pm=111", seen[2]);
		assertEquals(201, GameSave.responseCode);
		assertEquals("hello", GameSave.responseText);
	}

	@Test
	public void refusedConnectionIsReported() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		GameSave.postRequest("http://127.0.0.1:" + port + "/save");
		awaitReply();
		assertEquals(0, GameSave.responseCode);
		assertEquals("", GameSave.responseText);
	}
}
