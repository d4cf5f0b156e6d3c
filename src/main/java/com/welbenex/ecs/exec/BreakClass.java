package com.welbenex.ecs.exec;

/**
 * Class with a method which can be used to swallow access to a BlueJ debug
 * breakpoint.
 */
public class BreakClass
{
	public BreakClass()
	{
		// default constructor does not need to perform any work
	}

	/**
	 * Specify a breakpoint within BlueJ by making this method and setting a
	 * breakpoint within the function itself.
	 * <p>
	 * This method is empty and by itself is not of any use except to prevent
	 * dead-code elimination optimizations by the compiler from removing the
	 * breakpoints entirely.
	 */
	public void breakHere()
	{
		// setting a break point here will allow access to the point at which
		// the interrupt will occur by setting a breakpoint on the call to this
		// method at its caller
	}

}
