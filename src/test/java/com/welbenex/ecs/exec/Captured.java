package com.welbenex.ecs.exec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** What an action writes to System.out and System.err (as ISO-8859-1) while it runs; both are put back after. */
public record Captured(String out, String err) {

	public static Captured run(Runnable action) {
		PrintStream savedOut = System.out, savedErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.ISO_8859_1));
		System.setErr(new PrintStream(err, true, StandardCharsets.ISO_8859_1));
		try {
			action.run();
		} finally {
			System.setOut(savedOut);
			System.setErr(savedErr);
		}
		return new Captured(out.toString(StandardCharsets.ISO_8859_1), err.toString(StandardCharsets.ISO_8859_1));
	}
}
