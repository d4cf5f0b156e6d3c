package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.DataPointer;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.parameterList;

public class CBL_FREE_MEM implements ICallableProgramGiving {
	@Override
	public Object callGiving(parameterList param) {
		if (param != null && param.size() >= 1) {
			// The storage parameter 0 addresses is released and the pointer set to NULL. The call
			// returns 0, or 1 when no parameter is given.
			DataPointer.free(param.getVariable(0));
			return 0;
		}
		return 1;
	}

	public Object callGiving() {
		return callGiving(null);
	}
	public void call() {
		call(null);
	}
	public void call(parameterList param) {
		callGiving(param);
	}
	public void cancel() {
	}
	public String redirectCall() {
		return null;
	}
}
