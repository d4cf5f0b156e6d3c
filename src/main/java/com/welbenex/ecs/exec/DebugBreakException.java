package com.welbenex.ecs.exec;

/**
 * Raised at a CALL "CBL_DEBUGBREAK", where a debugger that stops on this exception takes over.
 */
public class DebugBreakException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
