/*
 * Writes bytes from the caller's buffer in the fifth parameter to an open byte-stream file. It
 * uses the offset and length from the second and third parameters and returns writeFile's result.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class CBL_WRITE_FILE implements ICallTarget {
    @Override
    public Object call (boolean[] byRef, Object[] params) throws Throwable {
        int result = 0;
        IDatatype handle = (IDatatype)params[0];
        BytestreamFileHandler bytestream = BytestreamFileHandler.obtainBytestream(handle);
        long fileOffset = 0L;
        int length = 0;
        // An offset or length that fails to convert is taken as 0. The fourth parameter is not
        // read.
        try {
            fileOffset = ((IDatatype)params[1]).toLong();
        } catch (Throwable t) {}
        try {
            length = ((IDatatype)params[2]).toInt();
        } catch (Throwable t) {}
        byte[] buffer = ((IDatatype)params[4]).toByteArray();
        result = bytestream.writeFile(fileOffset, length, buffer);   
        return result;
    }
}
