/*
 * Deletes the named file, or passes a name with a VSQL or VDB prefix to the indexed-file layer.
 * Returns new Numeric() on success, and Numeric(1) for a missing name, a missing file or any
 * exception.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RecordFile;
import com.welbenex.ecs.exec.idxFile;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.exec.smartFile;

import java.io.File;

public class CBL_DELETE_FILE implements ICallableProgramGiving {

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
			String filename 	= param.getString(0).trim();
			int idx				= filename.indexOf(':');
			// Only a colon after position 2 marks a prefix. A drive path such as C: (colon at 1)
			// is treated as a plain path, while VDB:orders (colon at 3) is checked against the
			// prefixes.
			if (idx > 2) {
				String proto    = filename.substring(0,idx);
				if (proto.equalsIgnoreCase("VSQL") || proto.equalsIgnoreCase("VDB")) {
					// The indexed file is declared and opened with mode 137. Success is returned
					// as soon as open returns without throwing.
					idxFile idxfile = RecordFile.getIdxFile(null, filename, null);
					idxfile.declare(false,filename,0,null,0,null,0,0,true,0,0,null).endDeclare();
					idxfile.open(137);
					return new Numeric();				
				}
			}
			File f 				= new File(smartFile.convertFilename(filename));
			// Success depends only on the file existing at this check.
			if (f.exists()) {
				f.delete();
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
