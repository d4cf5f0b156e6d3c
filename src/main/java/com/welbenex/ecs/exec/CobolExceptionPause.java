package com.welbenex.ecs.exec;

/**
 * Class with a breakpoint which can be used to diagnose COBOL exceptions.
 */
public class CobolExceptionPause
{
	public CobolExceptionPause()
	{
		breakHere();
	}

	/**
	 * Sets the usual breakpoint used to debug
	 * a COBOL exception using breakpoints.
	 */
	private void breakHere()
	{
	}

}
