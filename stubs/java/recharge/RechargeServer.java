/*
 * Stand-in for the app's recharge server: a small working replacement that serves every host the app
 * names (flow.recharge.example, flow.service.example, api.recharge.example, flow.appsite.example,
 * update.umeng.example) over HTTPS on this machine. Tokens and orders live in memory; number ranges,
 * packages, pay accounts and the newest app version come from /recharge/recharge-data.json.
 */
package recharge;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class RechargeServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter ORDER_NUM = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static boolean started = false;
	private static JsonObject data;
	private static final Set<String> tokens = new HashSet<String>();
	private static final List<Order> orders = new ArrayList<Order>();
	private static int counter = 0;

	private static class Order {
		String token, num, phone, location, isp, time;
		int size, status;
		BigDecimal price;
	}

	/** Starts the server once per JVM; later calls (from any class loader's copy) do nothing. */
	public static synchronized void start() {
		int port = Integer.getInteger("recharge.port", 443);
		String flag = "recharge.started." + port;
		if (started || System.getProperty(flag) != null) {
			return;
		}
		try (InputStream in = RechargeServer.class.getResourceAsStream("/recharge/recharge-data.json")) {
			data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
			char[] password = System.getProperty("recharge.keystore.password").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream ks = new FileInputStream(System.getProperty("recharge.keystore"))) {
				store.load(ks, password);
			}
			// The JDK's own TLS provider, whatever providers the host (e.g. Robolectric) put first.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(store, password);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server;
			try {
				server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			} catch (BindException e) {
				started = true; // another copy already listens on the port
				return;
			}
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", RechargeServer::handle);
			// Requests run one at a time on the thread start() makes; started from a daemon thread, that thread
			// is a daemon too and never keeps the JVM alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
			System.setProperty(flag, "true");
		} catch (Exception e) {
			throw new IllegalStateException("recharge server did not start", e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String file = data.getAsJsonObject("update").get("file").getAsString();
			// The download answers with the configured file name repeated 64 times, a fixed body
			// rather than a real APK, so anything that tries to install or unpack the downloaded
			// file gets no valid package.
			if (method.equals("GET") && path.equals("/download/" + file)) {
				send(ex, 200, "application/vnd.android.package-archive", file.repeat(64).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer = answer(method, path, query(ex.getRequestURI().getRawQuery()), json(body),
					ex.getRequestHeaders().getFirst("Host"));
			send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
					GSON.toJson(answer == null ? fail("not found") : answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The answer to one request, or null for an unknown path. */
	private static Object answer(String method, String path, Map<String, String> q, JsonObject b, String host) {
		String token = q.get("token");
		if (method.equals("GET") && path.equals("/update")) {
			JsonObject u = data.getAsJsonObject("update");
			return map("versionCode", u.get("versionCode").getAsInt(), "versionName", u.get("versionName").getAsString(),
					"log", u.get("log").getAsString(), "path", "https://" + host + "/download/" + u.get("file").getAsString());
		} else if (method.equals("POST") && (path.equals("/billion/token") || path.equals("/billion/token/auth"))) {
			if (!signed(b)) {
				return fail("签名错误");
			} else if (path.endsWith("auth")) {
				return tokens.contains(str(b, "token")) ? map("success", true) : fail("token无效");
			}
			String t = random(10);
			tokens.add(t);
			return map("token", t);
		} else if (method.equals("GET") && (path.equals("/billion/wherephone") || path.equals("/billion/package_available"))) {
			JsonObject range = range(q.get("phone"));
			if (range == null) {
				return fail("号码不在服务范围内");
			}
			JsonObject isp = isp(range);
			if (path.endsWith("wherephone")) {
				return map("success", true, "phone", q.get("phone"), "location", range.get("location").getAsString(),
						"isp_name", isp.get("name").getAsString());
			}
			// The setting recharge.today (yyyy-MM-dd) stands in for the date, as a phone's clock would.
			String day = System.getProperty("recharge.today");
			LocalDate today = day == null ? LocalDate.now() : LocalDate.parse(day);
			boolean settlement = today.getDayOfMonth() == today.lengthOfMonth(); // month's last day: no packages
			Map<String, Object> m = settlement ? map("success", true) : map();
			m.putAll(map("isp_id", range.get("isp_id").getAsInt(), "isp_name", isp.get("name").getAsString(),
					"location", range.get("location").getAsString()));
			m.put(settlement ? "settlement" : "packages", settlement ? true : map("fast", isp.get("fast"), "slow", isp.get("slow")));
			return m;
		} else if (method.equals("POST") && path.equals("/billion/orders")) {
			return order(b);
		} else if (method.equals("GET") && path.equals("/billion/orders")) {
			String month = q.get("month");
			if (!tokens.contains(token) || month == null || !month.matches("\\d{6}")) {
				return fail("参数错误");
			}
			String prefix = month.substring(0, 4) + "-" + month.substring(4) + "-";
			List<Object> items = new ArrayList<Object>();
			for (Order o : orders) {
				if (o.token.equals(token) && o.time.startsWith(prefix)) {
					items.add(map("package_size", o.size, "payprice", o.price, "order_num", o.num, "order_type", 1,
							"time", o.time, "status", o.status,
							"phone", map("isp_name", o.isp, "number", o.phone, "location", o.location)));
				}
			}
			return map("code", "0", "items", items);
		} else if (method.equals("DELETE") && path.startsWith("/billion/orders/")) {
			String num = path.substring("/billion/orders/".length());
			for (Order o : orders) {
				if (o.num.equals(num) && o.token.equals(token) && (o.status == 1 || o.status == 4 || o.status == 6 || o.status == 8)) {
					if (o.status == 1) {
						o.status = 6; // a waiting order is closed, a finished one removed
					} else {
						orders.remove(o);
					}
					return map("code", "0");
				}
			}
			return map("code", "1");
		} else if (method.equals("GET") && path.equals("/billion/orders_sum_year")) {
			String year = q.get("year");
			if (!tokens.contains(token) || year == null || !year.matches("\\d{4}")) {
				return fail("参数错误");
			}
			int[] counts = new int[13];
			for (Order o : orders) {
				if (o.token.equals(token) && o.time.startsWith(year + "-")) {
					counts[Integer.parseInt(o.time.substring(5, 7))]++;
				}
			}
			Map<String, Object> m = map("success", true);
			for (int i = 1; i <= 12; i++) {
				if (counts[i] > 0) {
					m.put(String.valueOf(i), counts[i]);
				}
			}
			return m;
		}
		return null;
	}

	/** A new waiting order (status 1) with the pay parameters of its pay type. */
	private static Object order(JsonObject b) {
		String payType = str(b, "pay_type");
		if (!signed(b)) {
			return fail("签名错误");
		} else if (!tokens.contains(str(b, "token"))) {
			return fail("token无效");
		} else if (!"1".equals(payType) && !"2".equals(payType)) {
			return fail("支付方式错误");
		}
		JsonObject range = range(str(b, "phone"));
		JsonObject pkg = null;
		if (range != null) {
			for (String speed : new String[] { "slow", "fast" }) {
				for (JsonElement e : isp(range).getAsJsonArray(speed)) {
					if (e.getAsJsonObject().get("id").getAsString().equals(str(b, "package_id"))) {
						pkg = e.getAsJsonObject();
					}
				}
			}
		}
		if (pkg == null) {
			return fail("套餐不存在");
		}
		Order o = new Order();
		o.token = str(b, "token");
		o.phone = str(b, "phone");
		o.location = range.get("location").getAsString();
		o.isp = isp(range).get("name").getAsString();
		o.size = Integer.parseInt(pkg.get("size").getAsString());
		o.price = new BigDecimal(pkg.get("salePrice").getAsString());
		// The app sends Unix seconds + 8 h, so read as UTC it is the Beijing wall-clock time.
		o.time = TIME.format(Instant.ofEpochSecond(Long.parseLong(str(b, "time"))).atOffset(ZoneOffset.UTC));
		o.status = 1;
		o.num = ORDER_NUM.format(LocalDateTime.now(ZoneOffset.ofHours(8))) + String.format("%04d", ++counter);
		orders.add(o);
		if (payType.equals("1")) {
			JsonObject wx = data.getAsJsonObject("wechat");
			String appid = wx.get("appid").getAsString(), partnerid = wx.get("partnerid").getAsString();
			String prepayid = "wx" + o.num, noncestr = random(16);
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			// WeChat Pay signs these fields by appending the merchant API key before hashing and
			// upper-casing the MD5; here the string is hashed alone into lower-case hex, and
			// prepayid is built from the order number instead of being issued by WeChat Pay.
			String sign = md5("appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=" + partnerid
					+ "&prepayid=" + prepayid + "&timestamp=" + timestamp);
			return map("success", true, "order_num", o.num, "appid", appid, "partnerid", partnerid, "prepayid", prepayid,
					"package", "Sign=WXPay", "noncestr", noncestr, "timestamp", timestamp, "sign", sign);
		}
		String info = "partner=" + data.getAsJsonObject("alipay").get("partner").getAsString() + "&out_trade_no=" + o.num
				+ "&subject=" + pkg.get("name").getAsString() + "&total_fee=" + o.price.toPlainString();
		return map("success", true, "order_num", o.num, "order_info", info + "&sign=" + md5(info));
	}

	/** The range holding an 11-digit mainland number, or null. */
	private static JsonObject range(String phone) {
		if (phone != null && phone.matches("1\\d{10}")) {
			for (JsonElement e : data.getAsJsonArray("ranges")) {
				if (phone.startsWith(e.getAsJsonObject().get("prefix").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject isp(JsonObject range) {
		return data.getAsJsonObject("isps").getAsJsonObject(range.get("isp_id").getAsString());
	}

	/** A signed body: a numeric time and a sign that is Base64 of one 1024-bit RSA block (not decryptable here). */
	private static boolean signed(JsonObject b) {
		String time = str(b, "time"), sign = str(b, "sign");
		try {
			return time != null && time.matches("\\d{1,12}") && sign != null && Base64.getMimeDecoder().decode(sign).length == 128;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static String str(JsonObject b, String key) {
		JsonElement e = b == null ? null : b.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static JsonObject json(String body) {
		try {
			JsonElement e = GSON.fromJson(body, JsonElement.class);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		return map("success", false, "msg", msg);
	}

	private static String random(int length) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) {
			s.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return s.toString();
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
