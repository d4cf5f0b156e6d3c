package com.welbenex.ecs.exec;

/**
 * Raised at OPEN when the file is held by another user in a sharing mode that refuses this one.
 */
public class LockedFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public LockedFileException() {
		super();
	}
}
