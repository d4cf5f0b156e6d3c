/*
 * Ends a run abnormally using an abend code and a cleanup code. It creates a marker file when the
 * ABEND-INDICATOR system property names one, and logs any SQL error pending in CobolBase's
 * thread-local values. It then reports the abend with a stack dump and ends the run: through the
 * Context's exit when one is available, otherwise by passing the return code to setCC.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.CobolBase;
import com.welbenex.ecs.exec.CobolException;
import com.welbenex.ecs.exec.Context;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CEE3ABD implements ICallTarget2 {

	@Override
	public Object call(IProgramEnvironment programEnvironment,
			boolean[] byReference, Object[] params) throws Throwable {
		int returnCode=0;
        if (params != null && params.length >= 2) {
        	
            // Create the abnd file if filename is set
            String abndFileInd= System.getProperty("ABEND-INDICATOR");
            // The marker file is only created when the property is set; createNewFile leaves an
            // existing file untouched.
            if (abndFileInd != null) {
            	File abndFile = new File(abndFileInd);
            	abndFile.createNewFile();
            }
            
        
        	IDatatype abendCode = (IDatatype)params[0];
        	int abcode = abendCode.toInt();
        	IDatatype cleanupCode = (IDatatype)params[1];
        	cleanupCode.toInt();
        	
            boolean _sizeError = false;
            
			Context _context = null;
	        if (programEnvironment instanceof Context) {
	        	_context = (Context)programEnvironment;
	        }            

			Logger sqlLogger = CobolBase.sqlLoggerHolder.get();

			// Get thread local specific CobolBase SQL request values
			if (sqlLogger != null) {
				// A log line is written only when an SQL code is pending, and the statement text
				// is added only when it is non-blank. The code and state are then removed so a
				// later abend on this thread does not log them again.
				Integer pendingCode = CobolBase.abendSqlCode.get();
				String pendingState  = CobolBase.abendSqlState.get();
				if (pendingCode != null) {
					String pendingStmt = CobolBase.execSql.get();
					sqlLogger.log(Level.INFO,
								"CEE3ABD ABEND - pending SQL exception: " +
								"[SQLSTATE:" + pendingState + "] " +
								"[SQLCODE:" + pendingCode + "]" +
								( pendingStmt != null && !pendingStmt.isBlank() ? " [SQL:" + pendingStmt + "]" : ""));
					CobolBase.abendSqlCode.remove();
					CobolBase.abendSqlState.remove();
				}
			}

       	
            // With a Context, the messages go through the runtime display and both the COBOL and
            // Java stacks are dumped. Without one, they go to standard output and only the Java
            // stack is dumped.
            if (_context != null) {
            	_sizeError = !_context.system().display(_context, "#### CEE3ABD ABEND ####");
            	_sizeError = !_context.system().display(_context, "ABEND CODE=" + abendCode.toText());
				Throwable t = new Exception("#### CEE3ABD ABEND ####");
				CobolException.dumpCobolStack(t);
            	Thread.dumpStack();
            } else {
            	System.out.println("#### CEE3ABD ABEND ####");
            	System.out.println("ABEND CODE=" + abendCode.toText());
            	Thread.dumpStack();
            }
                
            // Codes from 129 to 254 pass through unchanged as the return code. Any other code, for
            // example 100 or 300, becomes 255.
            if (abcode > 128 && abcode < 255) returnCode = abcode; else returnCode = 255;
            
            // Without a Context the method returns normally after setCC, giving the return code to
            // the caller.
            if (_context != null) {	
            	_sizeError = !_context.system().display(_context, "TERMINATING EXECUTION");
				_context.exit(returnCode);
            	_sizeError = !_context.system().display(_context, "#### It is still going! ####");
            } else {
            	programEnvironment.setCC(returnCode);
            }

            return Integer.valueOf(returnCode);
        } else {
			// A null array or fewer than two parameters raises an error instead of an abend.
			throw new RuntimeException("Invalid number of parameters");
        }
	}

}
