package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.parameterList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards DL/I calls to an implementation loaded by reflection, so this class compiles and loads
 * without that jar.
 */
public class CBLTDLI implements ICallableProgramGiving {
	
	/**
	 * The class and method lookups are static and shared by all instances. The target instance
	 * belongs to each CBLTDLI object.
	 */
	private static Class<?>  cbltdliClass          = null;
	private static final String _programId         = "CBLTDLI";
	private static Method    cbltdliCallMethod      = null;
	private        Object    cbltdliInstance        = null;
	public         Context  _context               = null;   // Handle to the context of this instance
	
	/**
	 *                                             setup()
	 * Prepares the instance for future calls using the parent context.
	 * 
	 * @param _passContext - Parent context of this instance.
	 * 
	 * @return context object (either same as _passContext or if null, newly created)
	 */
	public Context setup(Context _passContext){
		_context = _passContext;
		if (_context == null) {
			_context = new Context();
		}
		_context.setupContext(_passContext,_programId,this);
		return _context;
	}

	/**
	 *                                                 callGiving()
	 * Every SUBROUTINE must either have a callGiving() or a call(). The call() implementation must support one of 
	 * the signatures:
	 * 
	 * 		call()
	 * 		call(parameterList _parameterList) 
	 */
	public Object callGiving(){
		return new Numeric(1);
	}

	/**
	 *                                                   call()
	 *  Parameter-less call; does nothing.
	 */
	public void call() {	
		// Do nothing for parameter-less call
	}
	
	/**
	 *                                                    callGiving()
	 * Sets up the context, performs the call and returns the return code.
	 */
	public Object callGiving(parameterList param) {
		// A null _context makes setup create a fresh context before the call.
		setup(_context);
		call(param);
		return _context.getReturnCode();
	}
	
	/**
	 *                                              	call()
	 * Forwards the call to the IMS DB implementation loaded by reflection.
	 */
	public void call(parameterList param) {
		try {
            if (cbltdliInstance == null) {
                if (cbltdliCallMethod == null) {
                    if (cbltdliClass == null) {
                        cbltdliClass = Class.forName("com.welbenex.eims.dli.CBLTDLI");
                    }
                    cbltdliCallMethod = cbltdliClass.getMethod("call", new Class[] {parameterList.class});
                }
                cbltdliInstance = cbltdliClass.newInstance();
            }
            parameterList callParams;
			// When the first argument is a Binary, it is dropped and the others shift down one
			// place. For example, (Binary, func, pcb, io) is passed on as (func, pcb, io).
			if (param.getVariable(0) instanceof Binary) {   // A leading binary parameter is skipped; the rest are passed along.
				callParams = new parameterList();
				for (int i = 1; i < param.size(); i++) {
					callParams.add(param.getVariable(i));
				}				
			} else {
				callParams = param;
			}
			cbltdliCallMethod.invoke(cbltdliInstance, new Object[] {callParams});
            // Only a successful invoke returns here. Every caught failure falls through to set
            // return code 196.
            return;
			
        } catch (ClassNotFoundException e) {
            System.err.println("CBLTDLI: Error: etrans.jar must be on classpath to invoke Elastic IMS DB Callback. A "+e.toString());
        } catch (NoSuchMethodException e) {
            System.err.println("CBLTDLI: Error: etrans.jar must be on classpath to invoke Elastic IMS DB Callback. B "+e.toString());
        } catch (SecurityException e) {
            System.err.println("CBLTDLI: Error: etrans.jar must be on classpath to invoke Elastic IMS DB Callback. C "+e.toString());
        } catch (IllegalAccessException e) {
            System.err.println("CBLTDLI: Error: etrans.jar must be on classpath to invoke Elastic IMS DB Callback. D "+e.toString());
        } catch (IllegalArgumentException e) {
            System.err.println("CBLTDLI: Error: etrans.jar must be on classpath to invoke Elastic IMS DB Callback. E "+e.toString());
        } catch (InvocationTargetException e) {
        	// The cause is the exception thrown inside the target, so it is reported instead of
        	// the reflection wrapper.
        	if (e.getCause() != null) {
        		System.err.println("IMS DB: Error: "+e.getCause().toString());
        	} else {
        		System.err.println("CBLTDLI: Error: CBLTDLI Entry Point Exception occured during execution. F "+e.toString());
        	}
        } catch (InstantiationException e) {
        	System.err.println("CBLTDLI: Error: etrans.jar must be on classpath to invoke Elastic IMS DB Callback. G "+e.toString());
		}
		_context.getReturnCode().setToValue(196);
	}


	/**
     * Called when this SUBROUTINE (either COBOL CALL or INVOKE) has been moved to a transaction
     * that terminates. This SUBROUTINE and any subordinate (CALL'ed) SUBROUTINEs should release
     * any resources they have allocated.
     */
    public void cancel() {
    	// Do nothing
    }
    
	/**
	 * If this method returns a non-null string, that string is the program that should get executed.
	 * This is used to implement DYNAMIC calls.
	 * 
	 * @return String of the name of the program to execute instead of this program, or null, normally.
	 */
	public String redirectCall() {
		return null;
	}

}
