// STAND-IN for IBM JZOS com.ibm.jzos.RcException (unchecked; not served on Maven Central); thrown
// by stubs/com/ibm/jzos/ZFile when a file is closed twice.
package com.ibm.jzos;

public class RcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RcException(String msg, int rc) {
		super(msg + " (rc=" + rc + ")");
	}
}
