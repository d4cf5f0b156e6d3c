/*
 * Applies maskNot to parameter 0 over its full length, or over the shorter length given in
 * parameter 1.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_NOT implements ICallableProgramGiving {
	@Override
	public Object callGiving() {
		// Without parameters, nothing is changed and Numeric(1) is returned.
		return new Numeric(1);
	}

	@Override
	public void call() {
	}

	@Override
	public Object callGiving(parameterList param) {
		call(param);
		return new Numeric();
	}

	@Override
	public void call(parameterList param) {
		if (param != null && param.getLength() >= 1) {
			Variable target = param.getVariable(0);
			int length = target.length();
			// For example, a 10-byte target with 4 gives 4, while 20 stays at 10.
			if (param.size() >= 2) {
				int paramLength = param.getInt(1);
				if (paramLength < length) {
					length = paramLength;
				}
			}
			target.maskNot(length);
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public String redirectCall() {
		return null;
	}
}
