// StubServer: stands in, on this machine, for the three outside servers the app talks to and that
// cannot be had here:
//   - the music store           https://api.musicstore.example       (port 443; its media and art
//                               addresses, which it hands out, are http on 80)
//   - the cloud storage         https://gate.ucloud.com/api/android/ (port 443)
//   - the notice/customer voice https://feedback.example:442/Interface/
// It does their work from its data folder; nothing is canned. Plain JDK (com.sun.net.httpserver) plus
// the app's own com.lormenia.common.component.DosirakCryptoSystem, so both ends share one cipher.
//
// Start (Java 17 single-file source launch, from the project root, as root for the low ports):
//   java -cp target/classes stubs/StubServer.java <dataDir> <keystore.p12> <storepass>
// It listens on 127.0.0.1:80 (http), :443 and :442 (https, key from the PKCS12 keystore) and prints
// "StubServer ready" once all three listen. The app's JVM reaches it with
// -Djdk.net.hosts.file=stubs/hosts and a trust store holding the keystore's certificate.
// Tests should run it on a copy of stubs/data, because it writes into its data folder.
//
// Data folder (every file is read again on each request, so a test may change it while it runs):
//   accounts.txt   one account a line: <service> <id> <password> <number>, service "musicstore" or
//                  "ucloud"; number is the member number (music store uno, cloud "u"). '#' starts a
//                  comment. A test adds an account by appending a line.
//   purchases/     purchase records of the music store. It starts empty, so every purchased list is
//                  empty and every stream or download request is refused (DP004). A test adds a
//                  purchase by writing purchases/<SONG_ID>.properties (UTF-8, SONG_ID of letters,
//                  digits, '-' or '_') with the keys
//                    account=<music store id from accounts.txt>
//                    list=non_drm | drm | mv        (the app's three tabs)
//                    title=, artist=, album=        (any text)
//                    playtime=<seconds>             (optional)
//                    expires=<yyyy.MM.dd>           (CEXPDATE; after that day the store refuses it)
//                    file=<media file, absolute or relative to the data folder>
//                    image=<album art file>         (optional)
//   cloud/<id>/    the cloud storage of each cloud account; created on its first sign-in. Names
//                  starting with '.' are not listed.
//   notices/       one notice a file, read in name order: first line the title, the rest the
//                  contents (HTML); the date is the file's modification day.
//   voc/           written by the server: each customer-voice post or inquiry as received.
//
// Music store replies (JSON, RESULT.RESULT_CD): DP000 ok; DP001 unknown member or unreadable
// credentials; DP002 wrong password; DP003 session replaced by a newer sign-in of that member;
// DP004 no valid purchase of that song. Cloud sign-in codes: 0 ok, -1 wrong password, -4 not a cloud
// member, -98 missing parameter.

