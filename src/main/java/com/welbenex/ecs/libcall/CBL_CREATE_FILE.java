/*
 * Creates a file through the byte-stream handler for the first argument, writes the new handle
 * into the fifth argument and returns the create status. Access mode, deny mode and block size
 * come from the second to fourth arguments. Each keeps its default of 0 when it cannot be read.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class CBL_CREATE_FILE implements ICallTarget {

	public CBL_CREATE_FILE() {
		
	}

	public Object call(boolean[] byRef, Object[] params)
			throws Throwable
	{
		int result = 0;
		int accessMode = 0;
		int denyMode = 0;
		Object filename = params[0];
		try {
			accessMode = ((IDatatype)params[1]).toInt();
			// A numeric access value of 0 is read as text instead. "rw", "r" or "w", in any case,
			// map to the handler constants; anything else stays 0.
			if (accessMode == 0) {
				String access = ((IDatatype)params[1]).toText().trim();
				if (access.equalsIgnoreCase("rw")) {
					accessMode = BytestreamFileHandler.ACCESS_MODE_RW;
				} else if (access.equalsIgnoreCase("r")) {
					accessMode = BytestreamFileHandler.ACCESS_MODE_R;
				} else if (access.equalsIgnoreCase("w")) {
					accessMode = BytestreamFileHandler.ACCESS_MODE_W;
				}					
			}
		} catch (Throwable t) {}
		try {
			denyMode = ((IDatatype)params[2]).toInt();
		} catch (Throwable t) {}
		int blockSize = 0;
		if (params.length >= 4) {
			try {
				blockSize = ((IDatatype)params[3]).toInt();
			} catch (Throwable t) {}
		}
		BytestreamFileHandler bytestream = BytestreamFileHandler.obtainBytestream(filename);
		// The handle is written back next, whether or not creation succeeded. A positive block
		// size is then applied.
		result = bytestream.createFile(accessMode, denyMode);
		((IDatatype)params[4]).fromInt(bytestream.getFileHandle());
		if (blockSize > 0) {
			bytestream.setBlockSize(blockSize);
		}
		return result;
	}


}
