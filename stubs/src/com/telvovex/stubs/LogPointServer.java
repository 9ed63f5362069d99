package com.telvovex.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's log server, on the JDK's own HTTP server; Gson reads and writes the JSON.
 * POST /ws/log/point keeps each JSON body, prints the record's bcode and message, and answers a
 * KSResponseResult JSON: errNum 0, a message, and the kept body as contentBody. A body that is not
 * a JSON object gets errNum 1.
 * Start: java -cp GSON_JAR stubs/src/com/telvovex/stubs/LogPointServer.java PORT
 */
public class LogPointServer {

	private final HttpServer server;

	private final List<String> bodies = new CopyOnWriteArrayList<>();

	private LogPointServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ws/log/point", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("log server on http://127.0.0.1:" + args[0] + "/");
	}

	public static LogPointServer start(int port) throws IOException {
		return new LogPointServer(port);
	}

	/** The JSON bodies kept so far, in the order they came. */
	public List<String> bodies() {
		return bodies;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject reply = new JsonObject();
		try {
			JsonElement record = JsonParser.parseString(body);
			if (!record.isJsonObject()) {
				throw new JsonParseException("not a JSON object");
			}
			bodies.add(body);
			System.out.println("log point " + text(record.getAsJsonObject().get("bcode")) + ": "
					+ text(record.getAsJsonObject().get("message")));
			reply.addProperty("errNum", 0);
			reply.addProperty("message", "kept");
			reply.addProperty("contentBody", body);
		} catch (JsonParseException e) {
			reply.addProperty("errNum", 1);
			reply.addProperty("message", "not JSON: " + e.getMessage());
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String text(JsonElement value) {
		return value == null || value.isJsonNull() ? "null" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
