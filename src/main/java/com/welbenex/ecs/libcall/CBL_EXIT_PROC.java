/*
 * Installs or removes a shutdown procedure, chosen by the function code in parameter 0, for the
 * procedure pointer in parameter 1. Codes 0 and 3 register it with Shutdown, 1 removes it, and 2
 * returns 64 without touching the registry. Any other handled call returns a default Numeric,
 * while too few parameters or any throwable yields Numeric(1).
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.ProcedurePointer;
import com.welbenex.ecs.exec.Shutdown;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_EXIT_PROC extends DefaultCall {
	@Override
	public Object callGiving(parameterList param) {
		try {
			if (param != null && param.size() >= 2) {
				Variable routineVariable = param.getVariable(1);
				ProcedurePointer routine = null;

				// resolve nested function pointer
				if (!(routineVariable instanceof ProcedurePointer)) {
					// When parameter 1 is a group, the first ProcedurePointer among its direct
					// children is used and deeper levels are not searched; with none found,
					// routine stays null and no code acts.
					for (Variable child = routineVariable.getChild(); child != null; child = child.getSibling()) {
						if (child instanceof ProcedurePointer) {
							routine = (ProcedurePointer) child;
							break;
						}
					}
				} else {
					routine = (ProcedurePointer) routineVariable;
				}

				int install = param.getInt(0);
				if (routine != null) {
					switch (install) {
						case 0x00:
						    // install
							Shutdown.addShutdownProcedure(routine);
							break;
						case 0x01:
						    // delete
							Shutdown.removeShutdownProcedure(routine);
							break;
						case 0x02:
							return new Numeric(64);
						case 0x03:
							Shutdown.addShutdownProcedure(routine);
							break;
						default:
							break;
					}
				}
				// This is returned for every handled code, including unknown codes and a missing
				// pointer, so it does not show whether anything was registered.
				return new Numeric();
			}
		} catch (Throwable t) {
		}
		// This is reached with fewer than two parameters or after a swallowed throwable.
		return new Numeric(1);
	}
}
