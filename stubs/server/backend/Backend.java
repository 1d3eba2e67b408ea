/*
 * Routes requests by path: delivery.php polls wait on the push queue, /androidapi/ calls get any
 * form-encoded POST body merged into the query and run one script under the instance lock, and
 * other paths serve stored bytes or 404. A null script answer becomes 404, a String goes out as
 * HTML and anything else as Gson JSON. Scripts change the seeded row lists in place; list answers
 * filter, put the latest-added row first, take page p of n and project rows through a key array.
 * Several scripts find the caller by the indexlogin.php token passed as "we".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stands in for the app's PHP backend: the scripts under http://HOST/{app_die}/androidapi/ and the
 * push channel under http://HOST/{app_key}/application/androidpush/delivery.php. A JDK HttpServer
 * on 127.0.0.1 serves them from an in-memory store seeded from /backend/seed.json (categories,
 * members, products, buy requests, articles, comments, banners, pages), and serves the seed
 * images, uploaded files, the QR code image and the app package files back by URL.
 */
public final class Backend {
	private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final int PAGE = 10;
	private static final List<String> IMAGE_KEYS = Arrays.asList("thumbnail", "thumb", "certification");
	private static final String[] ARTICLE_ITEM = { "id", "typeId", "title", "digest", "thumbnail", "addTime" };
	private static final String[] ARTICLE_DETAIL = { "id", "typeId", "title", "digest", "content", "thumbnail",
			"addTime" };
	private static final String[] PRODUCT_ITEM = { "id", "title", "price", "thumbnail", "digest", "membername",
			"memberid", "addTime" };
	private static final String[] PRODUCT_DETAIL = { "id", "title", "price", "content", "addTime" };
	private static final String[] BUY_ITEM = { "id", "typeId", "title", "digest", "content", "addTime" };
	private static final String[] BUY_DETAIL = { "id", "typeId", "title", "digest", "content", "thumbnail",
			"contact", "tel", "addTime" };
	private static final String[] SHOP_ITEM = { "id", "company", "mailbox", "thumbnail", "sheng", "shengname", "shi",
			"abstract", "address", "avip" };
	private static final String[] SHOP_DETAIL = { "id", "company", "mailbox", "thumbnail", "sheng", "shengname",
			"shi", "contact", "tel", "fax", "abstract", "mobile", "mail", "qq", "website", "address", "score", "avip",
			"addTime", "coorlat", "coorlng" };
	private static final String[] COMMENT = { "id", "content", "mailbox", "thumbnail", "addTime" };
	private static final String[] PARTNER = { "mailbox", "company", "contact", "tel", "mobile", "abstract",
			"address", "sheng" };
	private static final String[] BANNER = { "id", "title", "thumbnail", "lurl", "instructions", "color" };
	private static final String[] CERTIFICATE = { "id", "webappname", "certification", "recordpeople", "recordof" };

	private final HttpServer server;
	private final ExecutorService executor;
	private final String base;
	private final Random random = new Random();

	private final Map<String, Tree> trees = new HashMap<>();
	private final List<Map<String, Object>> members;
	private final List<Map<String, Object>> products;
	private final List<Map<String, Object>> buys;
	private final List<Map<String, Object>> articles;
	private final List<Map<String, Object>> comments;
	private final Map<String, Object> seed;
	private final Map<String, String> tokenOf = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final List<String> queries = new ArrayList<>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();
	private final BlockingQueue<String[]> pushes = new LinkedBlockingQueue<>();
	private int latestCode = -1;
	private String latestName;
	private String latestInfo;
	private byte[] qrCode;

	/** A category tree: the type list as served, its nodes by id and each node's parent id. */
	private static final class Tree {
		final List<Object> roots;
		final Map<String, Map<String, Object>> byId = new HashMap<>();
		final Map<String, String> parentOf = new HashMap<>();

