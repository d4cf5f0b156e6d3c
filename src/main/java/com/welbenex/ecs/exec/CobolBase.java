package com.welbenex.ecs.exec;

/**
 * The superclass of every compiled program.
 */
public abstract class CobolBase {

	/** The source line of the last runtime error, kept while it is reported. */
	public static String $X$_exceptionInfo = null;

	/** The SQL logger of this thread, and the SQL error and statement still pending for an abend. */
	public static final ThreadLocal<java.util.logging.Logger> sqlLoggerHolder = new ThreadLocal<>();
	public static final ThreadLocal<Integer> abendSqlCode = new ThreadLocal<>();
	public static final ThreadLocal<String> abendSqlState = new ThreadLocal<>();
	public static final ThreadLocal<String> execSql = new ThreadLocal<>();

	/**
	 * The Java line of the first program frame (outside the runtime) of the throwable's stack, or
	 * -1 when there is none.
	 */
	public static int _debug_getExceptionLine(Throwable throwable) {
		for (StackTraceElement element : throwable.getStackTrace()) {
			String className = element.getClassName();
			if (!className.startsWith("com.welbenex") && !className.startsWith("java.")
					&& !className.startsWith("jdk.") && !className.startsWith("sun.")) {
				return element.getLineNumber();
			}
		}
		return -1;
	}

	/** Closes the files the program left open; those given (if any) are closed. */
	public void _closeFiles(Object[] files, Context context) {
		if (files == null) {
			return;
		}
		for (Object file : files) {
			if (file instanceof AutoCloseable) {
				try {
					((AutoCloseable) file).close();
				} catch (Exception e) {
					LogSetup.LOGGER.fine("close failed: " + e);
				}
			}
		}
	}
}
