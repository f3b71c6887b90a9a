// Stand-in for the app's update service (update.php), which can't be had here: a small server on
// the JDK's HTTP server. It holds its own versioned word list (stubs/update-words.json), answers
// each update with the words published after the version that the app has, and keeps what each
// uid sent. Start it with a port: mvn -q compile exec:java -Dexec.args=8080
package updateservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {
	private final HttpServer server;
	// releases in order: {"db_version": "1.1", "words": [...]}
	private final JSONArray releases;
	/** What each uid sent last: its own words (new_word), ratings (add_estimate) and times (user_time). */
	public final Map<String, JSONObject> received = new ConcurrentHashMap<String, JSONObject>();

	public UpdateServer(int port, String wordsFile) throws IOException, JSONException {
		releases = new JSONArray(new String(Files.readAllBytes(Paths.get(wordsFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/update.php", this::update);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void update(HttpExchange exchange) throws IOException {
		String answer;
		try {
			String dbVersion = form(exchange.getRequestURI().getRawQuery()).getOrDefault("db_version", "");
			String userData = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("user_data");
			if (userData == null)
				throw new JSONException("no user_data");
			JSONObject sent = new JSONObject(userData);
			String uid = sent.optString("uid");
			received.put(uid, sent);

			JSONArray work = new JSONArray();
			String newest = dbVersion;
			for (int i = 0; i < releases.length(); i++) {
				JSONObject release = releases.getJSONObject(i);
				if (compareVersions(release.getString("db_version"), dbVersion) <= 0)
					continue;
				newest = release.getString("db_version");
				JSONArray words = release.getJSONArray("words");
				for (int j = 0; j < words.length(); j++)
					work.put(words.getJSONObject(j));
			}
			answer = new JSONObject().put("status", "OK").put("db_version", newest).put("work", work).toString();
			System.out.println("update from uid " + uid + " at db_version " + dbVersion + ": "
					+ count(sent, "new_word") + " own words, " + count(sent, "add_estimate") + " ratings, "
					+ count(sent, "user_time") + " times; answered " + work.length() + " words of db_version " + newest);
		} catch (JSONException e) {
			answer = "{\"status\":\"ERROR\"}";
			System.out.println("update refused: " + e.getMessage());
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static int count(JSONObject sent, String list) {
		JSONArray items = sent.optJSONArray(list);
		return items == null ? 0 : items.length();
	}

	/** Dotted versions compared part by part as numbers; a missing or unreadable part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i]);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty())
			return fields;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	public static void main(String[] args) throws Exception {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/update-words.json");
		System.out.println("update service stand-in on http://localhost:" + server.getPort() + "/update.php");
	}
}
