package com.welbenex.ecs.api;

/**
 * A value that a called routine can read and write without knowing its field type: the caller's
 * own fields implement it, so a routine sees and changes them in place.
 */
public interface IDatatype {

	public int toInt();

	public long toLong();

	/** The field's content as text, one character a byte. */
	public String toText();

	public boolean toBoolean();

	/** A copy of the field's bytes. */
	public byte[] toByteArray();

	public void fromInt(int value);

	public void fromLong(long value);

	/** Moves the bytes into the field, padded with spaces or cut to its length. */
	public void fromByteArray(byte[] data);

	/** Moves the text into the field, one byte a character. */
	public void fromText(String text);

	/** A group's items one level down, in order; null for an elementary item. */
	public Object[] getElements();
}
