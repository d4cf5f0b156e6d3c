package com.welbenex.ecs.exception;

/**
 * Raised when a program or routine cannot be reached; unchecked, so it passes through generated
 * code that declares no exceptions.
 */
public class EcProgramNotFound extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String exceptionStatement;
	private Throwable exceptionObject;

	public EcProgramNotFound() {
		super();
	}

	public EcProgramNotFound(String message) {
		super(message);
	}

	/** The COBOL statement that raised it, such as CALL. */
	public void setExceptionStatement(String statement) {
		exceptionStatement = statement;
	}

	public void setExceptionObject(Throwable throwable) {
		exceptionObject = throwable;
	}

	public String getDescription() {
		return getMessage();
	}
}
