// MallServer: a stand-in replacement of the mall's server, for local runs and tests on 127.0.0.1.
// It is outside code, not part of the app. Start it from the repo root: java stubs/MallServer.java 18080
// (optional 2nd argument: the data file, default stubs/mall-data.xml). JDK only, one file, no persistence.
// It serves the interface address (/router?method=...), the post address (/post, form or multipart),
// the pictures the data names (/img/, drawn as plain solid PNGs), uploaded pictures (/upload/), the apk
// (/apk/), the web pages (/wap/*.html, filled into stubs/wap-page.html), the user trace (/trace/) and the
// message side (/Msg.get/, /Msg.Flag.update/). It answers in the XML the app's handlers read and prints
// one line per request. It reads HTTP itself over a plain socket, because the app may send raw UTF-8 and
// spaces in its query strings, which com.sun.net.httpserver refuses (400).
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import static java.nio.charset.StandardCharsets.*;

public class MallServer {
	static String base;
	static File template;
	static final Map<String, List<Map<String, String>>> data = new HashMap<>();
	// state of the run: visitors by vid, members by mobile (the login key), follows "kind:id" -> member ids,
	// praises "activity:id" -> vids, comments, feedback, consult counts, chat messages, uploads, trace events
	static final Map<String, Map<String, String>> visitors = new HashMap<>(), members = new LinkedHashMap<>();
	static final Map<String, Set<String>> follows = new HashMap<>(), praises = new HashMap<>();
	static final List<Map<String, String>> comments = new ArrayList<>(), feedback = new ArrayList<>(),
			messages = new ArrayList<>(), traces = new ArrayList<>();
	static final Map<String, Integer> consults = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>(), pngs = new HashMap<>();
	static int seq = 1000;
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File file = new File(args.length > 1 ? args[1] : "stubs/mall-data.xml");
		template = new File(file.getAbsoluteFile().getParentFile(), "wap-page.html");
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element) n;
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 0; i < e.getAttributes().getLength(); i++)
				m.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
			m.put("text", e.getTextContent().trim());
			data.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(m);
		}
		base = "http://127.0.0.1:" + port;
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", port));
		System.out.println("MallServer (stand-in mall server) on " + base + " with " + file);
		var pool = Executors.newCachedThreadPool();
		while (true) {
			Socket s = ss.accept();
			pool.execute(() -> serve(s));
		}
	}

	// ---------- HTTP ----------
	static class Req {
		String verb, path;
		final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // names match ignoring case
		final Map<String, byte[]> files = new LinkedHashMap<>(); // part name or file name -> bytes
		String get(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
		void put(String k, String v) { if (get(k).isEmpty()) params.put(k, v); }
	}

	static class Resp {
		int status = 200; String type = "text/xml; charset=UTF-8"; byte[] body; String log;
		Resp(String type, byte[] body, String log) { this.type = type; this.body = body; this.log = log; }
	}

	static class Fail extends RuntimeException {
		final String code, msg;
		Fail(String code, String msg, String sub) { super(sub); this.code = code; this.msg = msg; }
	}

	static void serve(Socket s) {
		try (s) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int c, blank = 0; blank < 2; ) { // up to the empty line after the headers
				if ((c = in.read()) < 0 || head.size() > 65536) return;
				head.write(c);
				blank = c == '\n' ? blank + 1 : c == '\r' ? blank : 0;
			}
			String[] lines = head.toString(ISO_8859_1).split("\r?\n");
			String line = lines[0];
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			if (a < 0) return;
			// a raw space inside the target is kept: the version is only the last word
			String target = b > a && line.substring(b + 1).startsWith("HTTP/") ? line.substring(a + 1, b) : line.substring(a + 1);
			Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0) h.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
			}
			OutputStream out = s.getOutputStream();
			if ("100-continue".equalsIgnoreCase(h.get("Expect"))) { out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1)); out.flush(); }
			byte[] body;
			if (h.containsKey("Content-Length")) body = in.readNBytes(Integer.parseInt(h.get("Content-Length")));
			else if ("chunked".equalsIgnoreCase(h.get("Transfer-Encoding"))) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) bo.write(in.readNBytes(n));
				body = bo.toByteArray();
			} else body = new byte[0];
			Resp r;
			try {
				r = handle(line.substring(0, a), target, h.getOrDefault("Content-Type", ""), body);
			} catch (Exception e) {
				e.printStackTrace();
				r = new Resp("text/plain; charset=UTF-8", ("error: " + e).getBytes(UTF_8), "500 " + e);
				r.status = 500;
			}
			out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error")
					+ "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			out.write(r.body);
			out.flush();
			System.out.println(line.substring(0, a) + " " + r.log);
		} catch (Exception e) {
			System.out.println("connection failed: " + e);
		}
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
		return b.toString();
	}

	static Resp handle(String verb, String target, String ctype, byte[] body) throws Exception {
		if (target.startsWith("http://")) target = target.substring(target.indexOf('/', 7));
		int q = target.indexOf('?');
		Req r = new Req();
		r.verb = verb;
		r.path = dec(q < 0 ? target : target.substring(0, q));
		if (q >= 0) form(target.substring(q + 1), r);
		if (ctype.toLowerCase().startsWith("multipart/")) multipart(body, ctype, r);
		else if (body.length > 0) form(new String(body, ISO_8859_1), r);
		String path = r.path.replaceAll("/+$", "");
		if (path.equalsIgnoreCase("/router") || path.equalsIgnoreCase("/post")) return api(r);
		if (path.startsWith("/img/")) return new Resp("image/png", png(path), path);
		if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8)))
			return new Resp(path.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(path.substring(8)), path);
		if (path.startsWith("/apk/")) return new Resp("application/vnd.android.package-archive", apk(), path);
		if (path.startsWith("/wap/")) return page(path.substring(5), r);
		synchronized (MallServer.class) {
			if (path.startsWith("/trace/")) {
				Map<String, String> t = new LinkedHashMap<>(r.params);
				t.put("account", path.substring(7));
				traces.add(t);
				return new Resp("text/plain; charset=UTF-8", "ok".getBytes(UTF_8), path + " vid=" + r.get("vid") + " events=" + r.get("events"));
			}
			if (path.equalsIgnoreCase("/Msg.get")) return msgGet(r);
			if (path.equalsIgnoreCase("/Msg.Flag.update")) return msgFlag(r);
		}
		Resp nf = new Resp("text/plain; charset=UTF-8", "not found".getBytes(UTF_8), path + " -> 404");
		nf.status = 404;
		return nf;
	}

	// Decodes leniently: %XX and '+' as in forms, raw bytes kept; UTF-8, else Latin-1 when not valid UTF-8.
	static String dec(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 256) b.write(c);
			else b.writeBytes(String.valueOf(c).getBytes(UTF_8));
		}
		try {
			return UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return b.toString(ISO_8859_1);
		}
	}

	static void form(String s, Req r) {
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) r.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
		}
	}

	static void multipart(byte[] body, String ctype, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1);
		for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
			int start = pos + delim.length + 2;
			if ((next = indexOf(body, delim, start)) < 0) break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (hEnd < 0 || hEnd > next) continue;
			String hdr = new String(body, start, hEnd - start, UTF_8);
			byte[] val = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
			Matcher name = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(hdr), fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(hdr);
			String n = name.find() ? name.group(1) : "";
			if (fn.find()) {
				r.files.put(n, val);
				if (!fn.group(1).isEmpty()) r.files.put(fn.group(1), val);
			} else r.put(n, new String(val, UTF_8));
		}
	}

	static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------- XML helpers ----------
	static String esc(Object o) {
		return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String el(String name, Object v) { return "<" + name + ">" + esc(v) + "</" + name + ">"; }

	static Resp xml(String body, String log) {
		return new Resp("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(UTF_8), log);
	}

	static String img(String path) { return path == null || path.isEmpty() ? "" : path.startsWith("http") ? path : base + path; }

	static int[] dims(String path) {
		Matcher m = Pattern.compile("-(\\d+)x(\\d+)\\.").matcher(path == null ? "" : path);
		return m.find() ? new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) } : new int[] { 200, 200 };
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	// ---------- data look-ups ----------
	static List<Map<String, String>> all(String tag) { return data.getOrDefault(tag, List.of()); }

	static Map<String, String> one(String tag) { return all(tag).isEmpty() ? Map.of() : all(tag).get(0); }

	static Map<String, String> byId(String tag, String id) {
		for (Map<String, String> m : all(tag)) if (m.get("id").equals(id)) return m;
		return null;
	}

	static Map<String, String> find(String tag, String id, String what) {
		Map<String, String> m = byId(tag, id);
		if (m == null) throw new Fail("41", "Invalid Arguments", what + "不存在: " + id);
		return m;
	}

	static boolean on(Map<String, String> m) { return !"disable".equalsIgnoreCase(m.get("state")); }

	static boolean has(String list, String v) { return list != null && Arrays.asList(list.split(",")).contains(v); }

	// a filter value that is empty or "-1" (the app's "all") filters nothing
	static boolean any(String v) { return v.isEmpty() || v.equals("-1"); }

	static boolean inStore(Req r, Map<String, String> m) {
		String s = r.get("StoreID");
		return any(s) || byId("store", s) == null || has(m.get("stores"), s);
	}

	static boolean hasWord(Req r, String... texts) {
		String k = r.get("keyword").toLowerCase();
		if (k.isEmpty()) return true;
		for (String t : texts) if (t != null && t.toLowerCase().contains(k)) return true;
		return false;
	}

	static String brandName(String id) { Map<String, String> b = byId("brand", id); return b == null ? "" : b.get("name"); }

	static String names(String tag, String key, String ids) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> m : all(tag)) if (has(ids, m.get(key))) out.add(m.get("name"));
		return String.join(",", out);
	}

	static Set<String> set(Map<String, Set<String>> map, String key) { return map.computeIfAbsent(key, k -> new LinkedHashSet<>()); }

	static int nComments(String target) {
		int n = 0;
		for (Map<String, String> c : comments) if (c.get("target").equals(target)) n++;
		return n;
	}

	static String phase(Map<String, String> a) {
		String t = LocalDate.now().toString();
		return t.compareTo(a.get("begin")) < 0 ? "ready" : t.compareTo(a.get("end")) > 0 ? "end" : "ongoing";
	}

	static int intp(Req r, String k, int def) {
		try { return Integer.parseInt(r.get(k)); } catch (NumberFormatException e) { return def; }
	}

	static String need(Req r, String k) {
		String v = r.get(k);
		if (v.isEmpty()) throw new Fail("40", "Missing Required Arguments", "缺少参数: " + k);
		return v;
	}

	// the member a request speaks for: mobile + Access_Token (the secret_token given at login/registration)
	static Map<String, String> member(Req r) {
		String mobile = need(r, "mobile"), token = need(r, "Access_Token");
		Map<String, String> m = members.get(mobile);
		if (m == null) throw new Fail("41", "Invalid Arguments", "会员不存在");
		if (!m.get("token").equals(token)) throw new Fail("27", "Invalid Session", "登录已失效，请重新登录");
		return m;
	}

	// the member named by mobile alone (list requests send no token): only used to mark what it follows
	static String viewer(Req r) { Map<String, String> m = members.get(r.get("mobile")); return m == null ? "" : m.get("id"); }

	// <Count> then the page of items; PageIndex counts from 0, PageSize 0 gives the count alone
	static String page(Req r, List<Map<String, String>> items, String wrap, Function<Map<String, String>, String> f) {
		int size = Math.max(0, intp(r, "PageSize", 10)), from = Math.max(0, intp(r, "PageIndex", 0)) * size;
		StringBuilder b = new StringBuilder(el("Count", items.size())).append('<').append(wrap).append('>');
		for (int i = from; i < Math.min(items.size(), from + size); i++) b.append(f.apply(items.get(i)));
		return b.append("</").append(wrap).append('>').toString();
	}

	static List<Map<String, String>> pick(String tag, Predicate<Map<String, String>> p) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : all(tag)) if (p.test(m)) out.add(m);
		return out;
	}

	// ---------- items as the handlers read them ----------
	static String productXml(String kind, Map<String, String> p, String viewer) {
		String id = p.get("id"), pic = p.get("pics").split(",")[0];
		Map<String, String> b = byId("brand", p.get("brand"));
		int[] d = dims(pic);
		int follows = set(MallServer.follows, kind + ":" + id).size();
		return "<Product>" + el("Id", id) + el("Name", p.get("name")) + el("Logo", img(b == null ? "" : b.get("logo")))
				+ el("Type", p.get("type")) + el("IsRecommend", p.get("recommend")) + el("pic_Cover", img(pic)) + el("Pic_Main", img(pic))
				+ el("status", on(p) ? "enable" : "disable") + el("BrandID", p.get("brand")) + el("BrandName", brandName(p.get("brand")))
				+ el("Category", p.get("category")) + el("CountOfShared", 0) + el("CountOfComment", nComments(kind + ":" + id))
				+ el("CountOfFollow", follows) + el("MainWidth", d[0]) + el("MainHeight", d[1]) + el("Popularity", follows)
				+ el("IsMyPraise", "N") + el("IsMyfollowed", set(MallServer.follows, kind + ":" + id).contains(viewer) ? "Y" : "N")
				+ el("Price_Org", p.get("price")) + el("Price_Discount", p.get("discount")) + "</Product>";
	}

	// in follow lists Status is the shelf state (enable/disable), elsewhere the phase (ready/ongoing/end)
	static String activityXml(Map<String, String> a, boolean shelf) {
		String id = a.get("id");
		Map<String, String> b = byId("brand", a.get("brand"));
		StringBuilder pics = new StringBuilder();
		for (String p : a.get("pics").split(",")) {
			int[] d = dims(p);
			pics.append("<pic>").append(el("small", img(p))).append(el("SmallWidth", d[0])).append(el("SmallHeight", d[1]))
					.append(el("big", img(p))).append("</pic>");
		}
		int[] d = dims(a.get("pics").split(",")[0]);
		long left = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.get("end"))));
		return "<activity>" + el("ID", id) + el("Title", a.get("title")) + el("Status", shelf ? (on(a) ? "enable" : "disable") : phase(a))
				+ el("Type", a.get("type")) + el("Logo", img(b == null ? "" : b.get("logo"))) + el("BrandName", brandName(a.get("brand")))
				+ el("BeginTime", a.get("begin")) + el("EndTime", a.get("end")) + el("DaysToEnd", left) + el("Description", a.get("text"))
				+ el("CountofComment", nComments("activity:" + id)) + el("CountofFollow", set(follows, "activity:" + id).size())
				+ el("CountOfShare", 0) + el("PicWidth", d[0]) + el("PicHeight", d[1]) + el("Popularity", set(praises, "activity:" + id).size())
				+ el("ContentType", "html") + pics + "</activity>";
	}

	// valid from "from" days after today, for "days" days
	static String couponXml(Map<String, String> c) {
		LocalDate begin = LocalDate.now().plusDays(Integer.parseInt(c.get("from")));
		return "<Coupon>" + el("ID", c.get("id")) + el("BrandName", brandName(c.get("brand"))) + el("Name", c.get("name")) + el("Pic", img(c.get("pic")))
				+ el("BeginTime", begin) + el("EndTime", begin.plusDays(Integer.parseInt(c.get("days")))) + el("Description", c.get("text")) + "</Coupon>";
	}

	static String brandCounts(Map<String, String> b) {
		String id = b.get("id");
		return el("CountOfFollow", set(follows, "tm:" + id).size())
				+ el("CountOfProduct", pick("product", p -> on(p) && id.equals(p.get("brand"))).size() + pick("mkproduct", p -> on(p) && id.equals(p.get("brand"))).size())
				+ el("CountOfActivity", pick("activity", a -> on(a) && id.equals(a.get("brand"))).size());
	}

	static String memberXml(Map<String, String> m, boolean isNew) {
		Map<String, String> store = byId("store", m.get("store"));
		int myFollows = 0;
		for (Set<String> s : follows.values()) if (s.contains(m.get("id"))) myFollows++;
		int myComments = 0;
		for (Map<String, String> c : comments) if (c.get("member").equals(m.get("id"))) myComments++;
		// A QQ/Sina member (Regway 1/3) is keyed by its open id and binds a phone: the app swaps Mobile and OpenId after member.add.
		boolean third = !"0".equals(m.get("regway"));
		return "<Member>" + el("id", m.get("id")) + el("Mobile", m.get(third ? "openid" : "mobile")) + el("name", m.get("name")) + el("sex", m.get("sex"))
				+ el("DayOfBirth", m.get("birth")) + el("secret_token", m.get("token")) + el("client_secret", "")
				+ el("CategoryIds", m.get("categoryids")) + el("Categories", names("category", "id", m.get("categoryids")))
				+ el("FavoriteStoreId", m.get("store")) + el("FavoriteStoreName", store == null ? "" : store.get("name"))
				+ el("Regway", m.get("regway")) + el("RecommendCode", m.get("recommend")) + el("OpenId", m.get(third ? "mobile" : "openid"))
				+ el("IsNew", isNew ? "Y" : "N") + el("UserAvatar", m.get("avatar")) + el("MyBrandFollow", myFollows)
				+ el("MyComment", myComments) + el("vid", m.get("vid")) + "</Member>";
	}

	// ---------- the interface address ----------
	static Resp api(Req r) {
		String method = r.get("method");
		synchronized (MallServer.class) {
			try {
				if (!r.get("AppKey").equals(one("app").get("key"))) throw new Fail("29", "Invalid App Key", "AppKey 无效");
				if (!r.get("vid").isEmpty()) visitors.computeIfAbsent(r.get("vid"), k -> new LinkedHashMap<>()).put("seen", now());
				String body = call(need(r, "method").toLowerCase(), r);
				return xml("<Response>" + body + "</Response>", method + " -> ok");
			} catch (Fail f) {
				return xml("<error_response>" + el("code", f.code) + el("msg", f.msg) + el("sub_code", "isv." + f.code)
						+ el("sub_msg", f.getMessage()) + "</error_response>", method + " -> error " + f.code + " " + f.getMessage());
			}
		}
	}

	static final String OK = el("Result", "ok");

	static String call(String m, Req r) {
		switch (m) {
		case "app.version.get": {
			Map<String, String> v = one("version");
			boolean newer = compareVersions(v.get("number"), r.get("CurrentVersion")) > 0;
			return "<Version>" + el("Number", v.get("number")) + el("OS", "android") + el("ReleaseDate", v.get("releaseDate"))
					+ el("Note", v.get("text")) + el("MustUpdate", newer && "true".equals(v.get("mustUpdate")))
					+ el("HasNewVersion", newer) + el("URL", base + "/apk/heiwado-" + v.get("number") + ".apk")
					+ el("VersionNeedUpgrade", newer ? r.get("CurrentVersion") : "") + "</Version>";
		}
		case "visitor.update": {
			Map<String, String> v = visitors.get(need(r, "vid"));
			v.put("device", r.get("Device")); v.put("os", r.get("OS")); v.put("res", r.get("res"));
			String code = r.get("RecommendCode");
			if (!code.isEmpty()) v.put("recommend", code); // the code it last sent ("0": ignored); empty while it has sent none
			return el("RecommendCode", v.get("recommend"));
		}
		case "device.update": {
			Map<String, String> v = visitors.get(need(r, "vid"));
			v.put("os", r.get("OS")); v.put("appVersion", r.get("AppVersion"));
			return OK;
		}
		case "visitor.geo.update": {
			Map<String, String> v = visitors.get(need(r, "vid"));
			for (String k : new String[] { "longitude", "latitude", "Country", "Province", "City", "District", "Address" }) v.put(k, r.get(k));
			return OK;
		}
		case "app.member.prefer.add": {
			Map<String, String> v = visitors.get(need(r, "vid"));
			v.put("categoryids", r.get("categoryids")); v.put("store", r.get("FavoriteStoreId"));
			return OK;
		}
		case "stores.get": {
			StringBuilder b = new StringBuilder("<Stores>");
			for (Map<String, String> s : all("store"))
				b.append("<Store>").append(el("ID", s.get("id"))).append(el("Name", s.get("name"))).append(el("Status", s.get("status")))
						.append(el("posCode", s.get("poscode"))).append(el("CountOfFloor", s.get("floors").split(",").length))
						.append(el("Floors", s.get("floors"))).append(el("Address", s.get("address"))).append(el("Phone", s.get("phone")))
						.append(el("longitude", s.get("lon"))).append(el("latitude", s.get("lat"))).append("</Store>");
			return b.append("</Stores>").toString();
		}
		case "app.dictionary.product.categories.get": {
			String g = need(r, "group");
			List<Map<String, String>> l = pick("category", c -> c.get("group").equals(g));
			StringBuilder b = new StringBuilder("<Categories>").append(el("Count", l.size())).append("<Categories>");
			for (Map<String, String> c : l) b.append("<Category>").append(el("ID", c.get("id"))).append(el("Name", c.get("name"))).append("</Category>");
			return b.append("</Categories></Categories>").toString();
		}
		case "product.class.get": {
			String level = r.get("Level");
			List<Map<String, String>> l = pick("category", c -> c.get("group").equals("1") && (level.isEmpty() || level.equals("1")));
			return page(r, l, "Categories", c -> "<Category>" + el("ID", c.get("id")) + el("Name", c.get("name")) + el("Level", 1) + "</Category>");
		}
		case "app.dictionary.tm.categories.get": {
			StringBuilder b = new StringBuilder(el("Count", all("tmcategory").size())).append("<categories>");
			for (Map<String, String> c : all("tmcategory")) b.append("<Category>").append(el("Code", c.get("code"))).append(el("Name", c.get("name"))).append("</Category>");
			return b.append("</categories>").toString();
		}
		case "area.get": {
			Map<String, Integer> cities = new LinkedHashMap<>();
			for (Map<String, String> s : all("store")) cities.merge(s.get("province") + "\t" + s.get("city"), 1, Integer::sum);
			StringBuilder b = new StringBuilder(el("Count", cities.size())).append("<Areas>");
			cities.forEach((k, n) -> b.append("<Area>").append(el("Province", k.split("\t")[0])).append(el("City", k.split("\t")[1]))
					.append(el("CountOfStore", n)).append("</Area>"));
			return b.append("</Areas>").toString();
		}
		case "app.newcontect.get": {
			Map<String, String> l = one("launch");
			boolean fresh = r.get("LastUpdateTime").compareTo(l.get("updated")) < 0; // nothing new when the client has this one
			return el("UpdateTime", l.get("updated")) + el("ActivityCount", pick("activity", a -> on(a) && inStore(r, a) && phase(a).equals("ongoing")).size())
					+ el("AppLaunchScreen", fresh ? img(l.get("image")) : "");
		}
		case "ad.applaunch.get": {
			Map<String, String> ad = null;
			for (Map<String, String> a : all("ad")) if (a.get("store").equals(r.get("StoreID")) || ad == null && a.get("store").isEmpty()) ad = a;
			return ad == null ? "<AD/>" : "<AD>" + el("small", img(ad.get("small"))) + el("big", img(ad.get("big"))) + "</AD>";
		}
		case "activities.get": {
			String status = r.get("Status"), type = r.get("Type"), brand = r.get("BrandID");
			return page(r, pick("activity", a -> on(a) && inStore(r, a) && (any(status) || status.equalsIgnoreCase(phase(a)))
					&& (any(type) || type.equals(a.get("type"))) && (any(brand) || brand.equals(a.get("brand")))
					&& hasWord(r, a.get("title"), a.get("text"), brandName(a.get("brand")))), "Activities", a -> activityXml(a, false));
		}
		case "brand.activities.get": {
			String id = find("brand", need(r, "BrandID"), "品牌").get("id");
			return page(r, pick("activity", a -> on(a) && id.equals(a.get("brand"))), "Activities", a -> activityXml(a, false));
		}
		case "brand.coupons.get": {
			String id = find("brand", need(r, "BrandID"), "品牌").get("id");
			return page(r, pick("coupon", c -> id.equals(c.get("brand"))), "Coupons", MallServer::couponXml);
		}
		case "member.info.coupons.get": { // a visitor (no mobile) holds none; CouponID picks one
			boolean member = !r.get("mobile").isEmpty() && member(r) != null;
			String coupon = r.get("CouponID");
			return page(r, pick("coupon", c -> member && (coupon.isEmpty() || coupon.equals(c.get("id")))), "Coupons", MallServer::couponXml);
		}
		case "tms.get": {
			String cat = r.get("Category"), who = viewer(r);
			return page(r, pick("brand", b -> on(b) && inStore(r, b) && (any(cat) || has(b.get("categories"), cat)) && hasWord(r, b.get("name"), b.get("text"))),
					"TMs", b -> "<TM>" + el("ID", b.get("id")) + el("Name", b.get("name")) + el("Category", names("tmcategory", "code", b.get("categories")))
							+ el("Pic_Logo", img(b.get("logo"))) + el("IsMyfollowed", set(follows, "tm:" + b.get("id")).contains(who) ? "Y" : "N")
							+ brandCounts(b) + "</TM>");
		}
		case "brand.basic.get":
		case "brand.tminfo.get": {
			Map<String, String> b = find("brand", need(r, "BrandID"), "品牌");
			return el("ID", b.get("id")) + el("Name", b.get("name")) + el("StoreID", b.get("stores").split(",")[0]) + el("Floor", b.get("floor"))
					+ el("Location", b.get("location")) + el("IsMyfollowed", set(follows, "tm:" + b.get("id")).contains(viewer(r)) ? "Y" : "N")
					+ el("Pic_Logo", img(b.get("logo"))) + el("Description", b.get("text"))
					+ el("Category", names("tmcategory", "code", b.get("categories"))) + el("Status", on(b) ? "enable" : "disable") + brandCounts(b);
		}
		case "brand.products.get": {
			String id = find("brand", need(r, "BrandID"), "品牌").get("id"), who = viewer(r);
			return page(r, pick("product", p -> on(p) && id.equals(p.get("brand"))), "Products", p -> productXml("product", p, who));
		}
		case "products.search.get":
		case "mk.products.search.get": {
			String tag = m.startsWith("mk.") ? "mkproduct" : "product", kind = tag.equals("product") ? "product" : "mk", who = viewer(r);
			String cat = r.get("CategoryID"), type = r.get("ProductType"), brand = r.get("BrandID");
			return page(r, pick(tag, p -> on(p) && inStore(r, p) && (any(cat) || cat.equals(p.get("category"))) && (any(type) || type.equals(p.get("type")))
					&& (any(brand) || brand.equals(p.get("brand"))) && hasWord(r, p.get("name"), p.get("text"), brandName(p.get("brand")))),
					"Products", p -> productXml(kind, p, who));
		}
		case "product.comments.get":
		case "mk.product.comments.get":
		case "mk.product.comment.get": {
			String kind = m.startsWith("mk.") ? "mk" : "product";
			String target = kind + ":" + find(kind.equals("mk") ? "mkproduct" : "product", need(r, "productID"), "商品").get("id");
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : comments) if (c.get("target").equals(target)) l.add(0, c); // newest first
			return page(r, l, "Comments", c -> "<Comment>" + el("ID", c.get("id")) + el("CreateTime", c.get("time"))
					+ el("CreatedBy", c.get("name")) + el("Content", c.get("content")) + "</Comment>");
		}
		case "activities.comments.add":
		case "product.comment.add":
		case "mk.product.comment.add": {
			Map<String, String> who = member(r);
			String kind = m.startsWith("activities") ? "activity" : m.startsWith("mk.") ? "mk" : "product";
			String id = find(kind.equals("mk") ? "mkproduct" : kind, need(r, kind.equals("activity") ? "ActivityId" : "productID"), "评论对象").get("id");
			String content = r.get("Content");
			Map<byte[], String> urls = new IdentityHashMap<>(); // a part is listed under its name and its file name
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				String url = urls.computeIfAbsent(f.getValue(), v -> save(f.getKey(), v)), mark = "[img]" + f.getKey() + "[/img]";
				content = content.replace(mark, "[img]" + url + "[/img]");
			}
			for (String url : urls.values()) if (!content.contains(url)) content += "[img]" + url + "[/img]";
			if (content.isEmpty()) throw new Fail("40", "Missing Required Arguments", "缺少参数: Content");
			Map<String, String> c = new LinkedHashMap<>();
			c.put("id", String.valueOf(++seq)); c.put("target", kind + ":" + id); c.put("member", who.get("id"));
			c.put("name", who.get("name")); c.put("content", content); c.put("time", now()); c.put("replyTo", r.get("CommentId"));
			comments.add(c);
			return OK + el("CountofComment", nComments(kind + ":" + id));
		}
		case "tm.follow.add": case "tm.follow.delete": case "tm.myfollow.get":
		case "product.follow.add": case "product.follow.delete":
		case "mk.product.follow.add": case "mk.product.follow.delete":
		case "activity.follow.add": case "activity.follow.delete": {
			Map<String, String> who = member(r);
			String kind = m.startsWith("tm.") ? "tm" : m.startsWith("mk.") ? "mk" : m.startsWith("activity") ? "activity" : "product";
			String tag = kind.equals("tm") ? "brand" : kind.equals("mk") ? "mkproduct" : kind;
			String id = find(tag, need(r, kind.equals("tm") ? "TMID" : kind.equals("activity") ? "ActivityID" : "productID"), "关注对象").get("id");
			Set<String> s = set(follows, kind + ":" + id);
			if (m.endsWith(".get")) return el("Result", s.contains(who.get("id")) ? "Y" : "N") + el("CountOfFollow", s.size());
			if (m.endsWith(".add")) s.add(who.get("id")); else s.remove(who.get("id"));
			return OK + el("CountOfFollow", s.size());
		}
		case "member.info.productsfollow.get":
		case "member.info.mkproductsfollow.get": {
			String id = member(r).get("id"), kind = m.contains(".mk") ? "mk" : "product";
			return page(r, pick(kind.equals("mk") ? "mkproduct" : "product", p -> inStore(r, p) && set(follows, kind + ":" + p.get("id")).contains(id)),
					"Products", p -> productXml(kind, p, id));
		}
		case "member.info.brandsfollow.get": {
			String id = member(r).get("id");
			return page(r, pick("brand", b -> inStore(r, b) && set(follows, "tm:" + b.get("id")).contains(id)), "Brands",
					b -> "<Brand>" + el("ID", b.get("id")) + el("Name", b.get("name")) + el("IsMyfollowed", "Y") + el("Pic_Logo", img(b.get("logo")))
							+ el("Status", on(b) ? "enable" : "disable") + el("CountOfFollow", set(follows, "tm:" + b.get("id")).size())
							+ el("Category", names("tmcategory", "code", b.get("categories"))) + el("StoreName", storeName(r, b)) + "</Brand>");
		}
		case "member.info.activitiesfollow.get": {
			String id = member(r).get("id");
			return page(r, pick("activity", a -> inStore(r, a) && set(follows, "activity:" + a.get("id")).contains(id)), "Activities", a -> activityXml(a, true));
		}
		case "activity.praise.add":
		case "activity.mypraise.get": {
			if (m.endsWith(".add") && !r.get("mobile").isEmpty()) member(r); // a member's praise must carry its token
			String id = find("activity", need(r, "ActivityID"), "活动").get("id"), vid = need(r, "vid");
			Set<String> s = set(praises, "activity:" + id); // praise is by device (vid): MyPraise.get sends only vid
			if (m.endsWith(".add")) s.add(vid);
			return el("Result", s.contains(vid) ? "Y" : "N") + el("CountOfFollow", s.size());
		}
		case "app.feedback.add": {
			Map<String, String> f = new LinkedHashMap<>();
			f.put("content", need(r, "Content")); f.put("type", r.get("type")); f.put("phone", r.get("ContactPhone"));
			f.put("store", r.get("StoreId")); f.put("vid", r.get("vid")); f.put("time", now());
			feedback.add(f);
			System.out.println("feedback #" + feedback.size() + ": " + f);
			return OK;
		}
		case "member.add": {
			String mobile = need(r, "mobile"), pwd = need(r, "password"), way = r.get("RegWay").isEmpty() ? "0" : r.get("RegWay");
			Map<String, String> m0 = members.get(mobile);
			if (m0 != null) { // RegWay 1 (QQ) and 3 (Sina) sign in again through member.add; a phone number registers once
				if (way.equals("0") || !way.equals(m0.get("regway"))) throw new Fail("41", "Invalid Arguments", "该会员已存在");
				if (!m0.get("password").equals(pwd)) throw new Fail("27", "Invalid Session", "密码错误");
				return memberXml(m0, false);
			}
			if (!r.get("FavoriteStoreId").isEmpty()) find("store", r.get("FavoriteStoreId"), "门店");
			Map<String, String> n = new LinkedHashMap<>();
			n.put("id", String.valueOf(++seq)); n.put("mobile", mobile); n.put("password", pwd); n.put("regway", way);
			n.put("token", new java.math.BigInteger(128, random).toString(16)); n.put("recommend", "M" + n.get("id"));
			n.put("name", r.get("username").isEmpty() ? mobile : r.get("username")); n.put("sex", r.get("Sex"));
			n.put("birth", r.get("DayOfBirth")); n.put("categoryids", r.get("categoryids")); n.put("store", r.get("FavoriteStoreId"));
			n.put("openid", ""); n.put("avatar", r.get("avatar")); n.put("vid", r.get("vid"));
			members.put(mobile, n);
			return memberXml(n, true);
		}
		case "member.auth.get": {
			Map<String, String> m0 = members.get(need(r, "mobile"));
			if (m0 == null) throw new Fail("41", "Invalid Arguments", "会员不存在");
			if (!m0.get("password").equals(need(r, "password"))) throw new Fail("27", "Invalid Session", "密码错误");
			m0.put("vid", r.get("vid"));
			return memberXml(m0, false);
		}
		case "member.info.basic.get":
			return memberXml(member(r), false);
		case "member.pwd.update": {
			Map<String, String> m0 = member(r);
			if (!m0.get("password").equals(need(r, "oldPWD"))) throw new Fail("27", "Invalid Session", "原密码错误");
			m0.put("password", need(r, "newpwd"));
			return OK;
		}
		case "member.info.update": {
			Map<String, String> m0 = member(r);
			if (!r.get("FavoriteStoreId").isEmpty()) find("store", r.get("FavoriteStoreId"), "门店");
			String[][] keys = { { "categoryids", "categoryids" }, { "FavoriteStoreId", "store" }, { "Sex", "sex" }, { "DayOfBirth", "birth" },
					{ "name", "name" }, { "newMobile", "openid" } }; // newMobile is the phone a QQ/Sina member binds (OpenId)
			for (String[] k : keys) if (r.params.containsKey(k[0])) m0.put(k[1], r.get(k[0]));
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) m0.put("avatar", save(f.getKey(), f.getValue())); // UpdateUserPhoto's upload
			return OK + memberXml(m0, false);
		}
		case "chat.contract.get": {
			String id = need(r, "ContractId");
			Map<String, String> b = byId("brand", id), who = memberById(id);
			if (b != null) return el("ContractId", id) + el("ContractName", b.get("name")) + el("Avatar", img(b.get("logo")));
			if (who != null) return el("ContractId", id) + el("ContractName", who.get("name")) + el("Avatar", who.get("avatar"));
			throw new Fail("41", "Invalid Arguments", "联系人不存在: " + id);
		}
		case "chat.msg.add": {
			Map<String, String> who = member(r);
			String to = need(r, "To"), type = r.get("ContentType"), key = r.get("ContentKey");
			if (byId("brand", to) == null && memberById(to) == null) throw new Fail("41", "Invalid Arguments", "联系人不存在: " + to);
			Map<String, String> msg = new LinkedHashMap<>();
			msg.put("code", "m" + (++seq)); msg.put("from", who.get("id")); msg.put("to", to);
			msg.put("body", dec(need(r, "Body"))); // the app URL-encodes Body itself
			msg.put("time", now());
			String op = type.isEmpty() ? "" : "OP=OpenPage&TargetType=" + type + "&TargetID=" + key;
			msg.put("click", op.isEmpty() ? "" : "<OP>" + op + "</OP>"); msg.put("received", op);
			messages.add(msg);
			return OK;
		}
		case "consult.count.add": {
			member(r);
			String k = need(r, "Type") + ":" + need(r, "InfoId");
			consults.merge(k, 1, Integer::sum);
			return OK + el("Count", consults.get(k));
		}
		case "chat.pic.add": {
			member(r);
			if (r.files.isEmpty()) throw new Fail("40", "Missing Required Arguments", "缺少参数: 图片");
			Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
			String url = save(f.getKey(), f.getValue());
			return el("Result", url + "," + url); // the app reads "small,big"; one stored picture serves both
		}
		default:
			throw new Fail("22", "Invalid Method", "未知方法: " + r.get("method"));
		}
	}

	static String storeName(Req r, Map<String, String> b) {
		Map<String, String> s = byId("store", any(r.get("StoreID")) || !has(b.get("stores"), r.get("StoreID")) ? b.get("stores").split(",")[0] : r.get("StoreID"));
		return s == null ? "" : s.get("name");
	}

	static Map<String, String> memberById(String id) {
		for (Map<String, String> m : members.values()) if (m.get("id").equals(id)) return m;
		return null;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; } }

	static String save(String name, byte[] b) {
		String id = "u" + (++seq) + (name.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		uploads.put(id, b);
		return base + "/upload/" + id;
	}

	// ---------- message side (XMPPort1) ----------
	// Plain rule: a message is held for its To, and Msg.get hands out those held for its Vid or Aliases
	// (a member id) that are not yet flagged Received. There is no shop client here: a member's message to
	// a shop waits under the brand id (Msg.get?Vid=<brand id> reads it); a message whose To is a member id
	// (another member's chat.msg.add, standing in for a shop's reply) is held for that member.
	static Resp msgGet(Req r) {
		String vid = r.get("Vid"), alias = r.get("Aliases");
		StringBuilder b = new StringBuilder("<ZSMsgs>");
		int n = 0;
		for (Map<String, String> m : messages) {
			if (m.containsKey("Received") || !(m.get("to").equals(vid) || !alias.isEmpty() && m.get("to").equals(alias))) continue;
			n++;
			b.append("<ZSMsg>").append(el("MsgCode", m.get("code"))).append(el("MsgType", "Chat")).append(el("From", m.get("from")))
					.append(el("To", m.get("to"))).append(el("Body", m.get("body"))).append(el("Time", m.get("time")))
					.append(el("ReveivedEvent", m.get("received"))).append(el("ReadEvent", "")).append(el("ClickEvent", m.get("click"))).append("</ZSMsg>");
		}
		return xml(b.append("</ZSMsgs>").toString(), "Msg.get Vid=" + vid + " Aliases=" + alias + " -> " + n + " messages");
	}

	static Resp msgFlag(Req r) {
		String flag = r.get("Flag"), vid = r.get("Vid"), alias = r.get("Aliases");
		if (!flag.matches("Received|Read|Clicked"))
			return xml("<error_response>" + el("code", 41) + el("msg", "Invalid Arguments") + el("sub_code", "isv.41")
					+ el("sub_msg", "Flag 无效: " + flag) + "</error_response>", "Msg.Flag.update -> error bad Flag " + flag);
		int n = 0;
		for (Map<String, String> m : messages)
			if (has(r.get("MsgCode"), m.get("code")) && (m.get("to").equals(vid) || m.get("to").equals(alias))) { m.put(flag, now()); n++; }
		return xml("<Response>" + OK + "</Response>", "Msg.Flag.update " + flag + " -> " + n + " messages");
	}

	// ---------- pictures, apk, web pages ----------
	// a plain solid PNG, its size from the name (NAME-WxH.png), its colour from the name
	static byte[] png(String path) throws IOException {
		synchronized (pngs) {
			if (pngs.containsKey(path)) return pngs.get(path);
			int[] d = dims(path);
			int[] colours = { 0xF4B6B6, 0xF6D7A7, 0xF3EFA1, 0xC4E8B0, 0xA9DCE3, 0xB4C5F0, 0xD3B8EE, 0xE0E0E0 }; // light, so text on them reads
			int w = Math.min(d[0], 1024), h = Math.min(d[1], 1024), rgb = colours[Math.floorMod(path.hashCode(), colours.length)];
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			new DataOutputStream(ihdr).writeInt(w); new DataOutputStream(ihdr).writeInt(h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) { raw.writeTo(dz); }
			chunk(out, "IHDR", ihdr.toByteArray()); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]);
			pngs.put(path, out.toByteArray());
			return out.toByteArray();
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1)); crc.update(d);
		o.writeInt(d.length); o.writeBytes(type); o.write(d); o.writeInt((int) crc.getValue());
	}

	// a small zip with a note in it: the download the update dialog fetches
	static byte[] apk() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			// The archive holds only this text entry and no AndroidManifest.xml, so Android's
			// package installer rejects it as a package it cannot parse, while a real update
			// download is an installable package; against this server only the download step of an
			// update can be exercised.
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(("Placeholder download from the stand-in mall server, version " + one("version").get("number") + ".\n").getBytes(UTF_8));
		}
		return b.toByteArray();
	}

	static Resp page(String name, Req r) throws IOException {
		String title, body, type, id = r.get("id"), brand = "";
		synchronized (MallServer.class) {
			Map<String, String> item = null;
			if (name.equalsIgnoreCase("MemberCard.html")) {
				Map<String, String> m = members.get(r.get("UserName"));
				type = "card";
				if (m == null || !m.get("token").equals(r.get("Access_Token"))) { title = "会员卡"; body = "<p>请先登录。</p>"; id = ""; }
				else {
					Map<String, String> s = byId("store", m.get("store"));
					id = m.get("id"); title = "会员卡 " + m.get("name");
					String avatar = m.get("avatar").isEmpty() ? base + "/img/avatar-120x120.png" : m.get("avatar");
					body = "<p><img id=\"avatar\" src=\"" + esc(avatar) + "\" width=\"60\" alt=\"\"> <button onclick=\"doCamera('" + base
							+ "/post')\">更换头像</button></p><p class=\"card\">卡号 " + esc(m.get("id")) + "</p><p>" + esc(m.get("name")) + " " + esc(m.get("mobile")) + "</p><p>推荐码 "
							+ esc(m.get("recommend")) + "</p><p>首选门店 " + esc(s == null ? "" : s.get("name")) + "</p>";
				}
			} else {
				String tag = name.equalsIgnoreCase("MovementDetail.html") ? "activity" : name.equalsIgnoreCase("ProductDetail.html") ? "product"
						: name.equalsIgnoreCase("MkProductDetail.html") ? "mkproduct" : null;
				item = tag == null ? null : byId(tag, id);
				if (item == null) {
					Resp nf = new Resp("text/html; charset=UTF-8", "<html><body>not found</body></html>".getBytes(UTF_8), "/wap/" + name + " id=" + id + " -> 404");
					nf.status = 404;
					return nf;
				}
				String kind = tag.equals("mkproduct") ? "mk" : tag;
				type = tag.equals("activity") ? "0" : tag.equals("product") ? "1" : "2"; // the bridge's comment/consult types
				brand = item.get("brand");
				title = tag.equals("activity") ? item.get("title") : item.get("name");
				StringBuilder b = new StringBuilder("<div class=\"pics\">");
				for (String p : item.get("pics").split(",")) b.append("<img src=\"").append(esc(img(p))).append("\" alt=\"\">");
				b.append("</div><p class=\"brand\" data-brand=\"").append(esc(brand)).append("\">").append(esc(brandName(brand))).append("</p>");
				if (tag.equals("activity")) b.append("<p class=\"time\">").append(esc(item.get("begin") + " ― " + item.get("end"))).append("</p>");
				else b.append("<p class=\"price\">¥").append(esc(item.get("discount"))).append(" <del>¥").append(esc(item.get("price"))).append("</del></p>");
				b.append("<p class=\"desc\">").append(esc(item.get("text"))).append("</p><p class=\"count\">关注 ")
						.append(set(follows, kind + ":" + id).size()).append(" · 评论 ").append(nComments(kind + ":" + id)).append("</p><ul class=\"comments\">");
				for (Map<String, String> c : comments)
					if (c.get("target").equals(kind + ":" + id))
						b.append("<li><b>").append(esc(c.get("name"))).append("</b> ").append(esc(c.get("time"))).append("<br>")
								.append(esc(c.get("content")).replaceAll("\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\" alt=\"\">")).append("</li>");
				body = b.append("</ul>").toString();
			}
		}
		String t = template.isFile() ? new String(java.nio.file.Files.readAllBytes(template.toPath()), UTF_8)
				: "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>{{title}}</title></head>"
						+ "<body data-type=\"{{type}}\" data-id=\"{{id}}\"><h1>{{title}}</h1>{{body}}</body></html>";
		String html = t.replace("{{title}}", esc(title)).replace("{{type}}", esc(type)).replace("{{id}}", esc(id))
				.replace("{{brand}}", esc(brand)).replace("{{body}}", body);
		return new Resp("text/html; charset=UTF-8", html.getBytes(UTF_8), "/wap/" + name + " id=" + id + " -> page");
	}
}
