package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.exec.smartFile;

import java.io.File;

/**
 *  Calls are made in the form:
 *
 *         05  ORIGFILE.
 *             10 ORIGFILE-LL                PIC X.
 *             10 ORIGFILE-NAME              PIC X(255).
 *         05  NEWFILE.
 *             10 NEWFILE-LL                 PIC X.
 *             10 NEWFILE-NAME               PIC X(255).
 *
 *          CALL "CBL_RENAME_FILE" USING ORIGFILE
 *                                       NEWFILE
 *          GIVING STATUS-CODE
 *
 *      Status code: 0 when the file was renamed, 1 when it was not or on an exception, 2 on a wrong
 *      number of parameters.
 */
public class CBL_RENAME_FILE implements ICallableProgramGiving
{

	@Override
	public Object callGiving() {
		return null;
	}

	@Override
	public void call() {
		
	}

@Override
	public Object callGiving(parameterList param) {
		int statusCode=0;
		try
		{
			// Exactly two parameters are needed. Any other count returns status 2 without touching
			// the file system.
			if (param.getLength()==2)
			{
				String oldFilename= param.getString(0);
				String newFilename= param.getString(1);
				// Trimming keeps the space padding of the fixed PIC X fields out of the path.
				oldFilename = smartFile.convertFilename(oldFilename).trim();
				newFilename = smartFile.convertFilename(newFilename).trim();
				File oldFile= new File (oldFilename);
				File newFile= new File(newFilename);
				// A rename that fails (no such file, target not writable) gives status 1.
				if (!oldFile.renameTo(newFile))
					statusCode=1;
			}
			else
				statusCode=2;
		}
		catch(Exception e)
		{
			statusCode=1;
		}
		// The status is returned as a text Variable, not as a number.
		return new Variable(String.valueOf(statusCode));
	}

	@Override
	public void call(parameterList param) {
		callGiving(param);
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public String redirectCall() {
		return null;
	}
	
}
