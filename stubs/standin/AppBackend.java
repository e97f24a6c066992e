package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the app's backend: the signed JSON calls on https://api.hotspot.example/... and
 * https://service.example/... (register the device, log in and out, check in, scores, invites,
 * coupons, VIP records, products and orders, VIP binds of a phone or a PC, feedback, the update
 * check), the FAQ page at https://service.example/faq, and on http://api.hotspot.example/ the
 * activity list, the banner images and pages and the update file. It keeps devices, users, VIP
 * records, products, coupons, orders, feedback, activities, the latest version and the carrier
 * accounts VIPs bind, and answers from them. A request whose checksum does not match is refused
 * with code 1, an unknown client with 3, an unknown user with 4, a token that is not the user's
 * with 5.
 */
public final class AppBackend implements HttpHandler {
	static final String API = "api.hotspot.example";
	static final long DAY = 24 * 3600 * 1000L;

	/** The calls in the order they came, by path (client/install, user/login, getActivities, ...). */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
	public final List<JsonObject> activities = Collections.synchronizedList(new ArrayList<JsonObject>());

	private final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<JsonObject> products = new ArrayList<JsonObject>();
	private final Map<String, String[]> coupons = new HashMap<String, String[]>();
	private final List<String[]> wlanAccounts = new ArrayList<String[]>();
	private int serial;
	private int versionCode = 24;
	private String versionName, description;
	private byte[] file;
	private int unsized;

	public static final class User {
		public final String id, shortId, platform, openid, promoCode;
		public String token, unionid, nickname, icon, invitedBy, checkedIn = "", pcTerminal;
		public int remainScore, totalScore;
		/** By VIP type, 1 (phone) and 2 (PC): the expiry (ms) and, for a phone, the bound MAC. */
		public final Map<Integer, Long> vipUntil = new HashMap<Integer, Long>();
		public String bindMac = "";

		User(String id, String platform, String openid) {
			this.id = id;
			this.shortId = String.valueOf(100000 + Integer.parseInt(id.substring(1)));
			this.platform = platform;
			this.openid = openid;
			this.promoCode = "P" + shortId;
		}

		/** Whether the VIP of the type is running. */
		public boolean vip(int type) {
			Long until = vipUntil.get(type);
			return until != null && until > System.currentTimeMillis();
		}
	}

	public static final class Order {
		public final String id, userId, channel;
		public final int productId;
		public boolean paid;

		Order(String id, String userId, int productId, String channel) {
			this.id = id;
			this.userId = userId;
			this.productId = productId;
			this.channel = channel;
		}
	}

	public AppBackend() {
		product(1, 1, "手机VIP月卡", 10, 15, 30, 300);
		product(2, 1, "手机VIP年卡", 98, 180, 365, 0);
		product(3, 2, "电脑VIP月卡", 15, 20, 30, 400);
		product(4, 2, "电脑VIP年卡", 128, 240, 365, 0);
		activity("a1", "新用户注册送金币");
		activity("a2", "邀请好友一起免费上网");
	}

	private void product(int id, int vipType, String name, float price, float listPrice, int days, int score) {
		JsonObject p = new JsonObject();
		p.addProperty("_id", id);
		p.addProperty("vipType", vipType);
		p.addProperty("name", name);
		p.addProperty("price", price);
		p.addProperty("list_price", listPrice);
		p.addProperty(vipType == 1 ? "vip_days" : "pc_vip_days", days);
		JsonArray provinces = new JsonArray();
		provinces.add("sd");
		p.add("provinces", provinces);
		p.addProperty("description", name + "，" + days + "天免费上网");
		p.addProperty("ssid", vipType == 1 ? "CMCC" : "");
		p.addProperty("attentions", "仅限山东移动CMCC热点");
		p.addProperty("score", score);
		products.add(p);
	}

	private void activity(String id, String title) {
		JsonObject a = new JsonObject();
		a.addProperty("activityId", id);
		a.addProperty("title", title);
		a.addProperty("imageUrl", "http://" + API + "/activity/" + id + ".png");
		a.addProperty("pageUrl", "http://" + API + "/activity/" + id + ".html");
		activities.add(a);
	}

