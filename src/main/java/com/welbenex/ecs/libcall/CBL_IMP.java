/*
 * Applies maskImp from parameter 0 onto parameter 1 over the smallest of their two lengths and an
 * optional length in parameter 2.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_IMP implements ICallableProgramGiving {
	@Override
	public Object callGiving() {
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
		if (param != null && param.getLength() >= 2) {
			Variable source = param.getVariable(0);
			Variable target = param.getVariable(1);
			int len1 = source.length();
			int len2 = target.length();
			// For example, a source of 8, a target of 5 and a length of 3 give 3; a length of 9
			// would still be capped at 5.
			int length = len1;
			if (len2 < length) {
				length = len2;
			}
			if (param.size() >= 3) {
				int paramLength = param.getInt(2);
				if (paramLength < length) {
					length = paramLength;
				}
			}
			target.maskImp(source, length);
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
