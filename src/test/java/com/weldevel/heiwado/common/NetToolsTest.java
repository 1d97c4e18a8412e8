/*
 * Tests NetTools against an HttpServer on a loopback port, covering caching by age, error replies
 * and refused connections. The handler counts requests and echoes the query with the request
 * number. That number shows whether a reply came from the server or from the cache. The listener
 * turns each callback into one string. get and await clear that string, start a request and poll
 * until it is set again.
 */
package com.weldevel.heiwado.common;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class NetToolsTest {
	private HttpServer server;
	private String base;
	private int hits;
	private Context context = app();
	private NetTools netTools = new NetTools();
	private String result;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every request raises hits, so the "#n" in the body tells a fresh fetch from a cached
			// copy.
			hits++;
			String body = exchange.getRequestURI().getPath().equals("/err")
					? "<?xml version=\"1.0\"?><error_response><code>27</code><msg>bad</msg>"
							+ "<sub_msg>wrong password</sub_msg></error_response>"
					: "<Response>" + exchange.getRequestURI().getQuery() + " #" + hits + "</Response>";
			// The content length must count UTF-8 bytes, not characters, because the echoed query
			// can hold multi-byte text.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {
			public void onSuccess(int code, String r) {
				result = "success " + code + " " + r;
			}

			public void onTimeOut(int code) {
				result = "timeout " + code;
			}

			public void onError(int code, int status, String msg) {
				result = "error " + code + " " + status + " " + msg;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String get(String url, int cacheSeconds) throws InterruptedException {
		// Clearing result first keeps await from returning the previous request's outcome.
		result = null;
		netTools.getFromUrl(7, url, cacheSeconds, context);
		return await();
	}

	private String await() throws InterruptedException {
		waitFor(() -> result != null);
		return result;
	}

	@Test
	public void getFromUrl_reusesCopyYoungerThanCacheSecondsOnly() throws Exception {
		String url = base + "/r?City=长沙 市";
		// First fetch reaches the server as #1.
		assertEquals("success 7 <Response>City=长沙 市 #1</Response>", get(url, 600));
		// Within 600 seconds the cached copy is reused, so it is still #1 and the server is not
		// hit.
		assertEquals("success 7 <Response>City=长沙 市 #1</Response>", get(url, 600));
		File cached = CacheMgr.getCacheFile(context, url);
		// Backdating the cache file to 700 seconds, past the 600 limit, makes the next get fetch
		// #2.
		cached.setLastModified(System.currentTimeMillis() - 700 * 1000L);
		assertEquals("success 7 <Response>City=长沙 市 #2</Response>", get(url, 600));
		// A cache age of 0 never reuses the copy, so the server is hit again (#3).
		assertEquals("success 7 <Response>City=长沙 市 #3</Response>", get(url, 0));
		// Expiring the entry forces a fetch even with a 600-second limit (#4).
		CacheMgr.DoExpireCache(context, url);
		assertEquals("success 7 <Response>City=长沙 市 #4</Response>", get(url, 600));
	}

	@Test
	public void errorResponse_goesToOnErrorAndIsNotCached() throws Exception {
		// The error body's code 27 and its sub_msg reach onError.
		assertEquals("error 7 27 wrong password", get(base + "/err", 600));
		assertFalse(CacheMgr.getCacheFile(context, base + "/err").exists());
		get(base + "/err", 600);
		// Because the error was not cached, the second request also reaches the server, making two
		// hits.
		assertEquals(2, hits);
	}

	@Test
	public void refusedConnection_goesToOnError() throws Exception {
		// Binding and then closing a socket yields a port that refuses connections.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		result = null;
		netTools.postToUrl(8, "http://127.0.0.1:" + port + "/x",
				new java.util.ArrayList<org.apache.http.NameValuePair>());
		// A refused connection reports status -1, and the result string doubles as the assertion
		// message.
		assertTrue(await(), await().startsWith("error 8 -1 "));
	}
}
