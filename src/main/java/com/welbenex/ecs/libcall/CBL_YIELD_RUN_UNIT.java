/*
 * Every call form hands the rest of the current thread's time slice back through Thread.yield and
 * ignores any parameters. The giving forms return null.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.parameterList;

public class CBL_YIELD_RUN_UNIT implements ICallableProgramGiving {

	@Override
	public Object callGiving() {
		Thread.yield();
		return null;
	}

	@Override
	public void call() {
		Thread.yield();
	}

	@Override
	public Object callGiving(parameterList param) {
		Thread.yield();
		return null;
	}

	@Override
	public void call(parameterList param) {
		Thread.yield();
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public String redirectCall() {
		return null;
	}
	
}
