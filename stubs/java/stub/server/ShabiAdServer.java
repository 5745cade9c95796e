package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Shabi ad server (the *.adsdk.example hosts of ShabiServerConfig), reached through
 * the hosts file stubs/data/hosts: plain http on 127.0.0.1 (stg., dev1., dev2.api.adsdk.example) and https on
 * 127.0.0.2:443 (PRODUCTION's secure-api.adsdk.example, with the build's key pair Http.KEY_STORE), both sides
 * with the same handler and state; its URLs take the scheme of the request. From its data folder
 * (stubs/data/shabi): apps.json (app code to api key), ads.json (ads per area code), resources.json and the
 * files it serves itself from files/.
 * POST /user/connect, POST /push/{install,login,payment,spend} and GET /native/resource must carry the
 * HMAC-SHA256 signature (hex) of their other parameters' values, sorted by name and joined by spaces,
 * keyed with the app's api key. /user/connect keeps a device's trace id or makes one; /ad/area answers
 * the area's ads of other apps with image URLs per density; /native/resource lists the resources with
 * their length and real MD5. Every accepted request is kept, readable through received(path).
 * Run it alone (as root, from the project folder after a build) with: java stub.server.ShabiAdServer [port] [data folder]
 */
public class ShabiAdServer {

	public static final int PORT = 80;
	public static final int TLS_PORT = 443;
	public static final File DATA = new File("stubs/data/shabi");

	private final HttpServer server;
	private final HttpsServer tlsServer;
	private final File dataDir;
	private final Map<String, String> traces = new HashMap<>();
	private final List<Map<String, String>> received = new ArrayList<>();

	public ShabiAdServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.2", TLS_PORT), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(Http.tls()));
		tlsServer.createContext("/", this::serve);
	}

	public ShabiAdServer start() {
		server.start();
		tlsServer.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		tlsServer.stop(0);
	}

	/** The accepted requests of a path, oldest first, each as its parameters. */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> params : received) {
			if (path.equals(params.get("path"))) {
				list.add(params);
			}
		}
		return list;
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		String method = exchange.getRequestMethod();
		try {
			if (path.startsWith("/files/") && method.equals("GET")) {
				File file = new File(dataDir, "files/" + path.substring("/files/".length()));
				if (!file.isFile() || file.getName().startsWith(".")) {
					throw new Refusal(404, "no file " + path);
				}
				Http.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				return;
			}
			JsonObject answer;
			if (path.equals("/user/connect") && method.equals("POST")) {
				answer = connect(params);
			} else if (path.equals("/ad/area") && method.equals("GET")) {
				answer = ads(params, host);
			} else if (path.startsWith("/push/") && method.equals("POST")) {
				answer = push(path, params);
			} else if (path.equals("/native/resource") && method.equals("GET")) {
				answer = resources(params, host);
			} else {
				throw new Refusal(404, "no such api " + method + " " + path);
			}
			params.put("path", path);
			received.add(params);
			sendJson(exchange, 200, answer);
		} catch (Refusal refusal) {
			JsonObject error = new JsonObject();
			error.addProperty("error", refusal.getMessage());
			sendJson(exchange, refusal.status, error);
		}
	}

	private JsonObject connect(Map<String, String> params) throws IOException {
		verify(params, "deviceId", "userAgent", "random");
		String device = params.get("appCode") + "/" + params.get("deviceId");
		String traceId = params.get("traceId");
		boolean created = traceId == null || !device.equals(traces.get(traceId));
		if (created) {
			traceId = UUID.randomUUID().toString();
			traces.put(traceId, device);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("newTraceCreated", created);
		answer.addProperty("traceId", traceId);
		return answer;
	}

	private JsonObject ads(Map<String, String> params, String host) throws IOException {
		require(params, "appCode", "auid", "areaCode");
		apiKey(params.get("appCode"));
		JsonElement area = read("ads.json").getAsJsonObject().get(params.get("areaCode"));
		if (area == null) {
			throw new Refusal(404, "no area " + params.get("areaCode"));
		}
		JsonArray ads = new JsonArray();
		for (JsonElement element : area.getAsJsonArray()) {
			JsonObject ad = element.getAsJsonObject().deepCopy();
			// an app is not shown its own ads
			if (ad.remove("appCode").getAsString().equals(params.get("appCode"))) {
				continue;
			}
			JsonObject images = new JsonObject();
			for (Map.Entry<String, JsonElement> image : ad.getAsJsonObject("image").entrySet()) {
				images.addProperty(image.getKey(), host + "/files/" + image.getValue().getAsString());
			}
			ad.add("image", images);
			ads.add(ad);
		}
		JsonObject answer = new JsonObject();
		answer.add("ads", ads);
		return answer;
	}

	private JsonObject push(String path, Map<String, String> params) throws IOException {
		String event = path.substring("/push/".length());
		if (event.equals("payment") || event.equals("spend")) {
			verify(params, "auid", "triggerDate", "amount");
		} else if (event.equals("install") || event.equals("login")) {
			verify(params, "auid", "triggerDate");
		} else {
			throw new Refusal(404, "no push event " + event);
		}
		if (!params.get("triggerDate").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ")) {
			throw new Refusal(400, "triggerDate is not a UTC date: " + params.get("triggerDate"));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "ok");
		return answer;
	}

	private JsonObject resources(Map<String, String> params, String host) throws IOException {
		verify(params, "random");
		JsonArray data = new JsonArray();
		for (JsonElement element : read("resources.json").getAsJsonArray()) {
			JsonObject resource = element.getAsJsonObject().deepCopy();
			String name = resource.remove("file").getAsString();
			byte[] bytes = Files.readAllBytes(new File(dataDir, "files/" + name).toPath());
			resource.addProperty("contentLength", bytes.length);
			resource.addProperty("value", host + "/files/" + name);
			resource.addProperty("checksum", hex(digest("MD5").digest(bytes)));
			data.add(resource);
		}
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		return answer;
	}

	/** Checks the required parameters and the signature made with the app's api key. */
	private void verify(Map<String, String> params, String... required) throws IOException {
		require(params, required);
		require(params, "appCode", "signature");
		TreeMap<String, String> signed = new TreeMap<>(params);
		String signature = signed.remove("signature");
		String key = apiKey(params.get("appCode"));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String expected = hex(mac.doFinal(String.join(" ", signed.values()).getBytes(StandardCharsets.UTF_8)));
			if (!expected.equals(signature)) {
				throw new Refusal(401, "invalid signature");
			}
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private void require(Map<String, String> params, String... names) {
		for (String name : names) {
			if (params.get(name) == null || params.get(name).isEmpty()) {
				throw new Refusal(400, name + " is required");
			}
		}
	}

	private String apiKey(String appCode) throws IOException {
		JsonElement key = read("apps.json").getAsJsonObject().get(appCode);
		if (key == null) {
			throw new Refusal(403, "unknown app " + appCode);
		}
		return key.getAsString();
	}

	private JsonElement read(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
				StandardCharsets.UTF_8));
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static MessageDigest digest(String algorithm) throws IOException {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
		Http.send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A request the server refuses, with its HTTP status. */
	private static class Refusal extends RuntimeException {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File data = args.length > 1 ? new File(args[1]) : DATA;
		new ShabiAdServer(port, data).start();
		System.out.println("Shabi ad server stand-in on http://127.0.0.1:" + port + "/ and https://127.0.0.2:" + TLS_PORT
				+ "/ serving " + data);
	}
}
