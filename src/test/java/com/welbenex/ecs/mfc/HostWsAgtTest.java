/*
 * Runs a JDK HttpServer on a free loopback port, with a /zdata/vsam handler that answers 200 only
 * when the posted JSON carries cmd open and dsn A.KSDS, and points the cburl property at its
 * /zdata base. callMfZ appends the path to that base, and its reply maps onto Response. For a path
 * with no handler the test expects rc 404 and session -1.
 */
package com.welbenex.ecs.mfc;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HostWsAgtTest {
	@Test
	void postsRequestAsJsonAndReadsReply() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/zdata/vsam", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean ok = body.contains("\"cmd\":\"open\"") && body.contains("\"dsn\":\"A.KSDS\"");
			byte[] reply = ("{\"rc\":0,\"session\":7,\"vsamresp\":{\"cmd\":\"open\",\"fh\":3,\"data\":[\"F1F2\"]}}")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ok ? 200 : 400, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		System.setProperty("cburl", "http://127.0.0.1:" + server.getAddress().getPort() + "/zdata");
		try {
			HostWsAgt hwa = new HostWsAgt();
			VsamRequest req = new VsamRequest();
			req.cmd = "open";
			req.dsn = "A.KSDS";
			Response resp = hwa.wsmap.readValue(hwa.callMfZ(req, "/vsam"), Response.class);
			assertEquals(7, resp.session);
			assertEquals(3, resp.vsamresp.fh);
			assertEquals("F1F2", resp.vsamresp.data[0]);

			Response failed = hwa.wsmap.readValue(hwa.callMfZ(new zDataRequest(), "/other"), Response.class);
			assertEquals(404, failed.rc);
			assertEquals(-1, failed.session);
		} finally {
			// cburl is cleared and the server stopped even when an assertion fails.
			System.clearProperty("cburl");
			server.stop(0);
		}
	}
}
