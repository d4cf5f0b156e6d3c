/*
 * ANDs the first parameter into the second with maskAnd, over the shortest of their two lengths
 * and an optional third length parameter. Every entry point ends in call(parameterList).
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_AND implements ICallableProgramGiving {

	@Override
	public void call(parameterList param) {
		if (param == null || param.getLength() < 2) {return;}
		Variable source = param.getVariable(0);
		Variable target = param.getVariable(1);
		int len1 = source.length();
		int len2 = target.length();
		// Example: source 8, target 4 and third parameter 6 give 4. A third parameter of 2 gives
		// 2.
		int length = len1;
		if (len2 < length) {length = len2;}
		if (param.size() >= 3) {
			int paramLength = param.getInt(2);
			if (paramLength < length) {length = paramLength;}
		}
		target.maskAnd(source,length);
		return;
	}	

	@Override
	public Object callGiving(parameterList param) {
		call(param);
		// A new Numeric is returned whatever happened, even when the list was too short.
		return new Numeric();
	}

	@Override
	public void cancel() {
	}

	@Override
	public String redirectCall() {
		return null;
	}

	@Override
	public Object callGiving() {
		return callGiving(null);
	}

	@Override
	public void call() {
		this.callGiving(null);
	}
	
	
}
