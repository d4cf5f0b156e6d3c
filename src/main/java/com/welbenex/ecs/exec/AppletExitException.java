package com.welbenex.ecs.exec;

/**
 * Raised where a program running as an applet tries to end the JVM.
 */
public class AppletExitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppletExitException(String message) {
		super(message);
	}
}
