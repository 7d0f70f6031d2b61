/*
 * Each test rewrites the shared volatile fields to set the next answer, calls the code under test,
 * then checks the returned ad, the recorded query, the error code left in AdStateManage or the log
 * output. The handler runs on the server's own thread: it records every raw query, waits on the
 * release latch, then answers with the current status, content type and body. Calls within a test
 * run one after another, so each call sees the values set just before it.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.lanleno.dmpcontrol.action.toLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** requestAd and toLog against a small HTTP server on 127.0.0.1 that answers as each case sets. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
	private HttpServer server;
	/**
	 * The handler thread adds to this list under its own lock, while the tests read it to check
	 * what was sent.
	 */
	private final List<String> queries = new ArrayList<String>();
	/**
	 * These fields are volatile because the test thread writes them and the handler thread reads
	 * them.
	 */
	private volatile int status = 200;
	private volatile String contentType = "text/plain";
	private volatile byte[] body = new byte[0];
	/** The length the answer claims, when the connection is to drop before the end of the body. */
	private volatile int claimedLength = 0;
	/**
	 * A count of zero lets await return at once, so only a test that installs a count of one holds
	 * answers back.
	 */
	private volatile CountDownLatch release = new CountDownLatch(0);

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port, so url() asks the server for the port it actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (queries) {
				queries.add(exchange.getRequestURI().getRawQuery());
			}
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.getResponseHeaders().add("Content-Type", contentType);
			// With claimedLength 100 and the 8 bytes of "<ad>half", the client expects more than
			// arrives, because close ends the exchange early; an empty body maps to -1, which
			// sends no body; otherwise the real length is used.
			exchange.sendResponseHeaders(status, claimedLength > 0 ? claimedLength : body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
	}

	@Test
	public void requestAdSendsTheQueryAndReadsTheAnswerInItsCharset() {
		Context context = RuntimeEnvironment.getApplication();
		contentType = "text/plain; charset=ISO-8859-1";
		body = "ad\u00e9".getBytes(Charset.forName("ISO-8859-1"));

		LGUDMPAdElem ad = LGUDMPAdRequester.requestAd(context, url(), "slot 7", true, "device-1");

		assertEquals("ad\u00e9", ad.response);
		assertEquals("slot 7", ad.slotID);
		assertEquals("&var01=3.0&var02=slot+7&var04=&var05=" + Build.MODEL + "&var07=TRUE&var08=Android&var09=device-1&var20=TRUE&var21=0",
				queries.get(0));

		contentType = "text/plain";
		body = "\u00e9".getBytes(Charset.forName("UTF-8"));
		// With no charset in the content type, the bytes are expected to be decoded as UTF-8.
		assertEquals("\u00e9", LGUDMPAdRequester.requestAd(context, url(), "slot 7", false, "device-1").response);
	}

	@Test
	public void requestAdReturnsNullOnABadStatusAnEmptyAnswerOrARefusedConnection() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Each pair maps a status to the error code expected in AdStateManage for that slot.
		int[][] statusToError = {{300, 1}, {310, 4}, {320, 10}, {330, 11}, {500, 8}};
		for (int[] pair : statusToError) {
			status = pair[0];
			body = "error".getBytes("UTF-8");
			assertNull(LGUDMPAdRequester.requestAd(context, url(), "slot-" + pair[0], false, "d"));
			assertEquals("status " + pair[0], pair[1], AdStateManage.getInstance("slot-" + pair[0]).error);
		}

		status = 200;
		body = new byte[0];
		assertNull(LGUDMPAdRequester.requestAd(context, url(), "slot-empty", false, "d"));

		status = 204; // an answer with no body at all
		assertNull(LGUDMPAdRequester.requestAd(context, url(), "slot-none", false, "d"));
		assertEquals(8, AdStateManage.getInstance("slot-none").error);

		status = 200;
		body = "<ad>half".getBytes("UTF-8");
		claimedLength = 100; // the connection drops part way through the body
		assertNull(LGUDMPAdRequester.requestAd(context, url(), "slot-cut", false, "d"));
		assertEquals(8, AdStateManage.getInstance("slot-cut").error);
		claimedLength = 0;

		int closedPort;
		// Binding and then closing this socket leaves a port that nothing listens on, so the
		// request below is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		assertNull(LGUDMPAdRequester.requestAd(context, "http://127.0.0.1:" + closedPort + "/ad", "slot-refused", false, "d"));
		assertEquals(5, AdStateManage.getInstance("slot-refused").error);
	}

	@Test
	public void toLogSendsOnItsOwnThreadAndLogsANon200Answer() throws Exception {
		release = new CountDownLatch(1);
		status = 404;
		body = "no such log".getBytes("UTF-8");

		// The latch keeps the server from answering, so doAction returning here shows that the
		// send runs on another thread.
		new toLog(url() + "?event=1").doAction(null);
		// doAction has returned while the server still holds the answer back
		release.countDown();

		String logged = null;
		// Polls up to 100 times, 50 ms apart, about five seconds, for the response log line.
		for (int i = 0; i < 100 && logged == null; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("toLog")) {
				if (item.msg.startsWith("Log response")) {
					logged = item.msg;
				}
			}
			Thread.sleep(50);
		}
		assertEquals("Log response[404]: no such log", logged);
		assertEquals("event=1", queries.get(0));

		// An empty URL must not reach the server, so the query count stays at one.
		new toLog("").doAction(null);
		Thread.sleep(200);
		assertEquals(1, queries.size());
	}
}
