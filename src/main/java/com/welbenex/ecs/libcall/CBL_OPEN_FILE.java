/*
 * Opens a byte-stream file for a call. It reads the access mode, the deny mode and an optional
 * block size from the parameters, and opens the file through BytestreamFileHandler. It then writes
 * the resulting handle into the fifth parameter and returns the open status.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.IDatatype;

public class CBL_OPEN_FILE implements ICallTarget {

    @Override
    public Object call (boolean[] byRef, Object[] params) throws Throwable {
        int result = 0;
        int accessMode = 0;
        int denyMode = 0;
        Object filename = params[0];
        // Access mode
        try {
            accessMode = ((IDatatype)params[1]).toInt();
            // An access mode of 0 means the parameter gave no non-zero number, so its trimmed text
            // is tried instead. "rw", "r" or "w", in any case, map to the handler's constants, and
            // any other text leaves the mode at 0.
            if (accessMode == 0) {
                // The access mode may also be given as a string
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
        // Deny mode
        try {
            // A deny mode that fails to convert stays 0.
            denyMode = ((IDatatype)params[2]).toInt();
        } catch (Throwable t) {}
        // Block Size 
        int blockSize = 0;
        // The block size is only read when a fourth parameter exists.
        if (params.length >= 4) {
            try {
                blockSize = ((IDatatype)params[3]).toInt();
            } catch (Throwable t) {}
        }
        
        BytestreamFileHandler bytestream = BytestreamFileHandler.obtainBytestream(filename);
        result = bytestream.openFile(accessMode, denyMode);
        ((IDatatype)params[4]).fromInt(bytestream.getFileHandle());
        // The block size is applied after the file is opened. A value of 0 or less never calls
        // setBlockSize.
        if (blockSize > 0) {
            bytestream.setBlockSize(blockSize);
        }
        return result; 
    }    
    
}
