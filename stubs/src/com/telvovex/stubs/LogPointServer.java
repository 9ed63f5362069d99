package com.telvovex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's log server, on the JDK's own HTTP server with no dependencies.
 * POST /ws/log/point keeps each JSON body, prints the record's bcode and message, and answers a
 * KSResponseResult JSON: errNum 0, a message, and the kept body as contentBody. A body that is not
 * JSON gets errNum 1.
 * Start: java stubs/src/com/telvovex/stubs/LogPointServer.java PORT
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
		String reply;
		try {
			Object record = new Json(body).parse();
			bodies.add(body);
			if (record instanceof Map) {
				Map<?, ?> fields = (Map<?, ?>) record;
				System.out.println("log point " + fields.get("bcode") + ": " + fields.get("message"));
			}
			reply = "{\"errNum\":0,\"message\":\"kept\",\"contentBody\":" + quote(body) + "}";
		} catch (IllegalArgumentException e) {
			reply = "{\"errNum\":1,\"message\":" + quote("not JSON: " + e.getMessage()) + "}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	/** A JSON reader that gives maps, lists, strings, numbers, booleans and null. */
	private static final class Json {
		private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

		private final String text;

		private int pos;

		Json(String text) {
			this.text = text;
		}

		Object parse() {
			Object value = value();
			space();
			if (pos != text.length()) {
				throw error();
			}
			return value;
		}

		private Object value() {
			space();
			if (pos >= text.length()) {
				throw error();
			}
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				pos++;
				if (!take('}')) {
					do {
						space();
						String key = string();
						expect(':');
						map.put(key, value());
					} while (take(','));
					expect('}');
				}
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				pos++;
				if (!take(']')) {
					do {
						list.add(value());
					} while (take(','));
					expect(']');
				}
				return list;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (text.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			Matcher number = NUMBER.matcher(text).region(pos, text.length());
			if (!number.lookingAt()) {
				throw error();
			}
			pos = number.end();
			return Double.valueOf(number.group());
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return out.toString();
				} else if (c == '\\' && pos < text.length()) {
					char e = text.charAt(pos++);
					int at = "\"\\/bfnrt".indexOf(e);
					if (at >= 0) {
						out.append("\"\\/\b\f\n\r\t".charAt(at));
					} else if (e == 'u' && pos + 4 <= text.length()) {
						out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
					} else {
						throw error();
					}
				} else if (c < 0x20) {
					throw error();
				} else {
					out.append(c);
				}
			}
			throw error();
		}

		private void space() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private boolean take(char c) {
			space();
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!take(c)) {
				throw error();
			}
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("at " + pos);
		}
	}
}
