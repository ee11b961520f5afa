/*
 * Stand-in for the app's news server: a small HTTP server on 127.0.0.1 that answers every AppNetApi
 * request from an editable data file (stubs/news-data.json), serves the files under stubs/files that
 * the data names, and keeps each feedback it receives (in {@link #feedback} and in
 * target/news-feedback.txt). Text fields go out URL-encoded, as the app's parsers decode them.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsServer {
	/** News per page of a category. */
	public static final int PAGE = 5;
	/** Each feedback received: {content, phone}. */
	public final List<String[]> feedback = new ArrayList<String[]>();
	private final JSONObject data;
	private final File files;
	private final HttpServer server;

	public NewsServer(File dataFile, int port) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		files = new File(dataFile.getParentFile(), "files");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The data the answers are computed from; a change shows in the next answer. */
	public JSONObject data() {
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/")) {
				File f = new File(files, path.substring(7));
				if (!f.isFile()) {
					send(ex, 404, new byte[0]);
				} else {
					send(ex, 200, Files.readAllBytes(f.toPath()));
				}
				return;
			}
			JSONObject out;
			switch (path) {
			case "/update": out = update(); break;
			case "/category": out = list("list", data.getJSONArray("categories"), "bordid", "bordname"); break;
			case "/news": out = news(q); break;
			case "/slide": out = list("list", data.getJSONArray("slides"), "newsid", "imgurl", "title"); break;
			case "/detail": out = detail(q.get("id")); break;
			case "/apps": out = list("app_list", data.getJSONArray("apps"), "appname", "appimg", "packname", "ver", "subver", "packsize", "installurl", "describe"); break;
			case "/feedback": out = feedback(parse(new String(readAll(ex.getRequestBody()), "UTF-8"))); break;
			default: send(ex, 404, new byte[0]); return;
			}
			send(ex, 200, out.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private JSONObject update() throws Exception {
		JSONObject u = data.getJSONObject("update");
		return new JSONObject().put("status", true).put("subver", u.getInt("subver"))
				.put("vermessage", enc(u.getString("vermessage"))).put("installurl", enc(abs(u.getString("installurl"))));
	}

	// A category's news, newest first: the first page, or the page after (newer=true: before) newsid.
	private JSONObject news(Map<String, String> q) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray news = data.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			if (String.valueOf(news.getJSONObject(i).getInt("bordid")).equals(q.get("bordid")))
				all.add(news.getJSONObject(i));
		}
		int from = 0, to = Math.min(PAGE, all.size());
		if (q.containsKey("newsid")) {
			int at = -1;
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getString("id").equals(q.get("newsid")))
					at = i;
			}
			if (at < 0) {
				to = 0;
			} else if ("true".equals(q.get("newer"))) {
				from = Math.max(0, at - PAGE);
				to = at;
			} else {
				from = at + 1;
				to = Math.min(all.size(), at + 1 + PAGE);
			}
		}
		return list("list", new JSONArray(all.subList(from, Math.max(from, to))), "id", "title", "intro", "img");
	}

	private JSONObject detail(String id) throws Exception {
		JSONArray news = data.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			if (n.getString("id").equals(id)) {
				return new JSONObject().put("status", true).put("title", enc(n.getString("title")))
						.put("time", enc(n.getString("time"))).put("content", enc(n.getString("content")));
			}
		}
		return new JSONObject().put("status", false);
	}

	private JSONObject feedback(Map<String, String> form) throws Exception {
		String content = form.containsKey("content") ? form.get("content") : "";
		String phone = form.containsKey("phone") ? form.get("phone") : "";
		if (content.trim().isEmpty())
			return new JSONObject().put("status", false);
		synchronized (feedback) {
			feedback.add(new String[] { content, phone });
			new File("target").mkdirs();
			FileWriter w = new FileWriter("target/news-feedback.txt", true);
			w.write(phone + "\t" + content.replace('\n', ' ') + "\n");
			w.close();
		}
		return new JSONObject().put("status", true);
	}

	// {status: true, key: [items with the given fields]}; text fields URL-encoded, file names made into URLs
	private JSONObject list(String key, JSONArray items, String... fields) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (String f : fields) {
				Object v = item.get(f);
				if (v instanceof String) {
					String s = (String) v;
					o.put(f, enc(s.startsWith("files/") ? abs(s) : s));
				} else {
					o.put(f, v);
				}
			}
			out.put(o);
		}
		return new JSONObject().put("status", true).put(key, out);
	}

	private String abs(String file) {
		return file.startsWith("http") ? file : url() + "/" + file;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1)
			bos.write(buffer, 0, count);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws Exception {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
