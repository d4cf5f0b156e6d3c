package com.welbenex.ecs.exec;

/**
 * Leaves the running program at once (EXIT PROGRAM, GOBACK, XCTL).
 */
public class ExitProgramException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExitProgramException(String message) {
		super(message);
	}
}
