/*
 * Looks up the byte stream for the handle in the first argument, closes it and returns the close
 * status.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class CBL_CLOSE_FILE implements ICallTarget {

	public CBL_CLOSE_FILE() {
		
	}

	public Object call(boolean[] byRef, Object[] params)
			throws Throwable
	{
		IDatatype handle    = (IDatatype)params[0];
		BytestreamFileHandler bytestream = BytestreamFileHandler.obtainBytestream(handle);
		// Stays true when there is no second argument or it cannot be read as a boolean.
		boolean closeStream = true;
		try {
			if (params.length >= 2) {
				closeStream = ((IDatatype)params[1]).toBoolean();
			}			
		} catch (Throwable t) {}
		return bytestream.close(closeStream);
	}


}
