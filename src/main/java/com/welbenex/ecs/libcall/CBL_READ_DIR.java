/*
 * Answers a directory read with the runtime's USER.DIR global parameter, returning 0 on success
 * and -1 otherwise.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.parameterList;

public class CBL_READ_DIR extends DefaultCall 
{

	@Override
	public Object callGiving(parameterList param) 
	{
		if (param!=null)
		{
			if (param.size()>=1)
			{
				// for now, only return current directory
				String userDir = RuntimeEnvironment.getGlobalParameter("USER.DIR");
				int length = userDir.length();
				// Two parameters are needed: the first gets the directory text and the second its
				// length. A single parameter still yields -1.
				if (param.size()>=2)
				{
					param.set(0, userDir);
					param.set(1, length);
					return new Numeric(0);
				}
			}
		}
		return new Numeric(-1);
		
	}

	
	
}