		Tree(List<Object> roots) {
			this.roots = roots;
			index(roots, null);
		}

		@SuppressWarnings("unchecked")
		private void index(List<Object> nodes, String parent) {
			for (Object o : nodes) {
				Map<String, Object> node = (Map<String, Object>) o;
				String id = s(node, "ptsid");
				byId.put(id, node);
				parentOf.put(id, parent);
				if (node.get("items") instanceof List) {
					index((List<Object>) node.get("items"), id);
				}
			}
		}

		/** Whether typeId is category id or lies under it. */
		boolean covers(String id, String typeId) {
			for (String t = typeId; t != null; t = parentOf.get(t)) {
				if (t.equals(id)) {
					return true;
				}
			}
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private Backend(int port) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
			seed = (Map<String, Object>) JSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
		}
		Map<String, Object> categories = (Map<String, Object>) seed.get("categories");
		for (String name : categories.keySet()) {
			trees.put(name, new Tree((List<Object>) categories.get(name)));
		}
		members = rows("members");
		products = rows("products");
		buys = rows("buys");
		articles = rows("articles");
		comments = rows("comments");
		for (Map<String, Object> c : comments) {
			Map<String, Object> m = member(s(c, "memberid"));
			c.put("mailbox", s(m, "mailbox"));
			c.put("thumbnail", s(m, "thumbnail"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with a fresh seeded store. */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** http://localhost:PORT, the origin of every URL the stand-in hands out. */
	public String baseUrl() {
		return base;
	}

	/** Queues a push message; the next delivery.php poll answers it. */
	public void queuePush(String title, String content) {
		pushes.add(new String[] { title, content });
	}

	/** Makes app_upload.php offer this version to apps whose version is lower. */
	public synchronized void setLatestVersion(int versionCode, String versionName, String info) {
		latestCode = versionCode;
		latestName = versionName;
		latestInfo = info;
	}

	/** The last code sms.php "sent" to this phone number, or null. */
	public synchronized String lastSmsCode(String tel) {
		return smsCodes.get(tel);
	}

	/** Drops the member with this id, as the site's manager would. */
	public synchronized void deleteMember(String id) {
		members.remove(member(id));
	}

	/** The raw query strings of the script requests so far, oldest first. */
	public synchronized List<String> queries() {
		return new ArrayList<>(queries);
	}

	/** The contents of the feedback received so far, oldest first. */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/application/androidpush/delivery.php")) {
				delivery(ex);
				return;
			}
			int api = path.indexOf("/androidapi/");
			if (api >= 0) {
				byte[] body = "POST".equals(ex.getRequestMethod()) ? ex.getRequestBody().readAllBytes() : null;
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
					q.putAll(query(new String(body, StandardCharsets.UTF_8)));
				}
				Object answer;
				synchronized (this) {
					queries.add(ex.getRequestURI().getRawQuery());
					answer = script(path.substring(api + "/androidapi/".length()), q, type, body);
				}
				if (answer == null) {
					send(ex, 404, "text/html; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
				} else if (answer instanceof String) {
					send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8",
							JSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			byte[] file = null;
			if (path.startsWith("/img/") && !path.contains("..")) {
				try (InputStream in = Backend.class.getResourceAsStream("/backend" + path)) {
					file = in == null ? null : in.readAllBytes();
				}
			} else if (path.startsWith("/upload/")) {
				synchronized (this) {
					file = uploads.get(path.substring("/upload/".length()));
				}
			} else if (path.equals("/code/qr.png")) {
				file = qrCode();
			} else if (path.equals("/download/app.apk")) {
				file = "app package 1".getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/download/app-")) {
				synchronized (this) {
					if (latestName != null && path.equals("/download/app-" + latestName + ".apk")) {
						file = ("app package " + latestName).getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			if (file == null) {
				send(ex, 404, "text/html; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, contentType(path), file);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/html; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".gif")) {
			return "image/gif";
		}
		if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/** Holds the poll up to 3 s for a queued message; answers nothing when none comes. */
	private void delivery(HttpExchange ex) throws IOException {
		String[] message = null;
		try {
			message = pushes.poll(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] body = message == null ? new byte[0]
				: JSON.toJson(obj("singer", obj("title", message[0], "content", message[1])))
						.getBytes(StandardCharsets.UTF_8);
		send(ex, 200, "application/json; charset=utf-8", body);
	}

	/** Query parameters, %XX and '+' decoded as UTF-8; empty pairs (from "&&") are skipped. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- scripts ----

	private Object script(String name, Map<String, String> q, String contentType, byte[] body) {
		switch (name) {
		case "product_json.php":
			return obj("items", trees.get("product").roots);
		case "buy_json.php":
			return obj("items", trees.get("buy").roots);
		case "member_json.php":
			return obj("items", trees.get("member").roots);
		case "article_json.php":
			return obj("items", trees.get("article").roots);
		case "fenlei_product.php":
			return subCategories(q);
		case "index_xin.php":
			return home(q);
		case "indexarticlec.php":
			return articles(q);
		case "indexproduct.php":
			return products(q);
		case "member_product.php":
			return productDetail(q.get("product_id"), q);
		case "indexbuy.php":
			return buys(q);
		case "indexmember.php":
			return shops(q);
		case "indexlogin.php":
			return login(q);
		case "indexregister.php":
			return register(q);
		case "sms.php":
			return sms(q);
		case "updatepwd.php":
			return resetPassword(q);
		case "auth.php":
			return member(q.get("tid")) != null ? obj("return", "1") : obj("return", "0", "message", "该会员不存在，请重新登录");
		case "update.php":
			return update(q);
		case "upload_cniyv.php":
			return upload(q, contentType, body);
		case "indexproductadd.php":
			return addProduct(q);
		case "indexbuy_add.php":
			return addBuy(q);
		case "indexproduct_del.php":
			return delete(products, q);
		case "indexbuy_del.php":
			return delete(buys, q);
		case "indexcomments.php":
			return addComment(q);
		case "indexcompanyscore.php":
			return rate(q);
		case "indexfeedback.php":
			return addFeedback(q);
		case "indexpage.php":
			if ("1".equals(q.get("d"))) {
				return obj("items", List.of(seed.get("about")));
			}
			return obj("items", "2".equals(q.get("d")) ? List.of(seed.get("contact")) : List.of());
		case "indexcertificate.php":
			return obj("items", List.of(view(map(seed.get("certificate")), CERTIFICATE)));
		case "code.php":
			return obj("code", base + "/code/qr.png");
		case "indexmore_banner.php":
			return obj("thumbnail", image(String.valueOf(seed.get("moreBanner"))));
		case "app_upload.php":
			return appUpdate(q);
		default:
			return null;
		}
	}

	private Object subCategories(Map<String, String> q) {
		Map<String, String> treeOf = Map.of("member_opt", "member", "news_opt", "article", "gongsi_opt", "product");
		Tree tree = trees.get(treeOf.getOrDefault(String.valueOf(q.get("name")), ""));
		Map<String, Object> node = tree == null ? null : tree.byId.get(q.get("ptsid"));
		Object items = node == null ? null : node.get("items");
		return obj("items", items == null ? List.of() : items);
	}

	private Object home(Map<String, String> q) {
		List<Object> banner = new ArrayList<>();
		for (Object b : (List<?>) seed.get("banner")) {
			banner.add(banner(map(b)));
		}
		List<Object> bannertwo = new ArrayList<>();
		for (Object b : (List<?>) seed.get("bannertwo")) {
			bannertwo.add(banner(map(b)));
		}
		return obj("color", List.of(obj("bgcolor", seed.get("bgcolor"))), "banner", banner, "bannertwo", bannertwo,
				"newsitems", views(slice(newest(articles), p(q), n(q)), ARTICLE_ITEM));
	}

	private Map<String, Object> banner(Map<String, Object> row) {
		Map<String, Object> b = view(row, BANNER);
		b.put("url", row.get("url"));
		return b;
	}

	private Object articles(Map<String, String> q) {
		if (q.containsKey("d")) {
			Map<String, Object> a = find(articles, q.get("d"));
			Map<String, Object> res = obj("items", a == null ? List.of() : List.of(view(a, ARTICLE_DETAIL)));
			addComments(res, "1", q.get("d"), q);
			return res;
		}
		String t = q.get("t");
		return list(filter(articles, a -> q.containsKey("s") ? matches(q.get("s"), a, "title", "digest", "content")
				: t == null || trees.get("article").covers(t, s(a, "typeId"))), q, a -> view(a, ARTICLE_ITEM));
	}

	private Object products(Map<String, String> q) {
		if (q.containsKey("d")) {
			return productDetail(q.get("d"), q);
		}
		String c = q.get("c");
		Map<String, Object> res = list(filter(products, p -> q.containsKey("s")
				? matches(q.get("s"), p, "title", "digest", "content", "membername")
				: c == null || trees.get("product").covers(c, s(p, "typeId"))), q, p -> view(p, PRODUCT_ITEM));
		res.put("cotal", String.valueOf(((List<?>) res.get("items")).size()));
		res.put("cos", c == null ? "" : c);
		return res;
	}

	private Object productDetail(String id, Map<String, String> q) {
		Map<String, Object> p = find(products, id);
		Map<String, Object> owner = p == null ? null : member(s(p, "memberid"));
		List<Object> thumbs = new ArrayList<>();
		if (p != null) {
			for (Object t : (List<?>) p.get("mthumb")) {
				thumbs.add(obj("thumb", image(String.valueOf(t))));
			}
		}
		Map<String, Object> res = obj("items", p == null ? List.of() : List.of(view(p, PRODUCT_DETAIL)), "mthumb",
				thumbs, "gs_id", s(owner, "id"), "gsName", s(owner, "company"), "gstel", s(owner, "tel"));
		addComments(res, "2", id, q);
		return res;
	}

	private Object buys(Map<String, String> q) {
		if (q.containsKey("d")) {
			Map<String, Object> b = find(buys, q.get("d"));
			return obj("items", b == null ? List.of() : List.of(view(b, BUY_DETAIL)));
		}
		String t = q.get("t");
		return list(filter(buys, b -> q.containsKey("s") ? matches(q.get("s"), b, "title", "digest", "content")
				: t == null || trees.get("buy").covers(t, s(b, "typeId"))), q, this::buyItem);
	}

	/** A buy request as a list row: its content as text; only the detail answer keeps the HTML. */
	private Map<String, Object> buyItem(Map<String, Object> row) {
		Map<String, Object> v = view(row, BUY_ITEM);
		v.put("content", text(s(row, "content")));
		return v;
	}

	private Object shops(Map<String, String> q) {
		if (q.containsKey("d")) {
			String id = q.get("d");
			Map<String, Object> m = member(id);
			int n = n(q);
			List<Map<String, Object>> own = newest(filter(products, p -> id.equals(s(p, "memberid"))));
			List<Map<String, Object>> wanted = newest(filter(buys, b -> id.equals(s(b, "memberid"))));
			return obj("items", m == null ? List.of() : List.of(view(m, SHOP_DETAIL)),
					"pmthumb", views(slice(own, p(q), n), PRODUCT_ITEM),
					"Totalcomments", String.valueOf(own.size()), "Totalnumbercomments", pages(own.size(), n),
					"pmbuy", views(slice(wanted, p(q), n), this::buyItem),
					"Totalcommentsb", String.valueOf(wanted.size()), "Totalnumbercommentsb", pages(wanted.size(), n));
		}
		String t = q.get("t");
		Map<String, Object> res = list(filter(members, m -> "0".equals(s(m, "iscom")) && (q.containsKey("s")
				? matches(q.get("s"), m, "company", "abstract", "address", "contact", "shengname")
				: t == null || trees.get("member").covers(t, s(m, "sheng")))), q, m -> view(m, SHOP_ITEM));
		res.put("cotal", String.valueOf(((List<?>) res.get("items")).size()));
		return res;
	}

	private void addComments(Map<String, Object> res, String tid, String id, Map<String, String> q) {
		List<Map<String, Object>> rows = newest(
				filter(comments, c -> tid.equals(s(c, "tid")) && s(c, "zptsid").equals(id)));
		int n = n(q);
		res.put("Totalcomments", String.valueOf(rows.size()));
		res.put("Totalnumbercomments", pages(rows.size(), n));
		res.put("comments", views(slice(rows, p(q), n), COMMENT));
	}

	// ---- accounts ----

	private Object login(Map<String, String> q) {
		Map<String, Object> m = byMailbox(q.get("mailbox"));
		if (m == null || !s(m, "password").equals(q.get("password"))) {
			return obj("returns", "false", "message", "账号或密码错误");
		}
		String token = tokenOf.computeIfAbsent(s(m, "id"), id -> UUID.randomUUID().toString().replace("-", ""));
		return obj("returns", "ok", "message", token, "ptsid", s(m, "id"), "iscom", s(m, "iscom"), "audit",
				s(m, "audit"));
	}

	private Object register(Map<String, String> q) {
		String iscom = q.get("iscom");
		List<String> required = new ArrayList<>(List.of("mailbox", "password", "company", "mobile"));
		if ("0".equals(iscom)) {
			required.addAll(List.of("sheng", "contact", "tel", "abstract", "address"));
		} else if (!"1".equals(iscom)) {
			return obj("returns", "false", "message", "注册类型错误");
		}
		for (String key : required) {
			if (blank(q.get(key))) {
				return obj("returns", "false", "message", "请填写完整信息");
			}
		}
		if (byMailbox(q.get("mailbox")) != null) {
			return obj("returns", "false", "message", "该账号已被注册");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		for (String key : SHOP_DETAIL) {
			m.put(key, "");
		}
		for (String key : new String[] { "mailbox", "password", "company", "mobile", "contact", "tel", "abstract",
				"address", "sheng" }) {
			m.put(key, q.getOrDefault(key, ""));
		}
		m.put("id", nextId(members));
		m.put("iscom", iscom);
		m.put("audit", "1");
		m.put("avip", "0");
		m.put("ratings", new ArrayList<Object>());
		m.put("shengname", categoryName("member", s(m, "sheng")));
		m.put("addTime", now());
		members.add(m);
		return obj("returns", "ok");
	}

	private Object sms(Map<String, String> q) {
		Map<String, Object> m = byMailbox(q.get("mailbox"));
		String tel = q.get("tel");
		if (m == null || blank(tel) || !tel.equals(s(m, "mobile"))) {
			return obj("returns", "0", "message", "账号与手机号不匹配");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(tel, code);
		System.out.println("[backend] SMS to " + tel + ": 验证码 " + code);
		return obj("returns", "1");
	}

	private Object resetPassword(Map<String, String> q) {
		Map<String, Object> m = byMailbox(q.get("name"));
		String tel = q.get("tel");
		if (m == null || blank(tel) || !tel.equals(s(m, "mobile"))) {
			return obj("returns", "0", "message", "账号与手机号不匹配");
		}
		if (blank(q.get("yzm")) || !q.get("yzm").equals(smsCodes.get(tel))) {
			return obj("returns", "0", "message", "验证码错误");
		}
		if (blank(q.get("newpwd"))) {
			return obj("returns", "0", "message", "新密码不能为空");
		}
		smsCodes.remove(tel);
		m.put("password", q.get("newpwd"));
		return obj("returns", "1");
	}

	private Object update(Map<String, String> q) {
		Map<String, Object> m = member(q.get("id"));
		if ("0".equals(q.get("type"))) {
			return obj("partner", m == null ? obj() : view(m, PARTNER));
		}
		if (m == null || !s(m, "password").equals(q.get("password"))) {
			return obj("returns", "0", "message", m == null ? "该会员不存在" : "旧密码错误");
		}
		for (String key : new String[] { "company", "mobile", "contact", "tel", "abstract", "address", "sheng" }) {
			if (q.containsKey(key)) {
				m.put(key, q.get(key));
			}
		}
		m.put("shengname", categoryName("member", s(m, "sheng")));
		if (!blank(q.get("newpassword"))) {
			m.put("password", q.get("newpassword"));
		}
		return obj("returns", "1");
	}

	// ---- publishing ----

	private Object upload(Map<String, String> q, String contentType, byte[] body) {
		boolean manager = "manager".equals(q.get("t"));
		Map<String, Object> m = manager ? member(q.get("d")) : null;
		if (manager && m == null) {
			return obj("returns", "false", "message", "该会员不存在");
		}
		String[] file = body == null ? null : filePart(contentType, body);
		if (file == null) {
			return manager ? obj("returns", "false", "message", "没有收到图片") : "";
		}
		String name = (uploads.size() + 1) + "." + file[0];
		uploads.put(name, file[1].getBytes(StandardCharsets.ISO_8859_1));
		String url = base + "/upload/" + name;
		if (manager) {
			m.put("thumbnail", url);
			return obj("returns", "ok", "message", url);
		}
		return url;
	}

	/** The extension and bytes (as ISO-8859-1 text) of the multipart part that has a filename. */
	private static String[] filePart(String contentType, byte[] body) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			return null;
		}
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (int at = all.indexOf(boundary); at >= 0;) {
			int next = all.indexOf("\r\n" + boundary, at + boundary.length());
			int headEnd = all.indexOf("\r\n\r\n", at);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return null;
			}
			String head = all.substring(at + boundary.length(), headEnd);
			int f = head.indexOf("filename=\"");
			if (f >= 0) {
				String filename = head.substring(f + 10, head.indexOf('"', f + 10));
				int dot = filename.lastIndexOf('.');
				String ext = dot < 0 ? "jpg" : filename.substring(dot + 1).toLowerCase();
				return new String[] { ext.matches("[a-z0-9]{1,5}") ? ext : "jpg", all.substring(headEnd + 4, next) };
			}
			at = next + 2;
		}
		return null;
	}

	private Object addProduct(Map<String, String> q) {
		Map<String, Object> m = byToken(q.get("we"));
		if (m == null) {
			return obj("returns", "we");
		}
		for (String key : new String[] { "title", "tid", "price", "content", "photo" }) {
			if (blank(q.get(key))) {
				return obj("returns", "false", "message", "请填写完整信息");
			}
		}
		if (!trees.get("product").byId.containsKey(q.get("tid"))) {
			return obj("returns", "false", "message", "请选择分类");
		}
		Map<String, Object> p = obj("id", nextId(products), "typeId", q.get("tid"), "memberid", s(m, "id"), "title",
				q.get("title"), "price", q.get("price"), "digest", digest(q.get("content")), "content", q.get("content"),
				"thumbnail", q.get("photo"), "mthumb", new ArrayList<Object>(List.of(q.get("photo"))), "addTime", now());
		products.add(p);
		return obj("returns", "ok");
	}

	private Object addBuy(Map<String, String> q) {
		Map<String, Object> m = byToken(q.get("we"));
		if (m == null) {
			return "we";
		}
		if (blank(q.get("title")) || blank(q.get("content")) || !trees.get("buy").byId.containsKey(q.get("typeId"))) {
			return "error";
		}
		buys.add(obj("id", nextId(buys), "typeId", q.get("typeId"), "memberid", s(m, "id"), "title", q.get("title"),
				"digest", digest(q.get("content")), "content", q.get("content"), "contact",
				blank(s(m, "contact")) ? s(m, "company") : s(m, "contact"), "tel", s(m, "mobile"), "addTime", now()));
		return "ok";
	}

	private Object delete(List<Map<String, Object>> rows, Map<String, String> q) {
		Map<String, Object> row = find(rows, q.get("id"));
		if (row == null || blank(q.get("uid")) || !q.get("uid").equals(s(row, "memberid"))) {
			return "error";
		}
		rows.remove(row);
		if (rows == products) {
			comments.removeIf(c -> "2".equals(s(c, "tid")) && s(c, "zptsid").equals(s(row, "id")));
		}
		return "ok";
	}

	private Object addComment(Map<String, String> q) {
		Map<String, Object> m = byToken(q.get("we"));
		String tid = q.get("tid");
		List<Map<String, Object>> target = "1".equals(tid) ? articles : "2".equals(tid) ? products : null;
		if (m == null || target == null || find(target, q.get("zptsid")) == null || blank(q.get("content"))) {
			return "error";
		}
		comments.add(obj("id", nextId(comments), "tid", tid, "zptsid", q.get("zptsid"), "memberid", s(m, "id"),
				"content", q.get("content"), "mailbox", s(m, "mailbox"), "thumbnail", s(m, "thumbnail"), "addTime",
				now()));
		return "ok";
	}

	@SuppressWarnings("unchecked")
	private Object rate(Map<String, String> q) {
		if (byToken(q.get("we")) == null) {
			return obj("returns", "false", "message", "请先登录");
		}
		Map<String, Object> shop = member(q.get("d"));
		if (shop == null || !"0".equals(s(shop, "iscom"))) {
			return obj("returns", "false", "message", "该商家不存在");
		}
		int score;
		try {
			score = Integer.parseInt(String.valueOf(q.get("score")));
		} catch (NumberFormatException e) {
			score = -1;
		}
		if (score < 0 || score > 5) {
			return obj("returns", "false", "message", "评分应为0到5");
		}
		((List<Object>) shop.get("ratings")).add((long) score);
		return obj("returns", "true");
	}

	private Object addFeedback(Map<String, String> q) {
		for (String key : new String[] { "tel", "contact", "mail", "content" }) {
			if (blank(q.get(key))) {
				return "error";
			}
		}
		feedback.add(q.get("content"));
		System.out.println("[backend] feedback from " + q.get("contact") + " (" + q.get("tel") + ", " + q.get("mail")
				+ "): " + q.get("content"));
		return "ok";
	}

	private Object appUpdate(Map<String, String> q) {
		int current;
		try {
			current = Integer.parseInt(String.valueOf(q.get("version")).trim());
		} catch (NumberFormatException e) {
			current = 0;
		}
		if (latestName == null || latestCode <= current) {
			return obj("returns", "0");
		}
		return obj("returns", "1", "upinfo", latestInfo, "android_app_url",
				base + "/download/app-" + latestName + ".apk", "versionName", latestName, "versionCode",
				String.valueOf(latestCode));
	}

	/** A PNG of the QR code of the app's download address, drawn once. */
	private synchronized byte[] qrCode() throws IOException {
		if (qrCode == null) {
			BitMatrix matrix;
			try {
				matrix = new QRCodeWriter().encode(base + "/download/app.apk", BarcodeFormat.QR_CODE, 240, 240);
			} catch (WriterException e) {
				throw new IOException(e);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "PNG", out);
			qrCode = out.toByteArray();
		}
		return qrCode;
	}

	// ---- store helpers ----

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(String key) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Object o : (List<Object>) seed.get(key)) {
			rows.add((Map<String, Object>) o);
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : v.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
		for (Map<String, Object> row : rows) {
			if (s(row, "id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	private Map<String, Object> member(String id) {
		return find(members, id);
	}

	private Map<String, Object> byMailbox(String mailbox) {
		for (Map<String, Object> m : members) {
			if (s(m, "mailbox").equals(mailbox)) {
				return m;
			}
		}
		return null;
	}

	private Map<String, Object> byToken(String token) {
		for (Map.Entry<String, String> e : tokenOf.entrySet()) {
			if (e.getValue().equals(token)) {
				return member(e.getKey());
			}
		}
		return null;
	}

	private static String nextId(List<Map<String, Object>> rows) {
		long max = 0;
		for (Map<String, Object> row : rows) {
			max = Math.max(max, Long.parseLong(s(row, "id")));
		}
		return String.valueOf(max + 1);
	}

	private String categoryName(String tree, String id) {
		return s(trees.get(tree).byId.get(id), "name");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String text(String html) {
		return html.replaceAll("<[^>]*>", "").trim();
	}

	private static String digest(String content) {
		String text = text(content);
		return text.length() > 60 ? text.substring(0, 60) : text;
	}

	private String image(String path) {
		return path.startsWith("img/") ? base + "/" + path : path;
	}

	/** The rounded mean of the member's ratings, "0" when there are none. */
	private static String score(Map<String, Object> m) {
		List<?> ratings = (List<?>) m.get("ratings");
		if (ratings == null || ratings.isEmpty()) {
			return "0";
		}
		double sum = 0;
		for (Object r : ratings) {
			sum += ((Number) r).doubleValue();
		}
		return String.valueOf(Math.round(sum / ratings.size()));
	}

	private boolean matches(String keyword, Map<String, Object> row, String... keys) {
		String k = keyword.trim().toLowerCase();
		for (String key : keys) {
			if (field(row, key).toLowerCase().contains(k)) {
				return true;
			}
		}
		return false;
	}

	/** A row's value as served: derived fields computed, seed image paths made absolute. */
	private String field(Map<String, Object> row, String key) {
		if (key.equals("membername")) {
			return s(member(s(row, "memberid")), "company");
		}
		if (key.equals("score")) {
			return score(row);
		}
		return IMAGE_KEYS.contains(key) ? image(s(row, key)) : s(row, key);
	}

	private Map<String, Object> view(Map<String, Object> row, String[] keys) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String key : keys) {
			v.put(key, field(row, key));
		}
		return v;
	}

	private List<Object> views(List<Map<String, Object>> rows, String[] keys) {
		return views(rows, row -> view(row, keys));
	}

	private static List<Object> views(List<Map<String, Object>> rows, Function<Map<String, Object>, Object> view) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			out.add(view.apply(row));
		}
		return out;
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (p.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** Newest first: rows are kept in the order they were added. */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>(rows);
		Collections.reverse(out);
		return out;
	}

	private static <T> List<T> slice(List<T> rows, int p, int n) {
		int from = (int) Math.min((long) p * n, rows.size());
		return rows.subList(from, Math.min(from + n, rows.size()));
	}

	private static String pages(int count, int n) {
		return String.valueOf((count + n - 1) / n);
	}

	private static int n(Map<String, String> q) {
		return Math.max(1, number(q.get("n"), PAGE));
	}

	private static int p(Map<String, String> q) {
		return Math.max(0, number(q.get("p"), 0));
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A list answer: page p (n a page) of the rows, newest first, with the page count in Total. */
	private Map<String, Object> list(List<Map<String, Object>> rows, Map<String, String> q,
			Function<Map<String, Object>, Object> view) {
		int n = n(q), p = p(q);
		List<Object> items = views(slice(newest(rows), p, n), view);
		return obj("Total", pages(rows.size(), n), "Totalnumber", String.valueOf(rows.size()), "Tpage",
				String.valueOf(p), "pagenumber", String.valueOf(n), "items", items);
	}
}
