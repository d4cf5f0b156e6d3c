/*
 * Call-failure exception that carries its own message and, optionally, a wrapped cause, and every
 * constructor tags the statement as CALL. When the VERBOSE-CALL global parameter is set, a message
 * starting with * opens a yes/no dialog, and a No answer exits with code 10.
 */
package com.welbenex.ecs.exec;

import com.welbenex.ecs.exception.EcProgramNotFound;

public class IPCException extends EcProgramNotFound {

	private static boolean VERBOSE_CALL = false;
	static {
		// Read once when the class loads, so changing the parameter later has no effect.
		VERBOSE_CALL = RuntimeEnvironment.isGlobalParameter("VERBOSE-CALL");
	}

	private Throwable nestedException;
	private String message;

	public IPCException(String message) {
		super();
		this.message = message;
		if (VERBOSE_CALL && message != null && message.startsWith("*")) {
			if (!Dialog.showYesNoDialog("IPC Exception: Continue Execution?",
					message.substring(1))) {
				Shutdown.exit(10);
				}
		}
		setExceptionStatement("CALL");
	}

	public IPCException(Throwable throwable) {
		this(throwable.toString());
		nestedException = throwable;
		setExceptionStatement("CALL");
		setExceptionObject(throwable);
	}

	public IPCException(Throwable throwable, String msg) {
		this(msg);
		nestedException = throwable;
		setExceptionStatement("CALL");
		setExceptionObject(throwable);
	}

	public Throwable getIPCException() {
		return nestedException;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getDescription() {
		return message;
	}
}
