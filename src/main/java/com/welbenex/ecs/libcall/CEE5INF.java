/*
 * Fills a four-byte information block in the first parameter with a flag for the current
 * environment. It then sets the CEE000 condition on every child of the fifth parameter's feedback
 * structure and returns 0. With fewer than five parameters it logs a warning and returns 1.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.Utilities;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

// Reports whether the current runtime environment is CICS or batch.
public class CEE5INF implements ICallableProgramGiving{
	
	private static final byte CICS_ENV_MASK = (byte) 0b10000000;
	private static final byte BATCH_ENV_MASK = (byte) 0b00000100;

	@Override
	public Object callGiving(parameterList param) {
	
		if (param != null && param.size() >= 5) {
			// Only the first byte receives a mask; the other three stay zero.
			byte[] system_inf = new byte[4];
			
			// First byte: 0b10000000 for CICS, 0b00000100 for batch
			if (Utilities.isCurrentEnviromentCICS())
				system_inf[0] = CICS_ENV_MASK;
			else
				system_inf[0] = BATCH_ENV_MASK;
			
			param.getVariable(0).fromByteArray(system_inf);
			
			// Set the feedback code to CEE000
			for (Variable child: param.getVariable(4).getChildrenWithArrayElementsAsItems())
				child.setConditionalStatusByName("CEE000", true);
			
			return 0;
		}	
		
		LogSetup.LOGGER.warning("CEE5INF callGiving(parameterList param): incorrect param passed ");
		return 1;
	}

	/**
	 * The parameterless forms pass null, so they always take the warning path and yield 1.
	 */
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
		//Unimplemented
	}

	@Override
	public String redirectCall() {
		return null;
	}

}
