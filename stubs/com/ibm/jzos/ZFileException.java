// STAND-IN for IBM JZOS com.ibm.jzos.ZFileException (not served on Maven Central); used by
// stubs/com/ibm/jzos/ZFile for the failures of a record file.
package com.ibm.jzos;

import java.io.IOException;

public class ZFileException extends IOException {

	private static final long serialVersionUID = 1L;

	public ZFileException(String msg, String fileName) {
		super(fileName + ": " + msg);
	}
}