	/** A device registered earlier, as client/install does. */
	public synchronized String addDevice(String mac) {
		JsonObject device = new JsonObject();
		device.addProperty("mac", mac);
		return install(device);
	}

	private String install(JsonObject device) {
		String clientId = "c" + (++serial);
		devices.put(clientId, device);
		return clientId;
	}

	/** What a registered device told about itself (imei, mac, brand, model, channel, ...), or null. */
	public synchronized JsonObject device(String clientId) {
		return devices.get(clientId);
	}

	/** A user who signed in earlier with a token, as user/login does. */
	public synchronized User addUser(String platform, String openid) {
		User u = new User("u" + (++serial), platform, openid);
		u.token = "t" + Long.toHexString(Double.doubleToLongBits(Math.random()));
		users.put(u.id, u);
		return u;
	}

	public synchronized User user(String id) {
		return users.get(id);
	}

	/** Adds that many days to the user's VIP of the type (1 phone, 2 PC), from now if it ran out. */
	public synchronized void extendVip(User u, int vipType, int days) {
		long from = u.vip(vipType) ? u.vipUntil.get(vipType) : System.currentTimeMillis();
		u.vipUntil.put(vipType, from + days * DAY);
	}

	/** A one-time code worth points, or days of the VIP type. */
	public synchronized void addCoupon(String code, int points, int vipType, int days) {
		coupons.put(code, new String[] { String.valueOf(points), String.valueOf(vipType), String.valueOf(days), null });
	}

	/** A carrier account that a phone VIP in the province can bind. */
	public synchronized void addWlanAccount(String ssid, String username, String password, String province) {
		wlanAccounts.add(new String[] { ssid, username, password, province, null });
	}

