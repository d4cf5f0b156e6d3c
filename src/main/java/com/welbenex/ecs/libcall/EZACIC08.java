package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IProgramEnvironment;

/**
 * EZACIC08 - returns the next entry of the host data structure
 * through the program environment's EZASOKET context.
 */
public class EZACIC08 implements ICallTarget2 {

	/**
	 * Requires at least 13 parameters, which are handed whole to the EZASOKET context; its return
	 * code is the result.
	 */
	public Object call(
			IProgramEnvironment programenvironment,
			boolean[] byReference,
			Object[] params) {
		
		if (params == null ||
			params.length < 13) {
			throw new RuntimeException("Invalid number of parameters");
		}
		
		return programenvironment.getEzasoketContext().getNextHostEnt(params);
	}
}
