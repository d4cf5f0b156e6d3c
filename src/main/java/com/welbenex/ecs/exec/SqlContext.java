package com.welbenex.ecs.exec;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The SQL state of a program: its open cursors.
 */
public class SqlContext {

	private final Cursors cursors = new Cursors();

	public Cursors getCursors() {
		return cursors;
	}

	/** Logs a note of the SQL support. */
	public static void log(String message) {
		LogSetup.LOGGER.info(message);
	}

	/** Logs a failure of the SQL support. */
	public static void log(Exception e) {
		LogSetup.LOGGER.log(Level.WARNING, e.toString(), e);
	}

	/** Leaves the program's SQL work: its cursors are closed. */
	public void exit() {
		cursors.closeAll();
	}

	/** The open cursors (result sets and statements). */
	public static class Cursors {

		private final List<AutoCloseable> open = new ArrayList<>();

		public void closeAll() {
			for (AutoCloseable cursor : open) {
				try {
					cursor.close();
				} catch (Exception e) {
					LogSetup.LOGGER.fine("cursor close failed: " + e);
				}
			}
			open.clear();
		}
	}
}
