package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.exec.ConvertData;

/**
 * Library program to wait.
 */
public class HW implements ICallTarget {
	
	@Override
 	public Object call(boolean[] byReference, Object[] params) throws Throwable {
		// The default of 30 tenths means a 3000 ms wait when no parameter is given.
		int timeDelay = 30;
 		if (params != null && params.length >= 1) {
 			if (params[0] instanceof IDatatype) {
 				timeDelay = ((IDatatype) params[0]).toInt();
 			} else if (params[0] instanceof Number) {
 				timeDelay = ((Number) params[0]).intValue();
 			} else {
 				timeDelay = ConvertData.parseInt(String.valueOf(params[0]));
 			}
 		}

		// The delay is given in tenths of a second
		timeDelay = timeDelay * 100;

		try {
			Thread.sleep(timeDelay);
		} catch (Exception e) {
			// An interruption just ends the wait early
		}
		
		return "0";
	}
}
