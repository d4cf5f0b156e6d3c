/*
 * Adds or removes an error procedure in Shutdown: a first parameter of 0 adds the ProcedurePointer
 * given second, and any other value removes it.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.ProcedurePointer;
import com.welbenex.ecs.exec.Shutdown;
import com.welbenex.ecs.exec.parameterList;

public class CBL_ERROR_PROC extends DefaultCall{

	@Override
	public Object callGiving(parameterList param) {
		try {
			if (param == null || param.size() < 2) {return new Numeric(1);}
			// A second parameter that is not a ProcedurePointer is caught below and gives 1. A
			// null one changes nothing but still returns success.
			ProcedurePointer routine = (ProcedurePointer)param.getObject(1);
			if (routine != null) {
				if (param.getInt(0) == 0) {
					Shutdown.addErrorProcedure(routine);
				} else {
					Shutdown.removeErrorProcedure(routine);
				}
			}
			return new Numeric();
		} catch (Throwable t) {}
		return new Numeric(1);
	}
	


}
