/*
 * Carries YFile error text, which comes back through toString because super() is given no message.
 */
package com.welbenex.ecs.zos;

public class YFileException extends Throwable {

	private static final long serialVersionUID = 1L;
	private String msg = null;
	
	public YFileException(String aMsg) {
		super();
		msg = aMsg;
	}
	
	public String toString() {
		return msg;
	}
}
