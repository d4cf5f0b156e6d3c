package com.welbenex.cics;

import com.sun.net.httpserver.HttpServer;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.IPCException;
import com.welbenex.ecs.exec.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the remote CICS region that DFHXCIS LINKs to over HTTP: an endpoint on loopback
 * that takes the form progId=...&amp;commarea=..., runs the program of that name by CALL on the
 * commarea and answers the 20-byte return-code block (RESP, RESP2, ABCODE, MSGLEN, MSGPTR), the
 * message and the commarea. An unknown program answers RESP 27 (PGMIDERR) with a message.
 */
public class RemoteLinkServer {

	public static final int PGMIDERR = 27;

	private final HttpServer server;

	/** Listens on 127.0.0.1 at the port (0: a free one), at the path. */
	public RemoteLinkServer(int port, String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.replaceAll("\\R$", "").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1) : "");
			}
			Variable commarea = new Variable(form.getOrDefault("commarea", ""));
			int resp = 0;
			String message = "";
			try {
				new Context(null, "DFHXCIS").call(form.getOrDefault("progId", ""), new boolean[] { true },
						new Object[] { commarea });
			} catch (IPCException e) {
				resp = PGMIDERR;
				message = "PROGRAM " + form.get("progId") + " NOT FOUND";
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(ByteBuffer.allocate(20).putInt(resp).putInt(0).put("    ".getBytes(StandardCharsets.ISO_8859_1))
					.putInt(message.length()).putInt(0).array());
			reply.write(message.getBytes(StandardCharsets.ISO_8859_1));
			reply.write(commarea.getBytes());
			exchange.sendResponseHeaders(200, reply.size());
			exchange.getResponseBody().write(reply.toByteArray());
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
