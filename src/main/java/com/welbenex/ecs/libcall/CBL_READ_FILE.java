/*
 * Reads bytes from an open byte-stream file at a given offset into the caller's buffer. When flag
 * bit 0x80 of the fourth parameter is set, it stores the file's length in the second parameter
 * instead.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class CBL_READ_FILE implements ICallTarget {
    @Override
    public Object call (boolean[] byRef, Object[] params) throws Throwable {
        int result = 0;
        IDatatype handle = (IDatatype)params[0];
        BytestreamFileHandler bytestream = BytestreamFileHandler.obtainBytestream(handle);
        int flags = ((IDatatype)params[3]).toInt();
        if ((flags&0x0000000080) == 0x000000080) {
            // This is the case where CBL_READ_FILE is being used
            // to get the length of a file.
            long fileLength = bytestream.length();
            ((IDatatype)params[1]).fromLong(fileLength);
        } else {
            long fileOffset = 0L;
            int length = 0;
            // An offset or length that fails to convert falls back to 0.
            try {
                fileOffset = ((IDatatype)params[1]).toLong();
            } catch (Throwable t) {}
            try {
                length = ((IDatatype)params[2]).toInt();
            } catch (Throwable t) {}
            // The bytes are copied back into the fifth parameter after the read so the caller sees
            // the data. readFile's result is returned; the length query returns 0.
            byte[] buffer = ((IDatatype)params[4]).toByteArray();
            result = bytestream.readFile(fileOffset, length, buffer);   
            ((IDatatype)params[4]).fromByteArray(buffer);
        }
        return result;
    }
}
