package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Utilities;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_COPY_FILE implements ICallableProgramGiving {

	public CBL_COPY_FILE() {
		
	}

	/**
	 * The status is text, not a Numeric. "1" means fewer than two names were given or the copy
	 * failed. "0" means the file was copied.
	 */
	@Override
	public Object callGiving(parameterList param) {
		if (param == null || param.size() < 2) {return new Variable("1");}
		String sourceFilename = param.getString(0).trim();
		String destFilename   = param.getString(1).trim();
		return new Variable(Utilities.copy(sourceFilename,destFilename) ? "0" : "1");
	}

	@Override
	public void call(parameterList param) {
		callGiving(param);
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
	public void cancel() {
	}

	@Override
	public String redirectCall() {
		return null;
	}

}
