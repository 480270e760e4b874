/*
 * Stand-in for the vendor's servers, which cannot be had here: the key manager that registration
 * asks (Activate.fenrito_root) and the usage-data service (Network.data_root). It is a licence
 * and sign-in server, so every key-manager command is refused. What Network sends is printed as
 * it arrives and kept in records; the message request is answered with the message file's text,
 * or nothing without one. Loopback only.
 *
 *   java stubs/VendorServer.java PORT [message-file]
 *
 * Then point the app at http://127.0.0.1:PORT (see README.md).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer {

	public final List<String> records = new CopyOnWriteArrayList<>();
	private final HttpServer server;
	private final Path message_file;

	public VendorServer(int port, Path message_file) throws IOException {
		this.message_file = message_file;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/keymanager/", this::refuse);
		server.createContext("/data/", this::data);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String root() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	// Every key-manager command gets a refusal in the JSON that Activate reads.
	private void refuse(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println("key manager: " + (query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8)) + " -> refused");
		answer(exchange, "{\"success\":\"N\"}");
	}

	private void data(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/data/".length());
		if (path.equals("message")) {
			answer(exchange, message_file == null ? "" : Files.readString(message_file));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String record = path + " " + body;
		records.add(record);
		System.out.println("data: " + record);
		answer(exchange, "");
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		VendorServer server = new VendorServer(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null);
		System.out.println("vendor stand-in at " + server.root());
	}
}
