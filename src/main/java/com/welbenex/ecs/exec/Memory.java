package com.welbenex.ecs.exec;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The storage of a program's data: a byte array that fields (Variables) address by offset.
 */
public class Memory implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The HIGH-VALUE character. */
	public static final char HIGH = (char) 0xFF;

	protected byte[] data;
	public boolean alwaysFlush = false;
	protected boolean odoSlideMode = false;
	protected String programName = null;

	public Memory() {
		this(0);
	}

	public Memory(int size) {
		data = new byte[size];
	}

	public Memory(int size, boolean decimalIsComma) {
		this(size);
	}

	public Memory(int size, String programName) {
		this(size);
		this.programName = programName;
	}

	public Memory(int size, String programName, boolean decimalIsComma) {
		this(size, programName);
	}

	/** The first name given, if any, is the program's. */
	public Memory(int size, String... initFields) {
		this(size, initFields.length > 0 ? initFields[0] : null);
	}

	public Memory(boolean decimalIsComma) {
		this(0, decimalIsComma);
	}

	public Memory(byte[] data) {
		this.data = data;
	}

	public Memory(byte[] data, boolean decimalIsComma) {
		this(data);
	}

	public int size() {
		return data.length;
	}

	public byte getByte(int address) {
		return data[address];
	}

	public void setByte(int address, byte value) {
		data[address] = value;
	}

	/** A copy of length bytes from address. */
	public byte[] getBytes(int address, int length) {
		return Arrays.copyOfRange(data, address, address + length);
	}

	/** The address one past the last byte. */
	public int getTopOfMemory() {
		return data.length;
	}

	/** Copies length bytes from address to target, from targetOffset on. */
	public void copy(int address, byte[] target, int targetOffset, int length) {
		System.arraycopy(data, address, target, targetOffset, length);
	}

	/** Copies length bytes of source, from sourceOffset on, to address. */
	public void copy(byte[] source, int sourceOffset, int address, int length) {
		System.arraycopy(source, sourceOffset, data, address, length);
	}

	public void fill(byte value) {
		Arrays.fill(data, value);
	}

	public void fill(int address, int length, byte value) {
		Arrays.fill(data, address, address + length, value);
	}

	public void fillSpace() {
		fill(Variable.SPACE_BYTE);
	}

	public Memory setODOSlideMode() {
		odoSlideMode = true;
		return this;
	}

	/** Called when a field is declared on or taken off this storage. */
	public void addNotify(Variable var) {
	}

	public void addNotifyChildren(Variable var) {
	}

	public void removeNotify(Variable var) {
	}

	// ---------------------------------------------------------------- little-endian (BINARY-REV) access

	/** Stores the low length bytes of value at address, the lowest byte first. */
	public void setDataReverse(int address, long value, int length) {
		for (int i = 0; i < length; i++) {
			data[address + i] = (byte) (value >> (8 * i));
		}
	}

	/** The length bytes at address, the lowest first, as a signed number. */
	public long getDataReverse(int address, int length) {
		long value = data[address + length - 1];
		for (int i = length - 2; i >= 0; i--) {
			value = (value << 8) | (data[address + i] & 0xFF);
		}
		return value;
	}

	public void setByteReverse(int address, byte value) {
		data[address] = value;
	}

	public byte getByteReverse(int address) {
		return data[address];
	}

	public void setShortReverse(int address, short value) {
		setDataReverse(address, value, 2);
	}

	public short getShortReverse(int address) {
		return (short) getDataReverse(address, 2);
	}

	public void setIntReverse(int address, int value) {
		setDataReverse(address, value, 4);
	}

	public int getIntReverse(int address) {
		return (int) getDataReverse(address, 4);
	}

	public void setLongReverse(int address, long value) {
		setDataReverse(address, value, 8);
	}

	public long getLongReverse(int address) {
		return getDataReverse(address, 8);
	}
}
