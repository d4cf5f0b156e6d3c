package com.welbenex.ecs.exec;

@SuppressWarnings("serial")
public class UnbufferedSpaceClearedMemory extends UnbufferedMemory {
	
	/**
	 * The no-argument and decimalIsComma-only constructors never call fillSpace(). Constructors
	 * given a size or data do call it, after the superclass has set up the storage.
	 */
	public UnbufferedSpaceClearedMemory() {
		super();
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory) {
		super(setAvailableMemory);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, String programName) {
		super(setAvailableMemory, programName);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data) {
		super(data);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, int default_byte) {
		super(setAvailableMemory);
		// Only the low 8 bits of default_byte are used. For example, 0x120 fills with 0x20, and -1
		// fills with 0xFF.
		this.fill((byte) (default_byte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, String programName, int default_byte) {
		super(setAvailableMemory, programName);
		this.fill((byte) (default_byte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data, int default_byte) {
		super(data);
		this.fill((byte) (default_byte & 0xFF));
	}

	public UnbufferedSpaceClearedMemory(boolean decimalIsComma) {
		super(decimalIsComma);
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, boolean decimalIsComma) {
		super(setAvailableMemory, decimalIsComma);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, String programName, boolean decimalIsComma) {
		super(setAvailableMemory, programName, decimalIsComma);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data, boolean decimalIsComma) {
		super(data, decimalIsComma);
		fillSpace();
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, int default_byte, boolean decimalIsComma) {
		super(setAvailableMemory, decimalIsComma);
		this.fill((byte) (default_byte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(int setAvailableMemory, String programName, int default_byte, boolean decimalIsComma) {
		super(setAvailableMemory, programName, decimalIsComma);
		this.fill((byte) (default_byte & 0xFF));
	}
	
	public UnbufferedSpaceClearedMemory(byte[] data, int default_byte, boolean decimalIsComma) {
		super(data, decimalIsComma);
		this.fill((byte) (default_byte & 0xFF));
	}
	
	/**
	 * The return type is narrowed so that a call chained after this one keeps this type.
	 */
	@Override
	public UnbufferedSpaceClearedMemory setODOSlideMode() {
		// This sets the inherited flag and returns this same instance, not a copy.
		odoSlideMode = true;
		return this;
	}

}
