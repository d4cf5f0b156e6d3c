package com.welbenex.ecs.exec;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The runtime's logger. The IS_LOGGING flags are read once, from the level the logger has when
 * the class loads (java.util.logging configuration), so that a disabled message costs nothing.
 */
public class LogSetup {

	public static final Logger LOGGER = Logger.getLogger("com.welbenex");

	/** Detailed (FINER) messages are logged. */
	public static final boolean IS_LOGGING = LOGGER.isLoggable(Level.FINER);

	/** Warnings and information messages are logged. */
	public static final boolean IS_LOGGING_INFO = LOGGER.isLoggable(Level.INFO);
}
