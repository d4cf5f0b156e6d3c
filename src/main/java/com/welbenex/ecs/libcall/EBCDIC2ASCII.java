/*
 * Converts the first parameter from EBCDIC to ASCII with String2.ebcdicToAscii and stores the
 * result into the second parameter. The same text is also returned wrapped in a new Variable. With
 * three or more parameters, the third is only logged at FINER level. With fewer than two
 * parameters, or none, nothing changes and null is returned.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.util.String2;

import java.util.logging.Logger;

public class EBCDIC2ASCII implements ICallableProgramGiving{

	public static Logger logger = Logger.getLogger("com.welbenex");

	public Object callGiving(parameterList param) {

		String ebcdic, ascii;
		if (param!=null && param.size()==2){
			ebcdic = param.getString(0);	//ebcdic in
			ascii = String2.ebcdicToAscii(ebcdic);	//ascii out
			param.set(1, ascii);
			return new Variable(ascii);
		}else if(param!=null && param.size()>=3){	//3 or more params are specified
			ebcdic = param.getString(0);	//first inbound parameter
			ascii = String2.ebcdicToAscii(ebcdic);	//ascii output
			String group = param.getString(2);
			logger.finer("group="+group);
			param.set(1, ascii);			//outbound parameter
			return new Variable(ascii);
		}else{
			return null;
		}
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
	public void cancel(){}

	@Override
	public String redirectCall() {
		return null;
	}
}