	/** A newer version of the app, with its file. */
	public synchronized void publish(int code, String name, String desc) {
		versionCode = code;
		versionName = name;
		description = desc;
		// The update file is 96 KB of filler bytes made from the version code, with only the two
		// "PK" bytes of a zip header written over its start, so unlike a real update file it is
		// not an installable package.
		file = new byte[96 * 1024];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 31 + code);
		}
		System.arraycopy("PK".getBytes(), 0, file, 0, 2);
	}

	/** The next n downloads of the update file come without a length, as some proxies send them. */
	public synchronized void unsizedDownloads(int n) {
		unsized = n;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		calls.add(path.substring(1));
		if (!"POST".equals(ex.getRequestMethod())) {
			get(ex, path);
			return;
		}
		JsonObject request = JsonParser.parseString(new String(Standins.body(ex), "UTF-8")).getAsJsonObject();
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		String token = cookie.contains("token=") ? cookie.replaceAll(".*token=([^;]*).*", "$1") : null;
		JsonObject reply;
		if (!checksum(request).equals(request.get("checksum").getAsString())) {
			reply = reply(1, "checksum");
		} else {
			reply = answer(host + path, request.get("versionCode").getAsInt(), request.getAsJsonObject("data"), token);
		}
		reply.addProperty("timestamp", System.currentTimeMillis());
		Standins.send(ex, 200, "application/json", reply.toString());
	}

	/** The client's sign: SHA-1 over pv, platform, timestamp, versionCode and the data's values by key. */
	private static String checksum(JsonObject request) {
		StringBuilder s = new StringBuilder();
		for (String key : new String[] { "pv", "platform", "timestamp", "versionCode" }) {
			s.append(request.get(key).getAsString());
		}
		for (Map.Entry<String, JsonElement> e : new TreeMap<String, JsonElement>(request.getAsJsonObject("data").asMap()).entrySet()) {
			s.append(e.getValue().getAsString());
		}
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(s.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized JsonObject answer(String call, int clientVersion, JsonObject in, String token) throws IOException {
		JsonObject data = new JsonObject();
		String clientId = string(in, "clientId");
		if (call.equals(API + "/client/install")) {
			data.addProperty("clientId", install(in));
			return ok(data);
		}
		if (!devices.containsKey(clientId)) {
			return reply(3, "unknown client");
		}
		if (call.equals(API + "/user/login")) {
			String platform = string(in, "platform"), openid = string(in, "openid");
			if (platform == null || openid == null || openid.isEmpty()) {
				return reply(1001, "sign-in not verified");
			}
			// A WeChat user is the same person in every WeChat app: known by the union id.
			String unionid = "".equals(string(in, "unionid")) ? null : string(in, "unionid");
			User u = null;
			for (User each : users.values()) {
				if (each.platform.equals(platform) && (unionid != null ? unionid.equals(each.unionid) : each.openid.equals(openid))) {
					u = each;
				}
			}
			if (u == null) {
				u = addUser(platform, openid);
				u.unionid = unionid;
			}
			u.token = "t" + (++serial) + Long.toHexString(System.nanoTime());
			u.nickname = string(in, "nickname");
			u.icon = string(in, "headIconUrl");
			data.addProperty("userId", u.id);
			data.addProperty("shortId", u.shortId);
			data.addProperty("rememberToken", u.token);
			data.addProperty("expires", 30 * 24 * 3600);
			data.addProperty("promoCode", u.promoCode);
			return ok(data);
		}
		if (call.equals("service.example/client/updateCheck")) {
			if (versionCode <= clientVersion || file == null) {
				return reply(1001, "已是最新版本");
			}
			data.addProperty("versionCode", versionCode);
			data.addProperty("versionName", versionName);
			data.addProperty("fileUrl", "http://" + API + "/download/yiwifi-" + versionName + ".apk");
			data.addProperty("fileSize", String.format("%.1fKB", file.length / 1024f));
			data.addProperty("fileMd5", md5(file));
			data.addProperty("description", description);
			return ok(data);
		}
		User u = users.get(string(in, "userId"));
		if (call.equals(API + "/user/logout")) {
			if (u != null && u.token != null && u.token.equals(token)) {
				u.token = null;
			}
			return ok(data);
		}
		if (call.equals(API + "/user/feedback")) {
			Map<String, String> f = new HashMap<String, String>();
			f.put("clientId", clientId);
			f.put("userId", string(in, "userId"));
			f.put("content", URLDecoder.decode(string(in, "content"), "UTF-8"));
			f.put("contactInfo", URLDecoder.decode(string(in, "contactInfo"), "UTF-8"));
			feedback.add(f);
			return ok(data);
		}
		if (u == null) {
			return reply(4, "unknown user");
		}
		if (u.token == null || !u.token.equals(token)) {
			return reply(5, "token expired");
		}
		if (call.equals(API + "/user/checkin")) {
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (today.equals(u.checkedIn)) {
				return reply(2001, "今天已经签到过了");
			}
			u.checkedIn = today;
			score(u, 10);
			data.addProperty("freeScore", 10);
		} else if (call.equals(API + "/user/queryAsset")) {
			data.addProperty("remainScore", u.remainScore);
			data.addProperty("totalScore", u.totalScore);
		} else if (call.equals(API + "/user/queryBeInvited")) {
			int count = 0;
			for (User each : users.values()) {
				count += u.id.equals(each.invitedBy) ? 1 : 0;
			}
			data.addProperty("count", count);
		} else if (call.equals(API + "/user/activateCoupon")) {
			return activate(u, string(in, "couponCode"));
		} else if (call.equals(API + "/buy/createSignOrder") || call.equals(API + "/buy/createCreditOrder")) {
			return order(u, in.get("productId").getAsInt(), string(in, "paymentChannel"));
		} else if (call.equals(API + "/vip/requestMobileBind")) {
			return bindPhone(u, string(in, "ssid"), string(in, "mac"));
		} else if (call.equals(API + "/vip/requestPcBind")) {
			return bindPc(u, string(in, "s"));
		} else if (call.equals("service.example/user/queryUserStatus")) {
			// 0 no phone VIP, 1 a VIP not bound yet, 2 bound to this device, 3 run out, 4 bound to another device
			int status = u.vip(1) ? ("".equals(u.bindMac) ? 1 : u.bindMac.equals(string(devices.get(clientId), "mac")) ? 2 : 4)
					: u.vipUntil.containsKey(1) ? 3 : 0;
			data.addProperty("status", status);
			data.addProperty("remainScore", u.remainScore);
		} else if (call.equals("service.example/user/getVipInfo")) {
			JsonArray vips = new JsonArray();
			for (int type = 1; type <= 2; type++) {
				if (u.vipUntil.containsKey(type)) {
					JsonObject v = new JsonObject();
					v.addProperty("vipType", type);
					v.addProperty("ssid", type == 1 ? "CMCC" : "");
					v.addProperty("province", "sd");
					v.addProperty("bindMac", type == 1 ? u.bindMac : "");
					v.addProperty("expiredAt", u.vipUntil.get(type));
					vips.add(v);
				}
			}
			if (vips.size() == 0) {
				return reply(1001, "not a VIP");
			}
			data.add("vips", vips);
		} else {
			return reply(404, "no such call");
		}
		return ok(data);
	}

	private static void score(User u, int points) {
		u.remainScore += points;
		u.totalScore += points;
	}

	private JsonObject activate(User u, String code) {
		String[] c = coupons.get(code);
		if (c != null && c[3] == null) {
			c[3] = u.id;
			score(u, Integer.parseInt(c[0]));
			if (Integer.parseInt(c[2]) > 0) {
				extendVip(u, Integer.parseInt(c[1]), Integer.parseInt(c[2]));
			}
			return reply(0, Integer.parseInt(c[2]) > 0 ? (c[1].equals("1") ? "手机" : "电脑") + "VIP会员延长" + c[2] + "天" : "获得" + c[0] + "金币");
		}
		if (c != null) {
			return reply(3002, "该激活码已被使用");
		}
		for (User owner : users.values()) {
			if (owner.promoCode.equals(code) && owner != u && u.invitedBy == null) {
				u.invitedBy = owner.id;
				score(u, 50);
				score(owner, 50);
				return reply(0, "邀请码有效，获得50金币");
			}
		}
		return reply(3001, "激活码无效");
	}

	private JsonObject order(User u, int productId, String channel) {
		JsonObject p = null;
		for (JsonObject each : products) {
			p = each.get("_id").getAsInt() == productId ? each : p;
		}
		if (p == null) {
			return reply(3003, "no such product");
		}
		Order o = new Order("o" + (++serial), u.id, productId, channel);
		JsonObject data = new JsonObject();
		if ("credit".equals(channel)) {
			int score = p.get("score").getAsInt();
			if (score == 0 || u.remainScore < score) {
				return reply(3001, "金币不足");
			}
			u.remainScore -= score;
			int type = p.get("vipType").getAsInt();
			extendVip(u, type, p.get(type == 1 ? "vip_days" : "pc_vip_days").getAsInt());
			o.paid = true;
			data.addProperty("remainScore", u.remainScore);
		} else {
			// The partner and seller ids are fixed values, and the sign below is only an MD5 of
			// this text, not the RSA signature that Alipay's SDK checks; the PayTask in these
			// stubs ignores the order text and never checks it.
			String info = "partner=\"2088000000000000\"&seller_id=\"pay@hotspot.example\"&out_trade_no=\"" + o.id
					+ "\"&subject=\"" + p.get("name").getAsString() + "\"&total_fee=\"" + p.get("price").getAsString()
					+ "\"&notify_url=\"https://" + API + "/buy/alipayNotify\"";
			data.addProperty("orderInfo", info);
			data.addProperty("sign", md5(info.getBytes()));
		}
		orders.add(o);
		return ok(data);
	}

	private JsonObject bindPhone(User u, String ssid, String mac) {
		if (!u.vip(1)) {
			return reply(1001, "not a phone VIP");
		}
		if (u.bindMac.equals(mac)) {
			return reply(1002, "already bound to this device");
		}
		for (String[] a : wlanAccounts) {
			if (a[0].equals(ssid) && (a[4] == null || a[4].equals(u.id))) {
				a[4] = u.id;
				u.bindMac = mac;
				JsonObject data = new JsonObject();
				String serviceId = "s" + (++serial);
				data.addProperty("serviceId", serviceId);
				data.addProperty("ssid", ssid);
				data.addProperty("accountType", 1);
				data.addProperty("wlanUsername", a[1]);
				data.addProperty("wlanPassword", a[2]);
				data.addProperty("notifyUrl", "http://report.hotspot.example/bindResult?serviceId=" + serviceId);
				return ok(data);
			}
		}
		return reply(1005, "no account free");
	}

	/** The PC client's QR code reads yiwifi-pc:<terminal>; one PC VIP binds one terminal. */
	private JsonObject bindPc(User u, String scanned) {
		if (scanned == null || !scanned.matches("yiwifi-pc:\\w+")) {
			return reply(2004, "illegal request");
		}
		if (!u.vip(2)) {
			return reply(2001, "not a PC VIP");
		}
		String terminal = scanned.substring(10);
		if (u.pcTerminal != null && !u.pcTerminal.equals(terminal)) {
			return reply(2002, "already bound");
		}
		u.pcTerminal = terminal;
		JsonObject data = new JsonObject();
		data.addProperty("serviceId", "pc" + u.id);
		data.addProperty("bindCode", md5((u.id + terminal).getBytes()).replaceAll("[^A-Za-z0-9]", "").substring(0, 20).toUpperCase());
		return ok(data);
	}

	/** The GET side: the activity list, a banner's image or page, the update file, the product list and the FAQ page. */
	private void get(HttpExchange ex, String path) throws IOException {
		if (path.equals("/buy/getProductList")) {
			String type = Standins.params(ex).get("vip_type");
			JsonArray list = new JsonArray();
			for (JsonObject p : products) {
				if (p.get("vipType").getAsString().equals(type)) {
					list.add(p);
				}
			}
			JsonObject data = new JsonObject();
			data.add("products", list);
			send(ex, ok(data));
		} else if (path.equals("/getActivities")) {
			JsonObject data = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject a : activities) {
				list.add(a);
			}
			data.addProperty("count", list.size());
			data.add("activities", list);
			send(ex, list.size() == 0 ? reply(1001, "no activities") : ok(data));
		} else if (path.equals("/faq")) {
			Standins.send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
					+ "<h1>常见问题</h1><h3>怎样免费上网？</h3><p>连上CMCC、ChinaNet或ChinaUnicom热点后，点一键连接，易WiFi为您登录。</p>"
					+ "<h3>免费时长用完了怎么办？</h3><p>每天签到领金币，用金币兑换VIP，或购买VIP。</p>"
					+ "<h3>怎样下线？</h3><p>在主界面点断开连接，易WiFi为您退出热点的登录。</p></body></html>");
		} else if (path.matches("/activity/a\\d+\\.png")) {
			Standins.send(ex, 200, "image/png", png(480, 160, path.hashCode()));
		} else if (path.matches("/activity/a\\d+\\.html")) {
			Standins.send(ex, 200, "text/html", "<html><body><h1>" + path.substring(10, path.length() - 5) + "</h1></body></html>");
		} else if (file != null && path.equals("/download/yiwifi-" + versionName + ".apk")) {
			boolean sized;
			synchronized (this) {
				sized = unsized == 0;
				unsized = Math.max(0, unsized - 1);
			}
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, sized ? file.length : 0);
			OutputStream out = ex.getResponseBody();
			out.write(file);
			out.close();
		} else {
			Standins.send(ex, 404, "text/plain", "not found");
		}
	}

	private static void send(HttpExchange ex, JsonObject reply) throws IOException {
		reply.addProperty("timestamp", System.currentTimeMillis());
		Standins.send(ex, 200, "application/json", reply.toString());
	}

	private static String string(JsonObject in, String key) {
		return in.has(key) ? in.get(key).getAsString() : null;
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A w x h PNG: two bands of colour made from the seed. */
	static byte[] png(int w, int h, int seed) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(0);
			int rgb = y < h * 2 / 3 ? seed | 0x404040 : ~seed & 0xffffff;
			for (int x = 0; x < w; x++) {
				z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		out.writeInt(data.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.write(type.getBytes());
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	private static JsonObject ok(JsonObject data) {
		JsonObject reply = reply(0, "");
		reply.add("data", data);
		return reply;
	}

	/** A reply without data: code 0 with a text to show, or a refusal. */
	private static JsonObject reply(int code, String desc) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("codeDesc", desc);
		return reply;
	}
}
