/*
 * Tests HttpPostTask against a local HTTP server on a free port. The server's handler records each
 * request's method and body and answers with the status written in the path. Each send runs the
 * task, waits for its background work, then idles the main looper so the result callback runs and
 * writes the single dispatcher log line that the tests compare.
 */
package jp.co.dalrizo.fox.ad.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTaskTest {

	private HttpServer server;
	private String url;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// the F.O.X server: answers the status named by the path, e.g. /200
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream body = exchange.getRequestBody()) {
				received.add(exchange.getRequestMethod() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
			}
			// The path names the status: /200 gives substring 200 and status 200, and -1 sends no
			// response body.
			exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/";
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void postsTheFormAndReportsSuccess() throws Exception {
		post(url + "200", "1234,u+1,Android,,,1.0,,,");

		// The form is URL-encoded, so commas become %2C and the plus sign becomes %2B before the
		// body reaches the server.
		assertEquals(Arrays.asList("POST csv=1234%2Cu%2B1%2CAndroid%2C%2C%2C1.0%2C%2C%2C"), received);
		assertEquals("send succeeded", dispatcherLog());

		// without a list to hand back on failure, the form is sent all the same
		ShadowLog.clear();
		send(new HttpPostTask(null, Arrays.asList(new BasicNameValuePair("csv", "5678"))), url + "200");
		assertEquals("POST csv=5678", received.get(1));
		assertEquals("send succeeded", dispatcherLog());
	}

	@Test
	public void reportsFailureWithItsListOnErrorStatusOrNoAnswer() throws Exception {
		post(url + "500", "a");
		assertEquals("send failed: [a]", dispatcherLog());

		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// post cannot connect and must be reported as failed with its list.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		ShadowLog.clear();
		post("http://localhost:" + closed + "/", "b");
		assertEquals("send failed: [b]", dispatcherLog());
	}

	private void post(String to, String csv) throws Exception {
		send(new HttpPostTask(new ArrayList<String>(Arrays.asList(csv)), Arrays.asList(new BasicNameValuePair("csv", csv))), to);
	}

	private static void send(HttpPostTask task, String to) throws Exception {
		task.execute((Object[]) new String[] { to });
		// get blocks until doInBackground ends, and the idle then runs the result callback posted
		// to the main looper.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dispatcherLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("F.O.X Dispatcher");
		// Exactly one dispatcher entry per send is expected, which is why the tests clear the log
		// between sends.
		assertEquals(1, logs.size());
		return logs.get(0).msg;
	}
}
