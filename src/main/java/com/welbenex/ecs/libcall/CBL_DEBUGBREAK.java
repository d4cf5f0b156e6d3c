/*
 * callGiving first runs call, which throws a DebugBreakException and catches it at once. It then
 * calls BreakClass.breakHere and returns null.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.BreakClass;
import com.welbenex.ecs.exec.DebugBreakException;
import com.welbenex.ecs.exec.parameterList;

public class CBL_DEBUGBREAK extends DefaultCall {

	@Override
	public Object callGiving(parameterList param) {
		call();			
		BreakClass breakPoint = new BreakClass();
		breakPoint.breakHere();
		return null;
	}
	
	
	@Override
	public void call() {
		try {
			// The exception is caught right here, so the caller never sees it.
			throw new DebugBreakException();
		} catch (DebugBreakException e) {
			return;
		}
	}	
	
	
}
