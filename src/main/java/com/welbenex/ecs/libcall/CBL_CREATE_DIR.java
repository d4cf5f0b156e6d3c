/*
 * Creates a directory, with any missing parents, from the first parameter. Only the list form does
 * this: call() does nothing and callGiving() returns null.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.exec.smartFile;

import java.io.File;

public class CBL_CREATE_DIR implements ICallableProgramGiving {

	@Override
	public Object callGiving() {
		return null;
	}

	@Override
	public void call() {}

	@Override
	public Object callGiving(parameterList param) {
		try {
			if (param == null || param.size() < 1) {return new Numeric(1);}
			String dirName = smartFile.convertFilename(param.getString(0).trim());
			File f = new File(dirName);
			// mkdirs returns false for a directory that already exists, so an existing directory
			// also gives 1. So do a missing name and any exception.
			if (f.mkdirs()) {return new Numeric();}
			if (f.mkdirs()) {return new Numeric();}
			return new Numeric(1);
		} catch (Throwable e) {}
		return new Numeric(1);
	}

	@Override
	public void call(parameterList param) {
		callGiving(param);
	}

	@Override
	public void cancel() {}

	@Override
	public String redirectCall() {
		return null;
	}

}
