package com.welbenex.ecs.exec;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends the run unit. Keeps the run unit's exit procedures (CBL_EXIT_PROC), performed when it
 * ends, and its error procedures (CBL_ERROR_PROC), performed on a runtime error.
 */
public class Shutdown {

	private static final List<ProcedurePointer> shutdownProcedures = new ArrayList<>();
	private static final List<ProcedurePointer> errorProcedures = new ArrayList<>();

	public static synchronized void addShutdownProcedure(ProcedurePointer procedure) {
		shutdownProcedures.add(procedure);
	}

	public static synchronized void removeShutdownProcedure(ProcedurePointer procedure) {
		shutdownProcedures.remove(procedure);
	}

	public static synchronized void addErrorProcedure(ProcedurePointer procedure) {
		errorProcedures.add(procedure);
	}

	public static synchronized void removeErrorProcedure(ProcedurePointer procedure) {
		errorProcedures.remove(procedure);
	}

	/**
	 * Runs the error procedures in the order installed; true when one of them asks to go on past
	 * the error by leaving a non-zero RETURN-CODE.
	 */
	public static boolean performErrorProcedures() {
		boolean goOn = false;
		for (ProcedurePointer procedure : copy(errorProcedures, false)) {
			goOn |= perform(procedure) != 0;
		}
		return goOn;
	}

	/** Performs the paragraph the pointer names in its program; answers its RETURN-CODE. */
	private static int perform(ProcedurePointer procedure) {
		Context context = procedure.getContext();
		try {
			if (context != null) {
				context.setReturnCode(0);
			}
			if (procedure.hasValidProgram()) {
				procedure.perform();
			}
		} catch (RuntimeException | Error t) {
			LogSetup.LOGGER.warning("exit or error procedure failed: " + t);
		}
		return context == null ? 0 : context.getReturnInt();
	}

	private static synchronized List<ProcedurePointer> copy(List<ProcedurePointer> procedures, boolean clear) {
		List<ProcedurePointer> taken = new ArrayList<>(procedures);
		if (clear) {
			procedures.clear();
		}
		return taken;
	}

	/** Ends the run unit with exit code 0. */
	public static void exit() {
		exit(0);
	}

	/**
	 * STOP RUN with the exit code: performs the exit procedures once, in the order installed, then
	 * ends the JVM unless RuntimeEnvironment.canJVMExit() forbids it; then it returns.
	 */
	public static void exit(int code) {
		for (ProcedurePointer procedure : copy(shutdownProcedures, true)) {
			perform(procedure);
		}
		System.out.flush();
		System.err.flush();
		if (RuntimeEnvironment.canJVMExit()) {
			System.exit(code);
		}
	}
}
