/*
 * Turns command-line arguments of the form key=value into a map.
 */
package com.welbenex.efc;

import java.util.HashMap;

public class Utils {
	public static HashMap<String, String> parseArgs(String[] args) {
		HashMap<String, String> argMap = new HashMap<String, String>(args.length);
		for (String curArg : args) {
			// Splits on every '=', so a=b=c keeps only b. Trailing empty strings are dropped, so
			// 'key=' and arguments without '=' are skipped, and a repeated key keeps its last
			// value.
			String[] current = curArg.split("=");
			if (current.length > 1 && current[0] != null && current[1] != null) {
				argMap.put(current[0], current[1]);
			}
		}

		return argMap;
	}
}
