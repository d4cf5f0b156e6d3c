/*
 * Extends UnbufferedMemory so that a newly built memory starts filled. Each constructor that takes
 * a size or a byte array passes it, with any program name and decimalIsComma flag, unchanged to
 * the matching superclass constructor. It then calls fillSpace(), or fill() with the low byte of
 * fillByte when one is given. The no-argument and decimalIsComma-only constructors call neither,
 * so their storage is left as the superclass sets it up.
 */
package com.welbenex.ecs.exec;

@SuppressWarnings("serial")
public class UnbufferedSpaceClearedMemory extends UnbufferedMemory {
	
	/**
	 * Calls neither fillSpace() nor fill(), unlike the constructors that take a size or data.
	 */
	public UnbufferedSpaceClearedMemory() {
		super();
	}
	
	public UnbufferedSpaceClearedMemory(int size) {
		super(size);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int size, String programName) {
		super(size, programName);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data) {
		super(data);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int size, int fillByte) {
		super(size);
		// Only the low 8 bits of fillByte are used. For example, 0x120 fills with 0x20, and -1
		// fills with 0xFF.
		this.fill((byte) (fillByte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(int size, String programName, int fillByte) {
		super(size, programName);
		this.fill((byte) (fillByte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data, int fillByte) {
		super(data);
		this.fill((byte) (fillByte & 0xFF));
	}

	/**
	 * Calls neither fillSpace() nor fill(); only the decimalIsComma flag is passed on.
	 */
	public UnbufferedSpaceClearedMemory(boolean decimalIsComma) {
		super(decimalIsComma);
	}
	
	public UnbufferedSpaceClearedMemory(int size, boolean decimalIsComma) {
		super(size, decimalIsComma);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int size, String programName, boolean decimalIsComma) {
		super(size, programName, decimalIsComma);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data, boolean decimalIsComma) {
		super(data, decimalIsComma);
		fillSpace();
	}
	
	/**
	 * Masks fillByte to its low 8 bits, as the variant without decimalIsComma does.
	 */
	public UnbufferedSpaceClearedMemory(int size, int fillByte, boolean decimalIsComma) {
		super(size, decimalIsComma);
		this.fill((byte) (fillByte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(int size, String programName, int fillByte, boolean decimalIsComma) {
		super(size, programName, decimalIsComma);
		this.fill((byte) (fillByte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data, int fillByte, boolean decimalIsComma) {
		super(data, decimalIsComma);
		this.fill((byte) (fillByte & 0xFF));
	}
	
	/**
	 * Sets the inherited flag, then returns this typed as the subclass, so chained calls keep the
	 * UnbufferedSpaceClearedMemory type.
	 */
	@Override
	public UnbufferedSpaceClearedMemory setODOSlideMode() {
		odoSlideMode = true;
		return this;
	}

}
