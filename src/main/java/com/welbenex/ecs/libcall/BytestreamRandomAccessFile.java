/*
 * Backs the byte-stream file calls with a RandomAccessFile: createFile or openFile sets raf, read,
 * write, length and flush work on it, and close lets it go. Failures are not thrown but returned
 * as int statuses: 10 for read errors or end of file, 30 for open or write I/O errors, 90 for any
 * other throwable, and 91 when a length is cut to the buffer.
 */
package com.welbenex.ecs.libcall;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Bytestream implementation for a Java RandomAccessFile
 *
 */
class BytestreamRandomAccessFile extends BytestreamFileHandler
{
	/**
	 * Null until createFile or openFile succeeds, and again after close. While null, read and
	 * write give 90, length gives 0 and flushFile gives -1.
	 */
	RandomAccessFile raf = null;	// The random access file
	
	/**
	 * Constructor
	 * @param filename
	 */
	protected BytestreamRandomAccessFile(Object filename)
	{
		super(filename);
	}

	/**
	 * Close File
	 */
	@Override
	public int close(boolean closeStream)
	{
		// The superclass close runs first, and its status stands unless closing raf then fails.
		// With closeStream false the file stays open, but this handler drops its reference to it.
		int result = super.close(closeStream);
		try
		{
			if (closeStream) {
				raf.close();
			}
			raf = null;
		}
		catch (IOException ioException)
		{
			result = 30;
		}
		catch (Throwable t)
		{
			result = 90;
		}
		return result;
	}

	/**
	 * Create File
	 */
	public int createFile(int accessMode, int denyMode)
	{
		int result = 0;	// No Error
		// An already open RandomAccessFile may be passed instead of a name. It is taken over as
		// is: it is not truncated and the modes are ignored.
		if (filename instanceof RandomAccessFile) {
			raf = (RandomAccessFile) filename;
		} else {
			String filenameString = filenameString(filename);
			try
			{
				// Opening a FileOutputStream creates the file or cuts an existing one to zero
				// length. Closing it at once leaves an empty file for the RandomAccessFile.
				FileOutputStream fout = new FileOutputStream(filenameString);
				fout.close();
				try {
					// Only ACCESS_MODE_R gives read-only. Every other mode, write-only included,
					// opens for reading and writing.
					String rafMode = (accessMode == ACCESS_MODE_R) ? "r" : "rw";
					raf = new RandomAccessFile(filenameString, rafMode);
				} catch (FileNotFoundException fileNotFoundException) {
					result = 30;
				} catch (Throwable t) {
					result = 90;
				}
			}
			catch (FileNotFoundException fileNotFoundException)
			{
				result = 30;
			}
			catch (IOException ioException)
			{
				result = 30;
			}
			catch (Throwable t)
			{
				result = 90;
			}
		}
		return result;
	}
	
	/**
	 * Open File
	 */
	public int openFile(int accessMode, int denyMode)
	{
		int result = 0;		// No Error
		if (filename instanceof RandomAccessFile) {
			raf = (RandomAccessFile) filename;
		} else {
			String filenameString = filenameString(filename);
			try
			{
				// Nothing is truncated here. In "r" mode a missing file gives 30, while "rw"
				// creates it.
				String rafMode = (accessMode == ACCESS_MODE_R) ? "r" : "rw";
				raf = new RandomAccessFile(filenameString, rafMode);
			}
			catch (FileNotFoundException fileNotFoundException)
			{
				result = 30;
			}
			catch (Throwable t)
			{
				result = 90;
			}
		}
		return result;
	}
	
	/**
	 * Read File
	 */
	public int readFile(long offset, int length, byte[] buffer)
	{
		int result = 0;
		// A length of zero or less means the whole buffer. A larger length is cut to the buffer
		// size and sets 91, which a later read error replaces.
		if (length <= 0) {
			length = buffer.length;
		}
		if (length > buffer.length) {
			length = buffer.length;
			result = 91;
		}
		try
		{
			// A negative offset skips the seek, so reading goes on from the current position.
			if (offset >= 0) {
				raf.seek(offset);
			}
			try
			{
				int count = raf.read(buffer, 0, length);
				if (count <= 0)
				{
					result = 10;
					count = 0;
				}
				// Short reads are padded with FILLER_BYTE. Example: length 10 with 4 bytes left
				// gives 4 data bytes, 6 filler bytes and status 0. At end of file, all 10 are
				// filler and the status is 10.
				while (count < length) {
					buffer[count++] = FILLER_BYTE;
				}
        	}
        	catch (IOException ioReadException)
			{
				result = 10;
			}
			catch (Throwable t)
			{
				result = 90;
			}
		}
		catch (IOException ioException)
		{
			result = 10;
		}
		catch (Throwable t)
		{
			result = 90;
		}
        return result;
	}
	
	/**
	 * Write File
	 */
	public int writeFile(long offset, int length, byte[] buffer)
	{
		int result = 0;
		// Same length and offset rules as readFile, but failures report 30.
		if (length <= 0) {
			length = buffer.length;
		}
		if (length > buffer.length) {
			length = buffer.length;
			result = 91;
		}
		try
		{
			if (offset >= 0) {
				raf.seek(offset);
			}
			try
			{
				raf.write(buffer, 0, length);
			}
			catch (IOException ioWriteException)
			{
				result = 30;
			}
			catch (Throwable t)
			{
				result = 90;
			}
		}
		catch (IOException ioException)
		{
			result = 30;
		}
		catch (Throwable t)
		{
			result = 90;
		}
		return result;	// IOException 30
	}
	
	/**
	 * Physical File Length
	 */
	public long length() {
		// Zero means either an empty file or a size that could not be read.
		long length = 0;
		try {
			length = raf.length();
		} catch (Throwable t) {}
		return length;
	}

	/**
	 * Flush the file to physical storage
	 *
	 * Return 0 if successfully flushed, -1 if there is an exception
	 */
	public int flushFile()
	{
		int result = 0;
		try
		{
			raf.getFD().sync();
		}
		catch (Throwable t) {
			result = -1;
		}
		return result;
	}
	
}