import com.lormenia.common.component.DosirakCryptoSystem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final String CLOUD = "https://gate.ucloud.com/api/android/";

	static Path data;
	// music store: member number -> token of its latest sign-in
	static final Map<String, String> musicSessions = new ConcurrentHashMap<>();
	// music store: media key -> {member number, token, song id}
	static final Map<String, String[]> mediaKeys = new ConcurrentHashMap<>();
	// cloud: token -> cloud id
	static final Map<String, String> cloudSessions = new ConcurrentHashMap<>();
	static AtomicInteger vocSeq;

	public static void main(String[] args) throws Exception {
		data = Path.of(args[0]).toAbsolutePath();
		Files.createDirectories(data.resolve("voc"));
		try (Stream<Path> s = Files.list(data.resolve("voc"))) {
			vocSeq = new AtomicInteger((int) s.count());
		}

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			ks.load(in, args[2].toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[2].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		// plain http answers only the music store's media and art addresses
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/media/", ex -> serve(ex, "music"));
		http.createContext("/art/", ex -> serve(ex, "music"));
		HttpsServer cloud = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		cloud.setHttpsConfigurator(new HttpsConfigurator(ssl));
		cloud.createContext("/", ex -> serve(ex, host(ex).equals("api.musicstore.example") ? "music" : "cloud"));
		HttpsServer feedback = HttpsServer.create(new InetSocketAddress("127.0.0.1", 442), 0);
		feedback.setHttpsConfigurator(new HttpsConfigurator(ssl));
		feedback.createContext("/", ex -> serve(ex, "feedback"));
		for (HttpServer s : new HttpServer[] { http, cloud, feedback }) {
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("StubServer ready");
	}

	static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
	}

	static void serve(HttpExchange ex, String service) {
		try {
			System.out.println(service + " " + ex.getRequestMethod() + " " + ex.getRequestURI());
			if (service.equals("music")) {
				music(ex);
			} else if (service.equals("cloud")) {
				cloud(ex);
			} else {
				feedback(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", e.toString());
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- music store

	static void music(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> q = pairs(ex.getRequestURI().getRawQuery(), false);
		if (path.equals("/Includes/Commons/UTIL/getservertime.asp")) {
			store(ex, "DP000", "", ",\"TIME\":\"" + now() + "\"");
		} else if (path.equals("/partner/kt_omj/auth/b_userlogin.asp")) {
			musicLogin(ex, q);
		} else if (path.equals("/partner/kt_omj/api_gateway.asp")) {
			gateway(ex, q);
		} else if (path.startsWith("/media/")) {
			media(ex, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8), q.get("key"));
		} else if (path.startsWith("/art/")) {
			Properties r = record(URLDecoder.decode(path.substring(5), StandardCharsets.UTF_8));
			if (r == null || r.getProperty("image", "").isEmpty()) {
				send(ex, 404, "text/plain", "no art");
			} else {
				sendFile(ex, data.resolve(r.getProperty("image")));
			}
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	static void musicLogin(HttpExchange ex, Map<String, String> q) throws IOException {
		String[] f = decrypt(q.get("e_UserInfo"));
		String[] account = f == null ? null : account("musicstore", f[1]);
		if (account == null) {
			store(ex, "DP001", "not a member", "");
		} else if (!account[2].equals(f[2])) {
			store(ex, "DP002", "wrong password", "");
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			musicSessions.put(account[3], token);
			String eUno = DosirakCryptoSystem.Encrypt(now() + "^" + account[3] + "^" + token);
			store(ex, "DP000", "", ",\"ETC\":{\"E_UNO\":\"" + URLEncoder.encode(eUno, "EUC-KR") + "\"}");
		}
	}

	static void gateway(HttpExchange ex, Map<String, String> q) throws IOException {
		String api = q.getOrDefault("api", "");
		// param is Base64 of the EUC-KR URL-encoded "k=v&k=v" text
		String b64 = q.getOrDefault("param", "").replace(' ', '+');
		String text = new String(Base64.getDecoder().decode(b64), StandardCharsets.US_ASCII);
		Map<String, String> p = pairs(URLDecoder.decode(text, "EUC-KR"), false);

		String[] f = decrypt(p.get("e_uno"));
		String[] account = f == null ? null : accountByNumber("musicstore", f[1]);
		if (account == null) {
			store(ex, "DP001", "not a member", "");
			return;
		}
		if (!f[2].equals(musicSessions.get(account[3]))) {
			store(ex, "DP003", "signed in on another device", "");
			return;
		}

		if (api.equals("SONGDOWN_LIST") || api.equals("MP3_DLIST")) {
			String list = api.equals("MP3_DLIST") ? "drm"
					: "MVDOWN_OMJ".equals(p.get("xmlUrlCode")) ? "mv" : "non_drm";
			int pageNo = Integer.parseInt(p.getOrDefault("pageno", "1"));
			int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "50"));
			List<String> ids = new ArrayList<>();
			for (String id : recordIds()) {
				Properties r = record(id);
				if (account[1].equals(r.getProperty("account")) && list.equals(r.getProperty("list"))) {
					ids.add(id);
				}
			}
			int from = Math.min(ids.size(), Math.max(0, (pageNo - 1) * pageSize));
			List<String> page = ids.subList(from, Math.min(ids.size(), from + pageSize));
			StringBuilder songs = new StringBuilder();
			for (String id : page) {
				Properties r = record(id);
				Path media = data.resolve(r.getProperty("file", ""));
				songs.append(songs.length() == 0 ? "" : ",").append('{')
						.append(field("SONG_ID", id)).append(',')
						.append(field("SONG_TITLE", r.getProperty("title", ""))).append(',')
						.append(field("ARTIST_TITLE", r.getProperty("artist", ""))).append(',')
						.append(field("ABM_TITLE", r.getProperty("album", ""))).append(',')
						.append(field("PLAY_TIME", r.getProperty("playtime", ""))).append(',')
						.append(field("ABM_IMG_PATH", r.getProperty("image", "").isEmpty() ? ""
								: "http://api.musicstore.example/art/" + enc(id))).append(',')
						.append(field("FILESIZE", String.valueOf(Files.isRegularFile(media) ? Files.size(media) : 0))).append(',')
						.append(field("CEXPDATE", r.getProperty("expires", ""))).append('}');
			}
			// a page past the last (or of no purchases) is an empty SONG array: the app reads it as no songs
			store(ex, "DP000", "", ",\"PAGE_INFO\":{\"CUR_PAGE_NO\":\"" + pageNo + "\",\"TOTAL_SONG_CNT\":\"" + ids.size()
					+ "\",\"SONG_CNT_IN_PAGE\":\"" + page.size() + "\"},\"SONG_LIST\":{\"SONG\":[" + songs + "]}");
		} else if (api.equals("STM_INFO") || api.equals("MV_DOWN")) {
			String id = p.getOrDefault("song_id", "");
			if (!purchased(account[1], id, api.equals("MV_DOWN"))) {
				store(ex, "DP004", "not purchased", "");
				return;
			}
			String key = UUID.randomUUID().toString().replace("-", "");
			mediaKeys.put(key, new String[] { account[3], f[2], id });
			String url = "http://api.musicstore.example/media/" + enc(id) + "?key=" + key;
			store(ex, "DP000", "", ",\"SONG_LIST\":{\"SONG\":[{\"DownLoadUrL\":\"" + URLEncoder.encode(url, "EUC-KR") + "\"}]}");
		} else {
			send(ex, 404, "text/plain", "unknown api");
		}
	}

	// a record of this member for that song, in the right list, not expired
	static boolean purchased(String accountId, String id, boolean video) throws IOException {
		Properties r = record(id);
		if (r == null || !accountId.equals(r.getProperty("account"))) {
			return false;
		}
		String list = r.getProperty("list", "");
		boolean listOk = video ? list.equals("mv") : list.equals("non_drm") || list.equals("drm");
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		return listOk && r.getProperty("expires", "").compareTo(today) >= 0;
	}

	static void media(HttpExchange ex, String id, String key) throws IOException {
		String[] grant = key == null ? null : mediaKeys.get(key);
		String[] account = grant == null ? null : accountByNumber("musicstore", grant[0]);
		Properties r = record(id);
		if (account == null || r == null || !grant[2].equals(id) || !grant[1].equals(musicSessions.get(grant[0]))
				|| !purchased(account[1], id, "mv".equals(r.getProperty("list")))) {
			send(ex, 403, "text/plain", "forbidden");
			return;
		}
		sendFile(ex, data.resolve(r.getProperty("file", "")));
	}

	static List<String> recordIds() throws IOException {
		List<String> ids = new ArrayList<>();
		try (Stream<Path> s = Files.list(data.resolve("purchases"))) {
			s.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".properties")).sorted()
					.forEach(n -> ids.add(n.substring(0, n.length() - 11)));
		}
		return ids;
	}

	static Properties record(String id) throws IOException {
		if (!id.matches("[A-Za-z0-9_-]+")) {
			return null;
		}
		Path f = data.resolve("purchases").resolve(id + ".properties");
		if (!Files.isRegularFile(f)) {
			return null;
		}
		Properties r = new Properties();
		try (Reader in = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
			r.load(in);
		}
		return r;
	}

	// Decrypt(text) split on '^' into its 3 fields, or null
	static String[] decrypt(String text) {
		String plain = text == null ? null : DosirakCryptoSystem.Decrypt(text.replace(' ', '+'));
		String[] f = plain == null ? null : plain.split("\\^", -1);
		return f != null && f.length == 3 ? f : null;
	}

	static String field(String name, String value) {
		return "\"" + name + "\":\"" + enc(value) + "\"";
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static void store(HttpExchange ex, String code, String msg, String rest) throws IOException {
		send(ex, 200, "application/json; charset=EUC-KR",
				"{\"RESULT\":{\"RESULT_CD\":\"" + code + "\",\"RESULT_MSG\":\"" + msg + "\"}" + rest + "}");
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	// ---------------------------------------------------------------- cloud storage

	static void cloud(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String op = path.startsWith("/api/android/") ? path.substring(13) : "";
		if (op.equals("login3")) {
			cloudLogin(ex);
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String user = auth == null ? null : cloudSessions.get(auth);
		String[] account = user == null ? null : account("ucloud", user);
		if (account == null) {
			send(ex, 401, "text/plain", "not signed in");
			return;
		}
		Path root = data.resolve("cloud").resolve(user);
		if (op.equals("init/all")) {
			send(ex, 200, "application/json; charset=UTF-8", "{\"list\":[{\"user\":{\"webArchive\":\"" + CLOUD
					+ "folder/:sc:" + id(root, root) + "\",\"u\":\"" + account[3] + "\",\"deleted\":\"sc:trash\"}}]}");
		} else if (op.startsWith("folder/:sc:")) {
			listing(ex, root, file(root, op.substring(11)));
		} else if (op.startsWith("create/folder/:sc:") && ex.getRequestMethod().equals("POST")) {
			Path dir = file(root, op.substring(18));
			Map<String, String> form = pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
			String name = form.getOrDefault("displayName", "");
			if (dir == null || !Files.isDirectory(dir) || name.isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
				send(ex, 400, "text/plain", "bad folder or name");
				return;
			}
			Path created = dir.resolve(name);
			if ("file".equals(form.get("format"))) {
				Files.write(created, new byte[0]);
				ex.getResponseHeaders().set("Location", CLOUD + "up/:sc:" + id(root, created));
			} else {
				Files.createDirectories(created);
				ex.getResponseHeaders().set("Location", CLOUD + "folder/:sc:" + id(root, created));
			}
			ex.sendResponseHeaders(204, -1);
		} else if (op.startsWith("up/:sc:") && ex.getRequestMethod().equals("PUT")) {
			Path f = file(root, op.substring(7));
			if (f == null || !Files.isRegularFile(f)) {
				send(ex, 404, "text/plain", "no such file slot");
				return;
			}
			// the body comes chunked; HttpServer undoes the chunking
			Files.copy(ex.getRequestBody(), f, StandardCopyOption.REPLACE_EXISTING);
			ex.sendResponseHeaders(201, -1);
		} else if (op.startsWith("down/file/:sc:")) {
			Path f = file(root, op.substring(14));
			if (f == null || !Files.isRegularFile(f)) {
				send(ex, 404, "text/plain", "no such file");
				return;
			}
			sendFile(ex, f);
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	static void cloudLogin(HttpExchange ex) throws IOException {
		Map<String, String> form = pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
		String id = form.getOrDefault("username", "");
		String password = form.getOrDefault("password", "");
		String[] account = account("ucloud", id);
		int code;
		String extra = "";
		if (id.isEmpty() || password.isEmpty()) {
			code = -98;
		} else if (account == null) {
			code = -4;
		} else if (!account[2].equals(password)) {
			code = -1;
		} else {
			code = 0;
			String token = UUID.randomUUID().toString().replace("-", "");
			cloudSessions.put(token, id);
			Files.createDirectories(data.resolve("cloud").resolve(id));
			extra = ",\"authorization\":{\"location\":\"" + token + "\"}";
		}
		send(ex, 200, "application/json; charset=UTF-8",
				"{\"LoginResponse\":{\"code\":" + code + ",\"message\":\"" + (code == 0 ? "OK" : "refused") + "\"" + extra + "}}");
	}

	static void listing(HttpExchange ex, Path root, Path dir) throws IOException {
		if (dir == null || !Files.isDirectory(dir)) {
			send(ex, 404, "text/plain", "no such folder");
			return;
		}
		Map<String, String> q = pairs(ex.getRequestURI().getRawQuery(), true);
		List<Path> entries = new ArrayList<>();
		try (Stream<Path> s = Files.list(dir)) {
			s.filter(f -> !f.getFileName().toString().startsWith(".")).forEach(entries::add);
		}
		Comparator<Path> order = "modified".equals(q.get("sortField"))
				? Comparator.comparing(f -> f.toFile().lastModified())
				: Comparator.comparing(f -> f.getFileName().toString());
		entries.sort("desc".equals(q.get("sortType")) ? order.reversed() : order);
		int start = Math.min(entries.size(), Integer.parseInt(q.getOrDefault("start", "0")));
		int max = Integer.parseInt(q.getOrDefault("max", "3000"));
		List<String> folders = new ArrayList<>();
		List<String> files = new ArrayList<>();
		for (Path f : entries.subList(start, Math.min(entries.size(), start + max))) {
			String name = json(f.getFileName().toString());
			if (Files.isDirectory(f)) {
				folders.add("{\"displayName\":\"" + name + "\",\"ref\":\"" + CLOUD + "folder/:sc:" + id(root, f) + "\"}");
			} else {
				files.add("{\"displayName\":\"" + name + "\",\"size\":\"" + Files.size(f) + "\",\"lastModified\":\""
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.toFile().lastModified()))
						+ "\",\"mediaType\":\"" + mediaType(f) + "\",\"presentOnServer\":\"true\",\"ref\":\""
						+ CLOUD + "file/:sc:" + id(root, f) + "\"}");
			}
		}
		String body = "\"collection\":[" + String.join(",", folders) + "],\"file\":[" + String.join(",", files) + "]";
		send(ex, 200, "application/json; charset=UTF-8", "{\"collectionContents\":{" + body + "}}");
	}

	// an id is "x" and the hex of the UTF-8 path below the member's root, so it holds no "https"
	static String id(Path root, Path f) {
		return "x" + HexFormat.of().formatHex(root.relativize(f).toString().getBytes(StandardCharsets.UTF_8));
	}

	static Path file(Path root, String id) {
		try {
			Path f = root.resolve(new String(HexFormat.of().parseHex(id.substring(1)), StandardCharsets.UTF_8)).normalize();
			return id.startsWith("x") && f.startsWith(root) ? f : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// ---------------------------------------------------------------- notices and customer voice

	static void feedback(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		// values come unencoded, so a pair starts only at '&' followed by an upper-case key and '='
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&(?=[A-Z_]+=)")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1).replaceFirst("&$", ""));
			}
		}
		if (path.equals("/Interface/Notice_IF101.asp")) {
			StringBuilder xml = new StringBuilder("<NOTICE>");
			List<Path> notices = new ArrayList<>();
			try (Stream<Path> s = Files.list(data.resolve("notices"))) {
				s.filter(f -> !f.getFileName().toString().startsWith(".")).sorted().forEach(notices::add);
			}
			for (int i = 0; i < notices.size(); i++) {
				String text = Files.readString(notices.get(i), StandardCharsets.UTF_8);
				int nl = text.indexOf('\n');
				xml.append("<SEQ><TITLE>").append(cdata(nl < 0 ? text : text.substring(0, nl)))
						.append("</TITLE><CONTENTS>").append(cdata(nl < 0 ? "" : text.substring(nl + 1).trim()))
						.append("</CONTENTS><REG_DT>")
						.append(new SimpleDateFormat("yyyyMMdd").format(new Date(notices.get(i).toFile().lastModified())))
						.append("</REG_DT><SORT_NUM>").append(i + 1).append("</SORT_NUM></SEQ>");
			}
			send(ex, 200, "text/xml; charset=UTF-8", xml.append("</NOTICE>").toString());
		} else if (path.equals("/Interface/VOC_IF102.asp") || path.equals("/Interface/VOC_IF104.asp")) {
			String prefix = path.endsWith("102.asp") ? "VOC_" : "IDEA_";
			String code = "000";
			String seq = "";
			if (form.getOrDefault("APPID", "").isEmpty() || form.getOrDefault(prefix + "DESC", "").isEmpty()) {
				code = "200";
			} else {
				seq = String.valueOf(vocSeq.incrementAndGet());
				Files.writeString(data.resolve("voc").resolve(path.substring(11, path.length() - 4) + "-" + seq + ".txt"), body);
			}
			send(ex, 200, "text/xml; charset=UTF-8",
					"<RESULT><RTN_CODE>" + code + "</RTN_CODE>" + (seq.isEmpty() ? "" : "<" + prefix + "SEQ>" + seq + "</" + prefix + "SEQ>") + "</RESULT>");
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	static String cdata(String s) {
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	// ---------------------------------------------------------------- shared

	// accounts.txt line {service, id, password, number} whose id matches, or null
	static String[] account(String service, String id) throws IOException {
		return findAccount(service, id, 1);
	}

	static String[] accountByNumber(String service, String number) throws IOException {
		return findAccount(service, number, 3);
	}

	static String[] findAccount(String service, String value, int column) throws IOException {
		for (String line : Files.readAllLines(data.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
			String[] a = line.replaceFirst("#.*", "").trim().split("\\s+");
			if (a.length == 4 && a[0].equals(service) && a[column].equals(value)) {
				return a;
			}
		}
		return null;
	}

	// "a=1&b=2" into a map; decode: URL-decode as UTF-8 (raw Base64 values must not be decoded)
	static Map<String, String> pairs(String text, boolean decode) {
		Map<String, String> m = new HashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String v = pair.substring(eq + 1);
					m.put(pair.substring(0, eq), decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
				}
			}
		}
		return m;
	}

	static String mediaType(Path f) {
		String n = f.getFileName().toString().toLowerCase();
		String ext = n.substring(n.lastIndexOf('.') + 1);
		switch (ext) {
		case "mp3": return "audio/mpeg";
		case "m4a": return "audio/mp4";
		case "aac": return "audio/aac";
		case "ogg": return "audio/ogg";
		case "wav": return "audio/x-wav";
		case "wma": return "audio/x-ms-wma";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "avi": return "video/x-msvideo";
		case "mov": return "video/quicktime";
		case "webm": return "video/webm";
		case "jpg": case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "gif": return "image/gif";
		default: return "application/x-unknown";
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(type.endsWith("EUC-KR") ? "EUC-KR" : "UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	// the file, or the part a "Range: bytes=a-b" header asks for
	static void sendFile(HttpExchange ex, Path f) throws IOException {
		if (!Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "no such file");
			return;
		}
		long size = Files.size(f);
		long from = 0;
		long to = size - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split(",")[0].trim().split("-", -1);
			if (r[0].isEmpty()) {
				from = Math.max(0, size - Long.parseLong(r[1]));
			} else {
				from = Long.parseLong(r[0]);
				to = r[1].isEmpty() ? to : Math.min(to, Long.parseLong(r[1]));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Content-Type", mediaType(f));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long length = to - from + 1;
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head || length == 0 ? -1 : length);
		if (!head) {
			try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
				in.skipNBytes(from);
				byte[] buf = new byte[65536];
				for (long left = length; left > 0; ) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						break;
					}
					out.write(buf, 0, n);
					left -= n;
				}
			}
		}
	}
}
