package com.welbenex.ecs.exec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs operating-system commands for the run unit (CALL "SYSTEM"). Java cannot change its own
 * environment, so entries set here (LIB$SET_SYMBOL with system scope) are handed to every command
 * started afterwards.
 */
public class Exec {

	private static final Map<String, String> environment = new ConcurrentHashMap<>();

	public static void setEnvironment(String name, String value) {
		environment.put(name, value);
	}

	/**
	 * Runs the command through the shell (cmd /c on Windows, else /bin/sh -c) on the run unit's
	 * console and waits for it; answers its exit code.
	 */
	public static int execWait(String command) throws java.io.IOException, InterruptedException {
		boolean windows = System.getProperty("os.name", "").startsWith("Win");
		ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", command)
				: new ProcessBuilder("/bin/sh", "-c", command);
		builder.environment().putAll(environment);
		System.out.flush();
		return builder.inheritIO().start().waitFor();
	}
}
