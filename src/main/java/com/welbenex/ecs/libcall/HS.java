/*
 * Ends the run through Shutdown.exit(), then gives "0" back as the call result.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.exec.Shutdown;

/**
 * Library program that terminates execution.
 */
public class HS implements ICallTarget 
{
	@Override
	public Object call(boolean[] byReference, Object[] params) throws Throwable {
		Shutdown.exit();
		return "0";
	}
}
