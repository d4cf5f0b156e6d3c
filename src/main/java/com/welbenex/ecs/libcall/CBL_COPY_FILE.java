package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Utilities;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_COPY_FILE implements ICallableProgramGiving {

	public CBL_COPY_FILE() {
		
	}

	/**
	 * The status is text, not a Numeric. "1" means fewer than two names were given. "0" is
	 * returned once the copy is called.
	 */
	@Override
	public Object callGiving(parameterList param) {
		if (param == null || param.size() < 2) {return new Variable("1");}
		String sourceFilename = param.getString(0).trim();
		String destFilename   = param.getString(1).trim();
		Utilities.copy(sourceFilename,destFilename);
		return new Variable("0");
	}

	@Override
	public void call(parameterList param) {
		callGiving(param);
	}

	@Override
	public Object callGiving() {
		return callGiving((parameterList)null);
	}

	@Override
	public void call() {
		call((parameterList)null);
	}

	@Override
	public void cancel() {
	}

	@Override
	public String redirectCall() {
		return null;
	}

}
