package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.exec.smartFile;

import java.io.File;

public class CBL_DELETE_DIR implements ICallableProgramGiving {

	@Override
	public Object callGiving() {
		return null;
	}

	@Override
	public void call() {}

	@Override
	public Object callGiving(parameterList param) {
		try {
			// Status 1 means no name, a path that does not exist, a path that cannot be deleted
			// (such as a directory that still holds files), or any exception. Status 0 means it is gone.
			if (param == null || param.size() < 1) {return new Numeric(1);}
			// The name is converted before it is trimmed, unlike CBL_CREATE_DIR.
			String filename = smartFile.convertFilename(param.getString(0)).trim();
			File f          = new File(filename);
			if (f.exists() && f.delete()) {
				return new Numeric();
			}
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
