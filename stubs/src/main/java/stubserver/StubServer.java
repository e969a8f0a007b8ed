// The stand-in server (stubs/): answers for the networks' servers, the MRGS server and the My.com support
// widget over HTTPS on 127.0.0.1:443 under their real host names (Tls), from the fixture file
// (FIXTURE.md). It checks the tokens it issued, keeps what is posted for the rest of its run and prints a
// "STUB <network> <what> <json>" line for each. It stops when its standard input closes.
//   java stubserver.StubServer <tls-folder> [<fixture-file>]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	/** A network's part of the server. */
	interface Api {
		void handle(Call call) throws Exception;
	}

	static JSONObject fixture = new JSONObject();
	private static final Map<String, Api> APIS = new HashMap<String, Api>();
	private static final Map<String, String> TOKENS = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			fixture = new JSONObject(new String(readAll(new FileInputStream(args[1])), "UTF-8"));
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(new File(args[0], "server.p12")), Tls.PASSWORD.toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, Tls.PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		register(new FacebookApi(), "graph.facebook.com", "m.facebook.com");
		register(new TwitterApi(), "api.twitter.com", "upload.twitter.com");
		register(new OkApi(), "connect.ok.ru", "api.ok.ru");
		register(new MailRuApi(), "connect.mail.ru", "www.appsmail.ru");
		register(new VkApi(), "oauth.vk.com", "api.vk.com");
		register(new MyComApi(), "account.my.com", "o2-ac.my.com");
		register(new MrgsApi(), "mrgs.my.com", "widget.support.my.com");

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Call call = null;
				try {
					call = new Call(exchange);
					Api api = APIS.get(call.host);
					if (api == null) {
						call.send(404, "text/plain", "no such host");
					} else {
						api.handle(call);
					}
				} catch (Exception e) {
					log("server", "failed", exchange.getRequestURI() + " " + e);
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
				}
			}
		});
		server.start();
		System.out.println("STUB ready");
		System.out.flush();
		while (System.in.read() >= 0) {
			// Runs until the host closes the pipe.
		}
		System.exit(0);
	}

	private static void register(Api api, String... hosts) {
		for (String host : hosts) {
			APIS.put(host, api);
		}
	}

	static synchronized void log(String network, String what, Object json) {
		System.out.println("STUB " + network + " " + what + " " + json);
		System.out.flush();
	}

	static byte[] readAll(java.io.InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The fixture user of a network, or null. */
	static JSONObject user(String network, String id) {
		JSONArray users = fixture.optJSONObject(network) != null
				? fixture.optJSONObject(network).optJSONArray("users") : null;
		for (int i = 0; users != null && i < users.length(); i++) {
			if (users.optJSONObject(i).optString("id").equals(id)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	/** The ids in a network's list (friends, followers, ...) of a user; empty when there are none. */
	static List<String> list(String network, String list, String id) {
		List<String> ids = new ArrayList<String>();
		JSONObject part = fixture.optJSONObject(network);
		JSONArray array = part != null && part.optJSONObject(list) != null ? part.optJSONObject(list).optJSONArray(id) : null;
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.optString(i));
		}
		return ids;
	}

	static synchronized String issueToken(String network, String userId) {
		String token = network + "-" + UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, userId);
		return token;
	}

	/** The user a token was issued to, or null for a token this server did not issue. */
	static synchronized String userOf(String token) {
		// Tokens issued here never expire and are never revoked, whatever lifetime an answer
		// announces (VK's expires_in, for one), unlike the networks' real tokens.
		return token == null ? null : TOKENS.get(token);
	}

	/** One request: its host, path and parameters (query, form or multipart). */
	static final class Call {
		final HttpExchange exchange;
		final String host;
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		/** The query's and a url-encoded body's parameters, without multipart ones (what OAuth 1.0 signs). */
		final Map<String, String> formParams = new LinkedHashMap<String, String>();

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			String host = exchange.getRequestHeaders().getFirst("Host");
			this.host = host == null ? "" : host.replaceAll(":\\d+$", "");
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			parseQuery(exchange.getRequestURI().getRawQuery(), params);
			parseQuery(exchange.getRequestURI().getRawQuery(), formParams);
			byte[] body = readAll(exchange.getRequestBody());
			if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(new String(body, "ISO-8859-1"), type.substring(type.indexOf("boundary=") + 9), params);
			} else if (body.length > 0) {
				parseQuery(new String(body, "UTF-8"), params);
				parseQuery(new String(body, "UTF-8"), formParams);
			}
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		void send(int code, String type, String body) throws IOException {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}

		void json(int code, Object json) throws IOException {
			send(code, "application/json; charset=UTF-8", json.toString());
		}

		void redirect(String location) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		}
	}

	static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				into.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	/** A file part is kept as "<file: n bytes>". */
	private static void parseMultipart(String body, String boundary, Map<String, String> into) throws IOException {
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
			boolean file = part.substring(0, headersEnd).contains("filename=");
			into.put(name, file ? "<file: " + value.length() + " bytes>" : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
		}
	}
}
