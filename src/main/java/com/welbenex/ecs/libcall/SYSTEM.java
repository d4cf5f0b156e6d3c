package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Exec;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * method implements the SYSTEM function.
 */
public class SYSTEM implements ICallableProgramGiving
{
	private final static Logger logger = Logger.getLogger("com.welbenex");
	
	/**
	 * method to perform the call of a Callable program.
	 * @param param the parameterList whose first item is the command
	 * to execute.
	 * @return The return code from the execution of the command parameter,
	 * or -1 if there is no command or it cannot be executed.
	 */	
	@Override
	public Object callGiving(parameterList param) 
	{		
		if (param==null || (param.size() < 1) ) 
			return new Variable("-1");
		try
		{ 		
			String command = param.getString(0);
			command = command.trim();
			int code = -1;
			// The audit entry is logged before the command runs, so it is written even when
			// execution fails.
			logger.log(Level.INFO, "AUDIT: SYSTEM EXECUTING \"{0}\"", command);
			code = Exec.execWait(command);
			// Success returns a Numeric, while every failure path returns a Variable holding -1.
			return new Numeric(code); 
		} 
		catch (Throwable t) 
		{
			return new Variable("-1");
		}
	}
	
	public Object callGiving() {return callGiving (null);}
	public void call ()           {call (null);}
	public void call(parameterList param) 
	{
		callGiving (param);
		return;
	}
	
	public void cancel() 
	{
		// does not have to do anything
	}
			
	public String redirectCall() 
	{
		return null;
	}
}
