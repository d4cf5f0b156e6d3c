package com.welbenex.term;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Terminal helpers.
 */
public class Utilities {

	/** A line read from standard input, or null at its end. */
	public static String acceptStdin() {
		try {
			return new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
