package com.welbenex.term;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Terminal helpers.
 */
public class Utilities {

	/** One reader for as long as System.in stays the same stream, so read-ahead lines are kept. */
	private static InputStream stdin;
	private static BufferedReader stdinReader;

	/** A line read from standard input, or null at its end. */
	public static synchronized String acceptStdin() {
		try {
			if (stdin != System.in) {
				stdin = System.in;
				stdinReader = new BufferedReader(new InputStreamReader(stdin));
			}
			return stdinReader.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	/** Sounds the platform's bell. */
	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}
}
