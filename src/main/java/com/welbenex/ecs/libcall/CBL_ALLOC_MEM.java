/*
 * Allocates a zeroed byte array of the size given in the second parameter and points the first
 * parameter at it. The forms without a list pass null and so return 1.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.parameterList;

public class CBL_ALLOC_MEM implements ICallableProgramGiving {

	@Override
	public Object callGiving(parameterList param) {
		// Fewer than three parameters return 1 and allocate nothing.
		if (param == null || param.size() < 3) {return 1;}
		int bytesToAllocate = param.getInt(1);
		// A size of zero or less allocates nothing but still returns 0, and the pointer is left
		// unchanged.
		if (bytesToAllocate >= 1) {
			byte[] allocatedMemory = new byte[bytesToAllocate];
			param.getVariable(0).setPointerToBytes(allocatedMemory);
		}
		return 0;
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
	public void cancel() {
		// Nothing to cancel.
	}

	@Override
	public String redirectCall() {
		return null;
	}


	
}
