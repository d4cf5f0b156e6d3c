/*
 * Defines an input field on a form: screen text plus dirty and error flags, input rules and a
 * value setter.
 */
package com.welbenex.term;

public interface Field extends Text
{
	boolean isDirty();
	void setDirty(boolean b);

	boolean isError();
	void setError(boolean b);

	boolean isSecure();
	boolean isAuto();
	boolean isForceUpperCase();

	boolean isEditable();
	boolean isRequired();

	String getEditMask();
	String getAllowChars();

	void setValue(String aValue);
	String getErrorMessage();
}
