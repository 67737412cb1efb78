/*
 * Replacement for the shop server, which cannot be had here: a small working shop that answers the
 * app's API (/api/api_april_01_14.php?task=...), its images and the two payment pages, from the
 * catalogue in stubs/shop.json and what earlier calls stored. It listens on 127.0.0.1 port 80 and,
 * with TLS (stubs/shop.p12), on 443; stubs/hosts points the app's host names at it.
 * The PayPal and KBank pages answer as an unpaid payment would; only a test's own call (approve)
 * makes a KBank payment succeed.
 */
package com.valdetro.shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	private static ShopServer running;

	final JSONObject data;
	final long startSeconds = System.currentTimeMillis() / 1000;
	final JSONArray users;
	final Map<String, JSONArray> reviews = new HashMap<>();
	public final List<JSONObject> orders = new ArrayList<>();
	public final List<Map<String, String>> messages = new ArrayList<>();
	public final Map<String, String> devices = new HashMap<>();
	public final List<String> subscribers = new ArrayList<>();
	public final Map<String, Map<String, String>> checkouts = new HashMap<>();
	final Set<String> approvedInvoices = new HashSet<>();
	int giftCount;
	/** A test's own switch: while down, every request fails as an unreachable shop would. */
	public volatile boolean down;

	/** Starts the shop once for this JVM (ports 80 and 443 on 127.0.0.1) and gives it. */
	public static synchronized ShopServer start() throws Exception {
		if (running == null) {
			ShopServer shop = new ShopServer(new String(Files.readAllBytes(Paths.get("stubs/shop.json")), StandardCharsets.UTF_8));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/shop.p12")) {
				keys.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "changeit".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", shop::handle);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			running = shop;
		}
		return running;
	}

	ShopServer(String json) throws JSONException {
		data = new JSONObject(json);
		users = data.getJSONArray("users");
		JSONArray given = data.getJSONArray("reviews");
		for (int i = 0; i < given.length(); i++)
			reviewsOf(given.getJSONObject(i).getString("product_id")).put(given.getJSONObject(i));
	}

	/** A test's own call: the KBank payment of this invoice succeeds. */
	public synchronized void approve(String invoice) {
		approvedInvoices.add(invoice);
	}

	void handle(HttpExchange ex) {
		try {
			if (down) {
				send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			Object answer;
			synchronized (this) {
				if (path.endsWith(".png")) {
					send(ex, 200, "image/png", image(path));
					return;
				} else if (path.equals("/api/paypal-express-checkout/process.php")) {
					answer = expressCheckout(p);
				} else if (path.startsWith("/kbank/")) {
					answer = kbank(path, p);
				} else if (path.equals("/api/api_april_01_14.php")) {
					answer = task(p.getOrDefault("task", ""), p);
				} else {
					answer = null;
				}
			}
			if (answer == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, path.startsWith("/kbank/") ? "text/html; charset=utf-8" : answer instanceof String ? "text/plain; charset=utf-8"
						: "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Query and form parameters, decoded once. */
	static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return p;
	}

	Object task(String task, Map<String, String> p) throws Exception {
		switch (task) {
		case "getBanner": return banners();
		case "getViewPagerDatas": return home();
		case "getOnSale": return page(list("OnSale"), p.get("page"));
		case "getNewArrivalProducts": return page(list("newarrival"), p.get("page"));
		case "getBestSellerProducts": return page(list("bestseller"), p.get("page"));
		case "getFeatureProducts": return page(list("featured"), p.get("page"));
		case "getProducts": return page(inCategory(p.get("catid")), p.get("page"));
		case "getSubCategories": return subCategories(p.get("catid"));
		case "getProductSearch": return search(p.getOrDefault("q", ""));
		case "getProductDetails": return productJson(product(p.get("product_id")));
		case "getContactEmail": return new JSONArray().put(new JSONObject().put("value", data.getString("contact_email")));
		case "getAboutUs": return new JSONArray().put(new JSONObject().put("description", data.getString("about_us")));
		case "getFaqs": return new JSONArray().put(new JSONObject().put("description", data.getString("faqs")));
		case "getNews": return news(p.get("page"));
		case "getActivePromotion": return promotions();
		case "newsletterSubscribe": return subscribe(p.getOrDefault("email", ""));
		case "getPageContent": return "42".equals(p.get("page_id")) ? new JSONObject().put("meta_description", data.getString("video_id")) : new JSONObject();
		case "doLogin": return login(p.getOrDefault("email", ""), p.getOrDefault("password", ""));
		case "doRegister": return new JSONArray().put(new JSONObject().put("user_id", register(p)));
		case "getProfileDetails": return profile(p.get("user_id"));
		case "updateProfile": return updateProfile(p);
		case "registerDevice": devices.put(p.getOrDefault("regId", ""), p.getOrDefault("user_id", ""));
			return new JSONObject().put("success", "1");
		case "getReviews": return reviewsOf(p.getOrDefault("prod_id", ""));
		case "getPostReviewFields": return new JSONObject().put("name", userName(p.get("user_id"))).put("thread_id", p.getOrDefault("prod_id", ""));
		case "doPostReview": return postReview(p);
		case "sendToFriendFields": {
			JSONObject user = user(p.get("user_id"));
			return new JSONObject().put("name", userName(p.get("user_id"))).put("from_email", user == null ? "" : user.getString("email"));
		}
		case "sendToFriend":
		case "submitInquiry": return message(task, p);
		case "giftFormFieldsValidation": return data.getJSONObject("gift");
		case "getPaymentMethods": return data.getJSONObject("payment_methods");
		case "placeOrder": return placeOrder(p);
		default: return new JSONObject().put("error", "unknown task " + task);
		}
	}

	// ---- catalogue

	JSONArray banners() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray banners = data.getJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.getJSONObject(i);
			out.put(new JSONObject().put("url", b.getString("url"))
					.put("image_details", new JSONObject().put("icon", new JSONObject().put("image_path", b.getString("image")))));
		}
		return out;
	}

	JSONObject home() throws JSONException {
		JSONObject deal = data.getJSONObject("deal");
		JSONObject product = product(deal.getString("product_id"));
		JSONObject d = productJson(product);
		double price = product.getDouble("price"), base = product.getDouble("list_price");
		d.put("base_price", money(base)).put("discount", money(base - price))
				.put("discount_prc", String.valueOf(Math.round((base - price) * 100 / base)))
				.put("deal_active", deal.getString("active").equals("1") && startSeconds + deal.getLong("ends_in") > System.currentTimeMillis() / 1000 ? "1" : "0")
				.put("to_date", String.valueOf(startSeconds + deal.getLong("ends_in")))
				.put("time_now", String.valueOf(System.currentTimeMillis() / 1000));
		return new JSONObject().put("categories", data.getJSONArray("categories")).put("deal", d)
				.put("OnSale", page(list("OnSale"), "1")).put("newarrival", page(list("newarrival"), "1"))
				.put("bestseller", page(list("bestseller"), "1")).put("featured", page(list("featured"), "1"));
	}

	List<JSONObject> products() throws JSONException {
		return objects(data.getJSONArray("products"));
	}

	static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			all.add(array.getJSONObject(i));
		return all;
	}

	JSONObject product(String id) throws JSONException {
		for (JSONObject product : products())
			if (product.getString("product_id").equals(id))
				return product;
		return null;
	}

	List<JSONObject> list(String name) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject product : products()) {
			if (name.equals("OnSale") ? product.getDouble("list_price") > product.getDouble("price")
					: name.equals("featured") ? product.getBoolean("featured") : true)
				out.add(product);
		}
		if (name.equals("newarrival"))
			out.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("added")).reversed());
		if (name.equals("bestseller"))
			out.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("sold")).reversed());
		return out;
	}

	/** The products of a category and of all categories below it. */
	List<JSONObject> inCategory(String catid) throws JSONException {
		Set<String> ids = new HashSet<>();
		collect(data.getJSONArray("categories"), catid, false, ids);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject product : products())
			if (ids.contains(product.getString("category_id")))
				out.add(product);
		return out;
	}

	void collect(JSONArray categories, String catid, boolean inside, Set<String> ids) throws JSONException {
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			boolean in = inside || c.getString("category_id").equals(catid);
			if (in)
				ids.add(c.getString("category_id"));
			if (!c.isNull("cat"))
				collect(c.getJSONArray("cat"), catid, in, ids);
		}
	}

	JSONArray subCategories(String catid) throws JSONException {
		List<JSONArray> levels = new ArrayList<>();
		levels.add(data.getJSONArray("categories"));
		while (!levels.isEmpty()) {
			JSONArray level = levels.remove(0);
			for (int i = 0; i < level.length(); i++) {
				JSONObject c = level.getJSONObject(i);
				if (c.isNull("cat"))
					continue;
				if (c.getString("category_id").equals(catid))
					return c.getJSONArray("cat");
				levels.add(c.getJSONArray("cat"));
			}
		}
		return new JSONArray();
	}

	JSONArray search(String q) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject product : products())
			if (!q.trim().isEmpty() && product.getString("product").toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT)))
				out.put(productJson(product));
		return out;
	}

	/** Page n (from 1) of the products, as the app reads them. */
	JSONArray page(List<JSONObject> list, String page) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject product : slice(list, page, data.getInt("page_size")))
			out.put(productJson(product));
		return out;
	}

	/** Page n (from 1) of the list, no page given meaning 1; a page past the end is empty. */
	static List<JSONObject> slice(List<JSONObject> list, String page, int size) {
		int n = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
		return list.subList(Math.min(list.size(), (n - 1) * size), Math.min(list.size(), n * size));
	}

	JSONObject productJson(JSONObject p) throws JSONException {
		double price = p.getDouble("price"), listPrice = p.getDouble("list_price");
		String image = "images/products/" + p.getString("product_id") + ".png";
		JSONObject out = new JSONObject().put("product_id", p.getString("product_id")).put("product", p.getString("product"))
				.put("category_id", p.getString("category_id")).put("price", money(price)).put("list_price", money(listPrice))
				.put("list_discount", listPrice > price ? money(listPrice - price) : "").put("label", p.getString("label"))
				.put("amount", String.valueOf(p.getInt("stock"))).put("rating", p.getString("rating"))
				.put("full_description", p.getString("description"))
				.put("main_pair", new JSONObject().put("detailed", new JSONObject().put("image_path", image)
						.put("thumbnail_image_path", "images/thumbnails/" + p.getString("product_id") + ".png")));
		if (p.getInt("stock") > 0)
			out.put("product_in_stock", "Y");
		return out;
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** A plain image for any address: one colour from the address. */
	static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- pages

	JSONArray news(String page) throws JSONException {
		return new JSONArray(slice(objects(data.getJSONArray("news")), page, data.getInt("news_page_size")));
	}

	JSONArray promotions() throws JSONException {
		JSONObject active = new JSONObject();
		JSONArray all = data.getJSONArray("promotions");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.getBoolean("active"))
				active.put(p.getString("promotion_id"), new JSONObject().put("name", p.getString("name"))
						.put("detailed_description", p.getString("detailed_description")));
		}
		return active.length() == 0 ? new JSONArray() : new JSONArray().put(active);
	}

	JSONObject subscribe(String email) throws JSONException {
		if (!email.contains("@") || subscribers.contains(email.toLowerCase(Locale.ROOT)))
			return new JSONObject().put("subscribe_id", "0");
		subscribers.add(email.toLowerCase(Locale.ROOT));
		return new JSONObject().put("subscribe_id", String.valueOf(subscribers.size()));
	}

	JSONObject message(String task, Map<String, String> p) throws Exception {
		boolean ok = p.getOrDefault(task.equals("sendToFriend") ? "to_email" : "from_email", "").contains("@");
		if (ok) {
			Map<String, String> m = new HashMap<>(p);
			// the app sends these fields URL-encoded inside the form
			for (String key : task.equals("sendToFriend") ? new String[] { "to_name", "from_name" } : new String[] { "from_name", "quantity", "notes" })
				m.put(key, URLDecoder.decode(p.getOrDefault(key, ""), "UTF-8"));
			messages.add(m);
		}
		return new JSONObject().put("msg_send", ok ? "1" : "0");
	}

	// ---- users

	JSONObject user(String id) throws JSONException {
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("user_id").equals(id))
				return users.getJSONObject(i);
		return null;
	}

	JSONObject userByEmail(String email) throws JSONException {
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim()))
				return users.getJSONObject(i);
		return null;
	}

	String userName(String id) throws JSONException {
		JSONObject user = user(id);
		return user == null ? "" : (user.optString("b_firstname") + " " + user.optString("b_lastname")).trim();
	}

	JSONObject login(String email, String password) throws JSONException {
		JSONObject user = userByEmail(email);
		String id = user == null ? "-1" : user.getString("password").equals(password) ? user.getString("user_id") : "0";
		return new JSONObject().put("user_id", id);
	}

	String register(Map<String, String> p) throws JSONException {
		String email = p.getOrDefault("email", "").trim();
		if (userByEmail(email) != null)
			return "0";
		if (!email.contains("@") || p.getOrDefault("password", "").isEmpty())
			return "-1";
		JSONObject user = new JSONObject().put("user_id", String.valueOf(users.length() + 1)).put("email", email)
				.put("password", p.get("password"));
		for (String key : new String[] { "firstname", "lastname", "phone", "address", "city", "state", "country", "zipcode" }) {
			user.put("b_" + key, p.getOrDefault("b_" + key, p.getOrDefault("s_" + key, "")));
			user.put("s_" + key, p.getOrDefault("s_" + key, ""));
		}
		users.put(user);
		return user.getString("user_id");
	}

	JSONObject profile(String id) throws JSONException {
		JSONObject user = user(id);
		if (user == null)
			return new JSONObject();
		JSONObject out = new JSONObject(user.toString());
		out.remove("password");
		return out;
	}

	JSONObject updateProfile(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("user_id"));
		if (user == null)
			return new JSONObject().put("status", "0");
		for (String key : new String[] { "email", "password", "b_firstname", "b_lastname", "b_phone", "b_address", "b_address_2", "b_city",
				"b_country", "b_state", "b_zipcode", "s_firstname", "s_lastname", "s_phone", "s_address", "s_address_2", "s_city", "s_country",
				"s_state", "s_zipcode" })
			if (p.containsKey(key))
				user.put(key, p.get(key));
		if ("N".equals(p.get("ship_to_another")))
			for (String key : new String[] { "firstname", "lastname", "phone", "address", "address_2", "city", "country", "state", "zipcode" })
				user.put("s_" + key, user.optString("b_" + key));
		return new JSONObject().put("status", "1");
	}

	JSONArray reviewsOf(String productId) {
		return reviews.computeIfAbsent(productId, k -> new JSONArray());
	}

	JSONObject postReview(Map<String, String> p) throws Exception {
		String name = URLDecoder.decode(p.getOrDefault("name", ""), "UTF-8").trim();
		String message = URLDecoder.decode(p.getOrDefault("message", ""), "UTF-8").trim();
		if (name.isEmpty() || message.isEmpty() || product(p.get("thread_id")) == null)
			return new JSONObject().put("status", "0");
		reviewsOf(p.get("thread_id")).put(new JSONObject().put("name", name).put("message", message)
				.put("rating_value", p.getOrDefault("rating", "").isEmpty() ? "5" : p.get("rating"))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		return new JSONObject().put("status", "1");
	}

	// ---- orders

	JSONObject placeOrder(Map<String, String> p) throws Exception {
		JSONObject card = new JSONArray(p.getOrDefault("cardData", "[{}]")).getJSONObject(0);
		JSONArray lines = card.optJSONArray("product") == null ? new JSONArray() : card.getJSONArray("product");
		JSONArray products = new JSONArray();
		double subtotal = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject product = product(line.optString("id"));
			int qty = Integer.parseInt(line.optString("qty", "1"));
			if (product == null || qty < 1)
				continue;
			double price = product.getDouble("price");
			subtotal += price * qty;
			products.put(new JSONObject().put("product_id", product.getString("product_id")).put("product", product.getString("product"))
					.put("price", money(price)).put("amount", String.valueOf(qty)).put("subtotal", money(price * qty)));
		}
		JSONObject gifts = new JSONObject();
		JSONArray giftLines = card.optJSONArray("gift") == null ? new JSONArray() : card.getJSONArray("gift");
		for (int i = 0; i < giftLines.length(); i++) {
			JSONObject gift = giftLines.optJSONObject(i);
			if (gift == null || gift.optString("amount").isEmpty())
				continue;
			subtotal += Double.parseDouble(gift.getString("amount"));
			gifts.put("gift_" + (++giftCount), new JSONObject(gift.toString()));
		}
		Integer percent = p.containsKey("coupon_code") && data.getJSONObject("coupons").has(p.get("coupon_code").trim().toUpperCase(Locale.ROOT))
				? data.getJSONObject("coupons").getInt(p.get("coupon_code").trim().toUpperCase(Locale.ROOT)) : null;
		double discount = percent == null ? 0 : Math.round(subtotal * percent) / 100.0;
		double shipping = products.length() > 0 ? data.getJSONObject("shipping").optDouble(p.getOrDefault("shipping_id", "1"), 0) : 0;
		double tax = Math.round((subtotal - discount) * data.getInt("tax_percent")) / 100.0;
		double total = subtotal - discount + shipping + tax;
		JSONObject out = new JSONObject().put("products", products).put("subtotal", money(subtotal)).put("display_subtotal", money(subtotal))
				.put("discount", percent == null ? "0" : money(discount)).put("shipping_cost", money(shipping))
				.put("tax_subtotal", money(tax)).put("total", money(total)).put("user_data", profile(p.get("user_id")));
		if (gifts.length() > 0)
			out.put("gift_certificates", gifts);
		if ("Y".equals(p.get("saveOrder"))) {
			JSONObject order = new JSONObject(out.toString()).put("order_id", String.valueOf(1000 + orders.size() + 1)).put("status", "O")
					.put("user_id", p.getOrDefault("user_id", "")).put("payment_id", p.getOrDefault("payment_id", ""))
					.put("notes", URLDecoder.decode(p.getOrDefault("cnote", ""), "UTF-8"));
			for (String key : new String[] { "customer_signature", "checking_account_number", "bank_routing_number" })
				if (p.containsKey(key))
					order.put(key, p.get(key));
			orders.add(order);
			out.put("order_id", order.getString("order_id")).put("status", "O");
		}
		return out;
	}

	// ---- payment pages (stand-ins: nothing is paid)

	String expressCheckout(Map<String, String> p) {
		String token = "EC-" + UUID.randomUUID().toString().substring(0, 17).toUpperCase(Locale.ROOT);
		Map<String, String> checkout = new HashMap<>(p);
		checkout.put("paid", "N");
		checkouts.put(token, checkout);
		return token;
	}

	String kbank(String path, Map<String, String> p) {
		if (path.endsWith("/success.php"))
			return "<html><body><h2>Payment received</h2></body></html>";
		if (path.endsWith("/failure.php"))
			return "<html><body><h2>Payment failed</h2></body></html>";
		String invoice = p.getOrDefault("invoice_no", "");
		boolean paid = approvedInvoices.contains(invoice);
		return "<html><body><h2>KBank payment</h2><p>Invoice " + invoice + ", amount " + p.getOrDefault("amount", "0")
				+ " satang</p><p>" + p.getOrDefault("detail", "") + "</p><form method=\"post\" action=\"https://payments.example/kbank/"
				+ (paid ? "success.php" : "failure.php") + "\"><input type=\"submit\" value=\"" + (paid ? "Done" : "Not paid")
				+ "\"/></form></body></html>";
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("shop server on 127.0.0.1:80 and :443");
	}
}
