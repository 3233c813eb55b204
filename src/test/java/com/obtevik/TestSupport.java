/*
 * Gathers what the tests share: the server address and public key, starting the local
 * RechargeServer, a ProxySelector switch that makes chosen paths fail, a wait that pumps the main
 * looper, and direct HTTP calls. Tests start the server in @BeforeClass before building any
 * activity. waitFor is needed after any action whose answer comes from another thread, because the
 * posted callback only runs when the main looper is idled. newToken builds a signed body with sign
 * and sends it through http.
 */
package com.obtevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.RSACoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import recharge.RechargeServer;

/** Shared by the tests: the local recharge server, waiting on the main looper, plain HTTPS calls. */
public final class TestSupport {
	public static final String SERVER = "https://flow.recharge.example/billion";
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCPem8nKmhzOtgzcDErgQ+gMIFvxVh6tqSQJhyXNh0f/BTDhX/hNoUJAZwyiBOaJC9ej/zzt4+Vx9GYMfusYry5UnuSORyyiv6BkRt4X76xtUMsYg1GafI/nGh42kSwL+EqVZorarLWG1+g6LDV1zBNZxNf5FJ3FrTQqUNqXGSdQIDAQAB";

	/**
	 * Captured when the class loads, before failRequests replaces it, so that passing null puts
	 * the original back.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	private TestSupport() {
	}

	/** Requests to paths that match go through a closed port and fail as with no network; null lets all through. */
	public static void failRequests(final String pathRegex) {
		ProxySelector.setDefault(pathRegex == null ? DIRECT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPath().matches(pathRegex)
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** Starts the server (once per JVM) on an ordinary, non-settlement day. */
	public static void startServer() {
		System.setProperty("recharge.today", "2015-03-10");
		RechargeServer.start();
	}

	/** Runs the main looper until the condition holds, as answers arrive from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	public static String sign(String data) throws Exception {
		return RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(data.getBytes(), PUBLIC_KEY));
	}

	/** A token issued by the server, fetched directly (not through the app). */
	public static String newToken() throws Exception {
		String body = http("POST", SERVER + "/token", "{\"time\":\"1\",\"sign\":\"" + sign("time=1") + "\"}");
		// The greedy leading .* picks the last "token" key. With no match the body comes back
		// unchanged, and because . stops at line breaks, other lines of a multi-line body stay in
		// the result. Example: {"code":0,"token":"ab1"} gives ab1.
		return body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
	}

	public static String http(String method, String url, String body) throws Exception {
		// The connection is opened through the default ProxySelector, so failRequests affects
		// these calls as well.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws an IOException here for a 4xx or 5xx status, so error answers
		// fail the call rather than coming back as text.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}
}
