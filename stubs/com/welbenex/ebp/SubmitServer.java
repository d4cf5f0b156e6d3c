package com.welbenex.ebp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the job-entry server that JOBXMIT submits to: an HTTP endpoint on loopback at
 * /ebp/submit that takes the multipart "deck" part, records it and answers with a job number.
 */
public class SubmitServer {

	private final HttpServer server;
	private final List<String> decks = new CopyOnWriteArrayList<>();

	/** Listens on 127.0.0.1 at the port (0: a free one). */
	public SubmitServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ebp/submit", exchange -> {
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String deck = type.contains("boundary=") ? part(body, "--" + type.substring(type.indexOf("boundary=") + 9), "deck") : null;
			byte[] reply;
			if (deck == null) {
				reply = "no deck part".getBytes(StandardCharsets.ISO_8859_1);
				exchange.sendResponseHeaders(400, reply.length);
			} else {
				decks.add(deck);
				reply = String.format("JOB%05d submitted", decks.size()).getBytes(StandardCharsets.ISO_8859_1);
				exchange.sendResponseHeaders(200, reply.length);
			}
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	/** The content of the named part of a multipart body, or null. */
	private static String part(String body, String boundary, String name) {
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd > 0 && part.substring(0, headEnd).contains("name=\"" + name + "\"")) {
				return part.substring(headEnd + 4, part.length() - 2);
			}
		}
		return null;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The decks submitted so far, oldest first. */
	public List<String> getDecks() {
		return decks;
	}

	public void stop() {
		server.stop(0);
	}
}
