package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Facebook's Graph API (https://graph.facebook.com) as Facebook SDK 3.23.1 calls it from the
 * share, reached through the hosts file stubs/data/hosts on port 443 of this machine, over TLS with the key
 * pair for graph.facebook.com that the build makes with keytool (Http.KEY_STORE, also the tests' trust store).
 * One account, the player who logged in: every access token is the player's. me answers the player's id,
 * me/permissions the permissions the player granted in the login page, POST me/photos keeps each photo's
 * message and picture. A batch (POST / with batch, the SDK's check after a re-authorization) answers each of
 * its calls as {code, body}. A call without access_token, and any other path, gets a Graph error.
 * Run it alone (as root, from the project folder after a build) with: java stub.server.FacebookGraphServer [port]
 */
public class FacebookGraphServer {

	public static final int PORT = 443;

	/** The player's account id and the permissions the player granted in the login page. */
	private static final String PLAYER = "100001";
	private static final String[] GRANTED = {"public_profile", "publish_actions"};

	/** An uploaded photo: its id, message and picture bytes. */
	public static class Photo {
		public final String id;
		public final String message;
		public final byte[] picture;

		Photo(String id, String message, byte[] picture) {
			this.id = id;
			this.message = message;
			this.picture = picture;
		}
	}

	private final HttpsServer server;
	private final List<Photo> photos = Collections.synchronizedList(new ArrayList<Photo>());
	private long lastId;

	public FacebookGraphServer(int port) throws IOException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(Http.tls()));
		server.createContext("/", this::serve);
	}

	public FacebookGraphServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public List<Photo> photos() {
		return photos;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Map<String, byte[]> form = Http.body(exchange);
			Map<String, String> params = Http.query(exchange.getRequestURI().getRawQuery());
			for (Map.Entry<String, byte[]> e : form.entrySet()) {
				params.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
			}
			String path = exchange.getRequestURI().getPath();
			if (!path.equals("/") || params.get("batch") == null) {
				JsonObject body = call(exchange.getRequestMethod(), path, params, form.get("picture"));
				send(exchange, status(body), body);
				return;
			}
			JsonArray answers = new JsonArray();
			for (JsonElement entry : JsonParser.parseString(params.get("batch")).getAsJsonArray()) {
				URI url = URI.create("/" + entry.getAsJsonObject().get("relative_url").getAsString());
				JsonObject body = call(entry.getAsJsonObject().get("method").getAsString(), url.getPath(),
						Http.query(url.getRawQuery()), null);
				JsonObject answer = new JsonObject();
				answer.addProperty("code", status(body));
				answer.addProperty("body", body.toString());
				answers.add(answer);
			}
			send(exchange, 200, answers);
		} finally {
			exchange.close();
		}
	}

	/** One Graph call (the path with or without its version): the answer's body. */
	private JsonObject call(String method, String path, Map<String, String> params, byte[] picture) {
		String node = path.replaceFirst("^/(v\\d+\\.\\d+/)?", "");
		if (params.get("access_token") == null) {
			return error("An active access token must be used to query information about the current user.", "OAuthException", 2500);
		}
		JsonObject answer = new JsonObject();
		if (method.equals("GET") && node.equals("me")) {
			answer.addProperty("id", PLAYER);
		} else if (method.equals("GET") && node.equals("me/permissions")) {
			JsonArray data = new JsonArray();
			for (String permission : GRANTED) {
				JsonObject granted = new JsonObject();
				granted.addProperty("permission", permission);
				granted.addProperty("status", "granted");
				data.add(granted);
			}
			answer.add("data", data);
		} else if (method.equals("POST") && node.equals("me/photos")) {
			String id;
			synchronized (this) {
				id = String.valueOf(++lastId);
			}
			photos.add(new Photo(id, params.get("message"), picture));
			answer.addProperty("id", id);
			answer.addProperty("post_id", PLAYER + "_" + id);
		} else {
			return error("Unsupported " + method.toLowerCase() + " request.", "GraphMethodException", 100);
		}
		return answer;
	}

	private static JsonObject error(String message, String type, int code) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", type);
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		return answer;
	}

	private static int status(JsonObject body) {
		return body.has("error") ? 400 : 200;
	}

	private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
		Http.send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new FacebookGraphServer(port).start();
		System.out.println("Facebook Graph API stand-in on https://graph.facebook.com:" + port + "/ (me, me/permissions, me/photos, batches)");
	}
}
