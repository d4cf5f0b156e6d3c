/*
 * Shows text through String2.display, choosing the overload by how many parameters arrive: the
 * first alone, the first two, or the first three, with any beyond the third ignored. A null or
 * empty list shows nothing. The no-argument and void forms pass through to callGiving, which
 * always returns null.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.util.String2;

public class DISPLAY implements ICallableProgramGiving{
	@Override
	public Object callGiving(parameterList param) {
		String str;
		if(param!=null && param.size()==1){
			str = param.getString(0);
			String2.display(str);
		}else if(param!=null && param.size()==2){
			str = param.getString(0);
			String nondisplay = param.getString(1);
			String2.display(str,nondisplay);
		}else if(param!=null && param.size()>=3){
			str = param.getString(0);
			String nondisplay = param.getString(1);
			String crlfIsNewLineFlag = param.getString(2);
			String2.display(str,nondisplay, crlfIsNewLineFlag);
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
	public void cancel(){}
	
	@Override
	public String redirectCall() {
		return null;
	}
}
