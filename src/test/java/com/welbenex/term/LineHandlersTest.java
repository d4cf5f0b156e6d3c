/*
 * Exercises both line-mode handlers end to end. SocketHandler runs over a real loopback socket
 * pair: the client side sends keys and reads back what the handler prints and echoes.
 * ServletHandler writes into a StringWriter and reads lines from a replaced System.in, which is
 * restored afterwards.
 */
package com.welbenex.term;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** The line-mode handlers: SocketHandler over a loopback socket, ServletHandler over a writer and stdin. */
class LineHandlersTest {

	/**
	 * readNBytes blocks until n bytes arrive or the stream ends, so each check waits for the whole
	 * expected output.
	 */
	private static String read(InputStream in, int n) throws Exception {
		byte[] b = in.readNBytes(n);
		return new String(b, StandardCharsets.US_ASCII);
	}

	@Test
	void socketHandlerSendsAtRefreshEchoesInputAndReturnsALine() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			SocketHandler screen = new SocketHandler();
			screen.setObject(accepted);
			InputStream fromScreen = client.getInputStream();
			OutputStream keys = client.getOutputStream();

			screen.print("Name? ");
			// The pause gives unbuffered output time to arrive, so available() being 0 shows the
			// text is held until refresh.
			Thread.sleep(200);
			assertEquals(0, fromScreen.available(), "output waits for refresh");
			screen.refresh();
			assertEquals("Name? ", read(fromScreen, 6));

			keys.write("ab\bc\r\n".getBytes(StandardCharsets.US_ASCII));
			keys.flush();
			assertEquals("ac", screen.getString());
			// The backspace is echoed as BS, space, BS to erase b on the terminal; c then replaces
			// it, so the stored line is ac.
			assertEquals("ab\b \bc\r\n", read(fromScreen, 8));

			// a backspace on an empty line is neither stored nor echoed
			keys.write("\bx\n".getBytes(StandardCharsets.US_ASCII));
			keys.flush();
			assertEquals('x', screen.getChar().getKeyChar());
			assertEquals("x\n", read(fromScreen, 2));

			// the end of the stream returns what was typed so far
			keys.write("zz".getBytes(StandardCharsets.US_ASCII));
			// Half-closing the client's output ends the handler's input stream while the socket
			// stays open.
			client.shutdownOutput();
			assertEquals("zz", screen.getString());
		}
	}

	@Test
	void servletHandlerWritesToItsWriterAndReadsStdinLines() {
		ServletHandler screen = new ServletHandler();
		StringWriter page = new StringWriter();
		screen.setObject(new PrintWriter(page));
		screen.print("Total: ");
		screen.println("42");
		screen.refresh();
		assertEquals("Total: 42" + System.lineSeparator(), page.toString());

		InputStream saved = System.in;
		try {
			System.setIn(new ByteArrayInputStream("first\nsecond\n".getBytes(StandardCharsets.US_ASCII)));
			assertEquals("first", screen.getString());
			assertEquals('s', screen.getChar().getKeyChar(), "the second line is not lost to the first read");
			// With both lines consumed, getString answers null at the end of input.
			assertEquals(null, screen.getString());
		} finally {
			System.setIn(saved);
		}
	}
}
