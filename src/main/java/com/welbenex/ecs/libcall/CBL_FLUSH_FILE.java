/*
 * Flushes the bytestream file whose handle is parameter 0, returning what flushFile reports; the
 * byRef flags are ignored.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class CBL_FLUSH_FILE implements ICallTarget {
	@Override
	public Object call(boolean[] byRef, Object[] params) throws Throwable {
		IDatatype handle = (IDatatype) params[0];
		BytestreamFileHandler bytestream = BytestreamFileHandler.obtainBytestream(handle);
		return bytestream.flushFile();
	}
}
