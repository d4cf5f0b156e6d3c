/*
 * Converts the leading characters of a data item to upper case in place. It returns a text status:
 * 0 when done, 1 on an exception, 2 for any parameter count other than one or two, and 3 when the
 * requested length was too long.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_TOUPPER implements ICallableProgramGiving
{

	@Override
	public Object callGiving() {
		// Without parameters nothing is converted and an empty string is returned.
		return "";
	}

	@Override
	public void call() {
		
	}

	@Override
	public Object callGiving(parameterList param)
	{
		int statusCode=0;
		try
		{	
			if (param.getLength()==2 || param.getLength()==1)
			{
				// get the data arguments
				Variable v = param.getVariable(0); 

				// determine the length to process
				int maxlength = v.length();
				int length = maxlength;
				if (param.getLength()==2)
				{
					length = param.getInt(1);
					
				}
				// A requested length beyond the item is clamped and gives status 3. For example,
				// an item of 10 with a length of 15 converts all 10 characters and returns "3".
				if (length>maxlength)
				{
					length = maxlength;
					statusCode=3;
				}
				
				v.toUpperCase(length);				
			}
			else
				statusCode=2;
		}
		catch(Exception e)
		{
			statusCode=1;
		}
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
