package com.welbenex.ecs.exec;

import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The run unit's global parameters (settings such as COBOL-EXCEPTION or VERBOSE-CALL): a value
 * set at run time, else the Java system property of that name, else the environment variable of
 * that name (or with '-' read as '_').
 */
public class RuntimeEnvironment {

	private static final Map<String, String> globalParameters = new ConcurrentHashMap<>();

	public static String getGlobalParameter(String name) {
		String value = globalParameters.get(name);
		if (value == null) {
			value = System.getProperty(name);
		}
		if (value == null) {
			value = System.getProperty(name.toLowerCase());
		}
		if (value == null) {
			value = System.getenv(name);
		}
		if (value == null) {
			value = System.getenv(name.replace('-', '_'));
		}
		return value;
	}

	/** Sets the value at run time (LIB$SET_SYMBOL); a null value unsets it. */
	public static void setGlobalParameter(String name, String value) {
		if (value == null) {
			globalParameters.remove(name);
		} else {
			globalParameters.put(name, value);
		}
	}

	/** True when the parameter is set to anything but false, no, n, off or 0. */
	public static boolean isGlobalParameter(String name) {
		String value = getGlobalParameter(name);
		if (value == null) {
			return false;
		}
		value = value.trim().toLowerCase();
		return !(value.equals("false") || value.equals("no") || value.equals("n") || value.equals("off")
				|| value.equals("0"));
	}

	/** True when the platform keeps the low byte of a number first. */
	public static boolean isLittleEndian() {
		return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	}

	private static volatile boolean jvmExit = true;

	/** The run unit may end the JVM (it does not run inside a host that owns it). */
	public static boolean canJVMExit() {
		return jvmExit;
	}

	/** A host that owns the JVM (or a test) keeps the run unit from ending it. */
	public static void setCanJVMExit(boolean canExit) {
		jvmExit = canExit;
	}

	/** This runtime does not run under a batch-processing host. */
	public static boolean isEBPEnv() {
		return false;
	}

	/** This runtime does not run inside an IDE component. */
	public static boolean returnExcepToIDE() {
		return false;
	}

	public static String getIDEComponentDesc() {
		return "";
	}
}
