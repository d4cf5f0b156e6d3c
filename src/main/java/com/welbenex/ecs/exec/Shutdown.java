package com.welbenex.ecs.exec;

/**
 * Ends the run unit.
 */
public class Shutdown {

	/** Runs the error procedures; true when one of them asks to go on past the error. */
	public static boolean performErrorProcedures() {
		return false;
	}

	/** STOP RUN with the exit code. */
	public static void exit(int code) {
		System.out.flush();
		System.err.flush();
		System.exit(code);
	}
}
