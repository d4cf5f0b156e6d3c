/*
 * Stores the absolute, normalized form of an existing path as the global USER.DIR parameter.
 * Returns 0 on success, and -1 for no name, a path that does not exist or any exception.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.parameterList;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CBL_CHANGE_DIR extends DefaultCall {
	
	@Override
	public Object callGiving(parameterList param) {
		if (param == null || param.size() < 1)   {return new Numeric(-1);}
		String dirName  = param.getString(0).trim();	
		// File and Paths resolve a relative name against the process working directory.
		if (new File(dirName).exists()) {
			try {				
				Path newPath = Paths.get(dirName).toAbsolutePath().normalize();
				RuntimeEnvironment.setGlobalParameter("USER.DIR", newPath.toString());
				return new Numeric(0);
			} catch (Throwable e) {
			}
		}
		return new Numeric(-1);
	}

}
