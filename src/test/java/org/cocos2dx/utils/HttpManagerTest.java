package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	private ServerSocket server;
	private String base;

	/** A raw HTTP server, so that header names keep their case: it answers with the path and the Cookie it got. */
	@Before
	public void startServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		base = "http://127.0.0.1:" + server.getLocalPort();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try (Socket socket = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						String path = in.readLine().split(" ")[1];
						String cookie = null;
						int length = 0;
						for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
							cookie = line.startsWith("Cookie: ") ? line.substring(8) : cookie;
							length = line.startsWith("Content-Length: ") ? Integer.parseInt(line.substring(16)) : length;
						}
						in.read(new char[length]);
						String body = path + " " + cookie;
						String status = path.equals("/redirect") ? "302 Found\r\nSet-Cookie: sid=42; Path=/\r\nLocation: /target"
								: path.equals("/moved") ? "302 Found" : path.equals("/created") ? "201 Created"
								: path.equals("/missing") ? "404 Not Found" : "200 OK";
						socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nX-Test: a\r\nX-Test: b\r\nContent-Length: "
								+ body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
					} catch (IOException e) {
						return;
					}
				}
			}
		}).start();
	}

	@After
	public void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void okResponseKeepsCodeHeadersAndBodyUntilTheBodyIsRead() throws Exception {
		assertEquals(1, HttpManager.doHttpRequest(base + "/ok", "GET", new HashMap<String, String>(), null, 1));
		assertEquals(200, HttpManager.getResponseCode(1));
		String headers = HttpManager.getResponseHeader(1);
		assertTrue(headers, headers.contains("X-Test: a\n") && headers.contains("X-Test: b\n"));
		assertTrue(headers, !headers.startsWith("HTTP") && headers.endsWith("\n"));
		assertArrayEquals("/ok null".getBytes("UTF-8"), HttpManager.getResponseBody(1));
		assertNull(HttpManager.getResponseBody(1));
		assertEquals(404, HttpManager.getResponseCode(1));

		HttpManager.doHttpRequest(base + "/ok", "POST", new HashMap<String, String>(), "x=1", 2);
		assertTrue(HttpManager.removeHttpRequest(2));
		assertNull(HttpManager.getResponseHeader(2));
	}

	@Test
	public void redirectCarriesItsCookieAndAnErrorKeepsItsBody() throws Exception {
		HttpManager.doHttpRequest(base + "/redirect", "GET", new HashMap<String, String>(), null, 3);
		assertEquals(200, HttpManager.getResponseCode(3));
		assertEquals("/target sid=42", new String(HttpManager.getResponseBody(3), "UTF-8"));

		HttpManager.doHttpRequest(base + "/missing", "GET", new HashMap<String, String>(), null, 4);
		assertEquals(404, HttpManager.getResponseCode(4));
		assertEquals("/missing sid=42", new String(HttpManager.getResponseBody(4), "UTF-8"));
	}

	@Test
	public void otherAnswersBelow400KeepTheirBody() throws Exception {
		HttpManager.doHttpRequest(base + "/created", "POST", new HashMap<String, String>(), "x=1", 7);
		assertEquals(201, HttpManager.getResponseCode(7));
		assertEquals("/created null", new String(HttpManager.getResponseBody(7), "UTF-8"));

		// A redirect without Location is the final answer.
		HttpManager.doHttpRequest(base + "/moved", "GET", new HashMap<String, String>(), null, 8);
		assertEquals(302, HttpManager.getResponseCode(8));
		assertEquals("/moved null", new String(HttpManager.getResponseBody(8), "UTF-8"));
	}

	@Test
	public void invalidUrlGivesMinusOne() {
		assertEquals(-1, HttpManager.doHttpRequest("not a url", "GET", new HashMap<String, String>(), null, 5));
		assertEquals(-1, HttpManager.doHttpRequest(base.replace("127.0.0.1", "127.0.0.1:1"), "GET", new HashMap<String, String>(), null, 6));
	}
}
