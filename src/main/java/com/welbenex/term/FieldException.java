/*
 * Ends a field read, telling whether a terminator was pressed and which one.
 */
package com.welbenex.term;

public abstract class FieldException extends Exception {

	public abstract boolean getTerminatorPressed();
	public abstract Object getTerminator();

}
