package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class OCTAL2ASCII implements ICallableProgramGiving 
{
	/**
	 * method to perform the call of a Callable program.
	 * parameter 0 receives the value as two characters
	 * parameter 1 contains the octal string representation
	 * Example: if value of parm 1 is octal value 014, then 
	 * parm 0 is set to the two bytes hex "00,0C"
	 * 
     * @param param The parameterList to call with. This parameter may
     *        be null. 
	 */	
	@Override
	public Object callGiving(parameterList param) {
		if (param==null || param.size()<2) {
			return null;
		}
		try
		{
			String octalStr = param.getString(1);
			octalStr = octalStr.trim();
			// Trimmed because parseInt rejects blanks. Only the low 16 bits are kept: octal 777
			// gives 0x01,0xFF, and 200000 gives two zero bytes.
			int value = Integer.parseInt(octalStr,8);
			char lsc = (char) (value &  0xFF);
			char msc = (char) ((value >> 8)&  0xFF);
			String res = ""+ msc + lsc;
			param.set(0, res);
			return new Variable(res);
		} catch (Throwable t)
		{
			// Any failure, such as a non-octal digit, returns null and leaves parameter 0
			// unchanged.
			return null;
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
