/*
 * Declares what a file backend must offer: setup from a name, byte-range reads and writes,
 * positioning and length, opening and closing with an int access code, capability queries, and
 * byte-range read and write locks. Most operations report status as an int or boolean. Each unlock
 * has one overload taking offset and length and one taking the int returned by the matching lock
 * call.
 */
package com.welbenex.ecs.exec;

public interface FileProtocol {
	// rba file protocol function to init the FileProtocol object
	public boolean init(String name, boolean rstFile);

	public void setLineSequential(boolean flag);

	public int write(byte b[], int off, int len);

	public int read(byte[] b, int off, int len);

	public long getFilePointer();

	public int seek(long pos);

	public long length();

	public int close(int access);

	public int open(int access);

	public int backup();

	public boolean isStream();

	public boolean isReadable();

	public boolean isWritable();

	public boolean isSeekable();

	public boolean isOpen();

	public int readLock(long offset, int length);

	public boolean readUnlock(long offset, int length);

	public boolean readUnlock(int lockHandle);

	public int writeLock(long offset, int length);

	public boolean writeUnlock(long offset, int length);

	public boolean writeUnlock(int lockHandle);

	public Object getObject();

	/***************************************************************************
	 * Set Block Size
	 **************************************************************************/
	public void setBlockSize(int size);

	/**
	 * Flush any buffered data
	 */
	public void flush();
}
