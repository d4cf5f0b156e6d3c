package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.util.JUrl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class JOBXMIT implements ICallTarget2 {
	/**
	 * Records pending since the last submit, kept in this instance between calls.
	 */
	private List<String> recList = new ArrayList<>();
	
	private static enum Function {
		ADDREC,
		ADDSUB,
		SUBMIT
	}
	
	public Object call(
			IProgramEnvironment programenvironment,
			boolean[] byReference,
			Object[] params) {
		
		if (params == null ||
			params.length < 2) {
			throw new RuntimeException("Invalid number of parameters");
		}
		
		int rc = 0;
		String fnName = null;
		
		IDatatype iFuncName = (IDatatype) params[0];
		fnName = iFuncName.toText().trim();

		// The name is matched case-insensitively, so "addrec" selects ADDREC; an unknown name
		// throws from valueOf before the switch.
		Function currFunction = Function.valueOf(fnName.toUpperCase());
		
		switch (currFunction) {
		case ADDREC:
			rc = addrec(programenvironment, byReference, params);
			break;
		case ADDSUB:
			rc = addsub(programenvironment, byReference, params);
			break;
		case SUBMIT:
			rc = submit(programenvironment, byReference, params);
			// Cleared after every SUBMIT, whether it returns 0, 4 or 16.
			recList.clear();
			break;
		default:
			throw new RuntimeException("Invalid JOBXMIT function");
		} // End switch
		
		// The return code is also stored on the Context so the calling program can see it.
		if (programenvironment instanceof Context) {
			((Context)programenvironment).setReturnCode(rc);
		}
		
		return rc;
	}
	
	private int addrec(
			IProgramEnvironment programenvironment,
			boolean[] byReference,
			Object[] params) {
		
		int rc = 0;
	
		// Validate parameters
		if (params.length != 2) {
			rc = 12;
			if (programenvironment instanceof Context) {
				((Context)programenvironment).setReturnCode(rc);
			}
			throw new RuntimeException("JOBXMIT::ADDREC::Invalid number of parameters");
		}
		
		IDatatype iRecordVar = (IDatatype) params[1];
		if (iRecordVar.toText().startsWith("/*EOF")) {
			rc = 12;
			if (programenvironment instanceof Context) {
				((Context)programenvironment).setReturnCode(rc);
			}
			throw new RuntimeException("JOBXMIT::ADDREC::Invalid /*EOF rec. Use ADDSUB function instead");
		}
		// Line breaks are removed, so "A\r\nB" is stored as "AB".
		recList.add(iRecordVar.toText().replaceAll("\\r\\n|\\r|\\n", ""));
		
		return rc;
	}
	
	private int addsub(
			IProgramEnvironment programenvironment,
			boolean[] byReference,
			Object[] params) {
		
		int rc = 0;	
		
		// Validate parameters
		if (params.length != 3) {
			rc = 12;
			if (programenvironment instanceof Context) {
				((Context)programenvironment).setReturnCode(rc);
			}
			throw new RuntimeException("JOBXMIT::ADDSUB::Invalid number of parameters");
		}
		
		IDatatype iRecordVar = (IDatatype) params[1];
		
		if (iRecordVar.toText().startsWith("/*EOF")) {
			// Builds two-element arrays so the length check in submit passes; params[2] is the
			// URL.
			boolean [] byRef = {
				byReference[0],
				byReference[2]
			};
			Object [] pgmParms = {
				params[0],
				params[2]
			};
			rc = submit(programenvironment, byRef, pgmParms);
			recList.clear();
		} else {
			// Drops the URL parameter so the length check in addrec passes.
			boolean [] byRef = {
				byReference[0],
				byReference[1]
			};
			Object [] pgmParms = {
				params[0],
				params[1]
			};
			rc = addrec(programenvironment, byRef, pgmParms);
		}
				
		return rc;
	}
	
	private int submit(
			IProgramEnvironment programenvironment,
			boolean[] byReference,
			Object[] params) {

		int rc = 0;
		
		// Validate parameters
		if (params.length != 2) {
			rc = 12;
			if (programenvironment instanceof Context) {
				((Context)programenvironment).setReturnCode(rc);
			}
			throw new RuntimeException("JOBXMIT::SUBMIT::Invalid number of parameters");
		}

		// With nothing collected, rc 4 is returned and no request is sent.
		if (recList.isEmpty()) {
			rc = 4;
			if (programenvironment instanceof Context) {
				((Context)programenvironment).setReturnCode(rc);
			}
			System.err.println("JOBXMIT::SUBMIT::No JES input to submit");
			return rc;
		}
		
		IDatatype iUrlVar = (IDatatype) params[1];
		String url = iUrlVar.toText().trim();
		
		// A blank URL uses the built-in local default; "base/" becomes "base/submit" and "base"
		// becomes "base/submit".
		if (url.isEmpty()) {
			url = "http://localhost:8080/ebp/submit";
		} else if (!url.endsWith("/submit")) {
			if (url.endsWith("/")) {
				url = url + "submit";
			} else {
				url = url + "/submit";
			}
		}
				
		try {
			File tmpJobFile = File.createTempFile("jobxmit", ".tmp");
			// The temporary file is removed when the JVM exits.
			tmpJobFile.deleteOnExit();
			
			// write temp job file
			BufferedWriter bw = new BufferedWriter(new FileWriter(tmpJobFile));
			// Each record is trimmed, and records are joined by the platform line separator with
			// none after the last one.
			for (int i = 0; i < recList.size(); i++) {
				bw.write(recList.get(i).trim());
				if ((i+1) < recList.size()) {
					bw.write(System.lineSeparator());
				}
			}
			bw.close();
			
			JUrl jurl = new JUrl();
			
			String[] args = new String[3];
			args[0] = "-F";
			// The arguments follow curl's -F syntax: the file is uploaded as the form field deck
			// with type text/plain.
			args[1] = "\"deck=@" + tmpJobFile.getAbsolutePath() + ";type=text/plain\"";
			args[2] = url;
			
			// The server response is printed to standard output.
			System.out.println(jurl.opt(args).exec(null));
		} catch (IOException e) {
			LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
			// rc 16 reports a failure to create or write the job file or to post it.
			rc = 16;
		}
		
		return rc;
	}
}
