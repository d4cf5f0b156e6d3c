package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * Library program to convert hex to ascii.
 */
public class HEX2ASCII implements ICallableProgramGiving {
	
	@Override
 	public Object callGiving(parameterList param) {
 		if (param != null && param.size() >= 2) {
 	 		try {
 				// Parameter 1 is parsed as hex, e.g. '4142' gives 0x4142; the high byte comes
 				// first, so the result is 'AB'.
 				int result = Integer.parseInt(param.getString(1).trim(), 16);
 				// Note that this assumes 2 bytes of hex, though it
 				// will treat more and less as an integer.
 				char lowByte = (char) (result & 0xFF);
 				char highByte = (char) ((result >> 8) & 0xFF);
 				String resultString = ""+highByte+lowByte;
 				param.set(0, resultString);
 				return new Variable(resultString);
 			} catch (Throwable e) {
 				return null;
 			} 		
 		}
 		return null;
	}

	@Override
	public Object callGiving() {
		return callGiving(null);
	}

	@Override
	public void call() {
		call(null);
	}

	@Override
	public void call(parameterList param) {
		callGiving(param);	
	}

	@Override
	public void cancel() {
		// Do nothing.	
	}

	@Override
	public String redirectCall() {
		return null;
	}

}
