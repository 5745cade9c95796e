package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the game's API server (api_server_url). It serves each master at /api/{api id}
 * from the JSON data file {api id}.json of its data folder (stubs/data/game); any other path
 * answers 404. Run it alone with: java stub.server.GameServer [port] [data folder]
 */
public class GameServer {

	public static final int PORT = 18089;
	public static final File DATA = new File("stubs/data/game");

	private final HttpServer server;
	private final File dataDir;

	public GameServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/", this::serve);
	}

	public GameServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String apiId = exchange.getRequestURI().getPath().substring("/api/".length());
		File master = new File(dataDir, apiId + ".json");
		byte[] body;
		int status;
		if ("GET".equals(exchange.getRequestMethod()) && apiId.matches("[a-z_]+") && master.isFile()) {
			body = Files.readAllBytes(master.toPath());
			status = 200;
		} else {
			body = ("{\"error\":\"no master " + apiId + "\"}").getBytes(StandardCharsets.UTF_8);
			status = 404;
		}
		Http.send(exchange, status, "application/json; charset=utf-8", body);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File data = args.length > 1 ? new File(args[1]) : DATA;
		new GameServer(port, data).start();
		System.out.println("game server stand-in on http://localhost:" + port + "/api/ serving " + data);
	}
}
