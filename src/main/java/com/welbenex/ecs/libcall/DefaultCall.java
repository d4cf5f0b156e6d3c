/*
 * Serves as a call target with no behaviour: every call form ends in callGiving, which throws
 * IPCException. Only cancel and redirectCall return normally, doing nothing and returning null.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.IPCException;
import com.welbenex.ecs.exec.parameterList;

public class DefaultCall implements ICallableProgramGiving{
	public Object callGiving(parameterList param) {
		throw new IPCException("Call not implemented.");
	}

	@Override
	public Object callGiving() {
		return callGiving(null);
	}

	@Override
	public void call() {
		call(null);
	}
	
	@Override
	public void call(parameterList param) {
		callGiving(param);
	}

	@Override
	public void cancel(){}

	@Override
	public String redirectCall() {
		return null;
	}
}
