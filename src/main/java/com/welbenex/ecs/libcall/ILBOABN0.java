/*
 * Handles an abend request. If the system property ABEND-INDICATOR is set, the abend code is first
 * written to the file it names. It then dumps the caller's data, logs any pending SQL code and
 * state, and shows the abend banner with stack dumps. Finally it maps the code to a return code
 * and ends by exiting the caller's context or setting the condition code. In the EBP environment
 * the JVM itself exits with that code.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.CobolBase;
import com.welbenex.ecs.exec.CobolException;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ILBOABN0 implements ICallTarget2 {

	@Override
	public Object call(IProgramEnvironment programEnvironment, boolean[] byReference, Object[] params) throws Throwable {
		int returnCode = 0;
		
		if (params == null || params.length < 1) {
			throw new RuntimeException("Invalid number of parameters");
		}

		//
		//	Check for abend indicator property
		//
		String abndFileInd = System.getProperty("ABEND-INDICATOR");
		
		// params[0] must be an IDatatype holding the abend code; any other type fails this cast.
		IDatatype abendCode = (IDatatype) params[0];
		
		//
		//	If set, write the abend code to that file
		//
		int abcode = abendCode.toInt();
		if (abndFileInd != null) {
			File abndFile = new File(abndFileInd);
			abndFile.createNewFile();

			// The file is overwritten with the code as decimal text, for example 16 gives "16";
			// write errors are ignored.
			try {
				Files.write(
						abndFile.toPath(),
						String.valueOf(abcode).getBytes());
			} catch (Exception e2) {}
		}
		
		boolean notDisplayed=false;
		Context _context = null;
		
		if (programEnvironment instanceof Context) {
			//	Dump the caller's data
			_context = (Context)programEnvironment;
			// The data dump covers the parent of the context, which is the calling program.
			_context.getParent().doDataDump(null);
		}

		// Read pending SQL code / state from CobolBase holders
		Logger sqlLogger = CobolBase.sqlLoggerHolder.get();
		if (sqlLogger != null) {
			Integer pendingCode = CobolBase.abendSqlCode.get();
			String pendingState = CobolBase.abendSqlState.get();
			// Logs only when an SQL logger is registered and a code is pending; code and state are
			// removed afterwards so they are not reported twice.
			if (pendingCode != null) {
				String pendingStmt = CobolBase.execSql.get();
				sqlLogger.log(Level.INFO,
						"ILBOABN0 ABEND - pending SQL exception: [SQLSTATE:" + pendingState + "] [SQLCODE:" + pendingCode + "]" +
						(pendingStmt != null && !pendingStmt.isBlank() ? " [SQL:" + pendingStmt + "]" : ""));
				CobolBase.abendSqlCode.remove();
				CobolBase.abendSqlState.remove();
			}
		}


		if (_context != null) {
			notDisplayed = ! _context.system().display(_context, "#### ILBOABN0 ABEND ####");
			notDisplayed = ! _context.system().display(_context, "ABEND CODE=" + abendCode.toText());

			// Dump the COBOL and Java call stacks for debugging
			Throwable t = new Exception("#### ILBOABN0 ABEND ####");
	        CobolException.dumpCobolStack(t);
	        Thread.dumpStack();
		} else {
			System.out.println("#### ILBOABN0 ABEND ####");
			System.out.println("ABEND CODE=" + abendCode.toText());
			Thread.dumpStack();
		}
		
		// RC=255 if the abend code is outside of range 128<code<255
		if (abcode > 128 && abcode < 255) {
			// Codes from 129 to 254 are kept: 200 gives 200, while 16 or 300 give 255.
			returnCode = abcode;
		} else {
			returnCode = 255;
		}
		
		if (_context != null) {
			notDisplayed = ! _context.system().display(_context, "TERMINATING EXECUTION");
			// In the EBP environment the JVM ends here, before the context exit.
			if (RuntimeEnvironment.isEBPEnv()) {
				System.exit(returnCode);
			}
			_context.exit(returnCode);  // Goto caller
			notDisplayed = ! _context.system().display(_context, "#### It is still going! ####");
		} else {
			// Without a Context there is no caller to return to, so only the condition code is
			// set.
			programEnvironment.setCC(returnCode);
		}
		
		if (RuntimeEnvironment.isEBPEnv()) {
			System.exit(returnCode);
		}
		
		return returnCode;
	}
}
