/*
 * Combines two data items bitwise with XOR, writing the result into the second item.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class CBL_XOR  implements ICallableProgramGiving
{

	@Override
	public Object callGiving() {
		// Without parameters no masking happens and 1 is returned.
		return new Numeric(1);
	}

	@Override
	public void call() {
			
	}

	@Override
	public Object callGiving(parameterList param) {
		call(param);
		return new Numeric();
	}

	@Override
	public void call(parameterList param) {
		// A null list or fewer than two parameters makes the call do nothing.
		if (param!=null && (param.getLength()>=2))
		{
			Variable source = param.getVariable(0);
			Variable target = param.getVariable(1);
			int len1 = source.length();
			int len2 = target.length();
			// The length is the smaller of the two item lengths, capped again by an optional third
			// parameter. For example, lengths 8 and 5 with a third value of 3 give 3, while a
			// third value of 10 keeps 5.
			int length = len1;
			if (len2<length)
				length = len2;
			if (param.size()>=3)
			{
				int paramLength = param.getInt(2);
				if (paramLength< length)
					length = paramLength;
			}
			
			target.maskXor(source,length);
		}
	}	

	@Override
	public void cancel() {
		
	}

	@Override
	public String redirectCall() {
		return null;
	}
	
}
