package com.welbenex.ecs.exec.fileprotocol;

import com.welbenex.ecs.exec.FileConstants;
import com.welbenex.ecs.exec.FileProtocol;
import com.welbenex.ecs.exec.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;

/**
 * Java based pipe file protocol handler.<br>
 * Pipes are looked up by name; a writer and a reader opened with the same
 * name (an optional "pipe:" prefix is removed) are connected to each other.
 */
public class pipe implements FileProtocol, FileConstants
	{
	/**
	 * Set the block size used when reading/writing.
	 *
	 * @param  size Number of bytes per block, or zero/negative for no blocking.
	 */
	public void setBlockSize(int size)
		{
		// The block size is static, so a value set through any instance applies to every pipe.
		// Zero or negative becomes -1, which read and write treat as unblocked.
		MAX_LENGTH = size > 0 ? size : -1;
		}

	/**
	 * Has no effect on pipes.
	 */
	public static void setBuffering(boolean inputBuffer, boolean outputBuffer) {;}

	/**
	 * Has no effect on pipes.
	 */
	public static void setOpenSleep(int value) {;}

	/** Block size to use when reading/writing, -1 for none */
	private static int MAX_LENGTH = -1;

	/** Filename to use */
	private String filename;
	/** Whether file is open for read mode */
	private boolean readable = true;
	/** Whether file is open for write mode */
	private boolean writable = true;
	/** Whether file opened as text (line or char sequential) */
	private boolean lineSequential;
	/** Whether file is open */
	private boolean open;
	/** Java pipe input stream instance */
	private InputStream is;
	/** Java pipe output stream instance */
	private OutputStream os;
	/** Java pipe name to connection table */
	private static Hashtable<String, OutputStream> outputPipes = new Hashtable<>();
	/** Java pipe name to connection table */
	private static Hashtable<String, InputStream> inputPipes = new Hashtable<>();

	/**
	 * Return the pipe output stream associated with a name, which may or may not be valid or in use.
	 *
	 * @param name Name of pipe to look for.
	 * @return PipeOutputStream instance or null.
	 */
	public static PipedOutputStream getOutputPipe(String name)
		{
		// Returns null if no writer of this name was opened. The key is the name without any
		// "pipe:" prefix.
		try
			{
			return (PipedOutputStream)outputPipes.get(name);
			}
		catch (Exception e) {}
		return null;
		}

	/**
	 * Return the pipe input stream associated with a name, which may or may not be valid or in use.
	 *
	 * @param name Name of pipe to look for.
	 * @return PipeInputStream instance or null.
	 */
	public static PipedInputStream getInputPipe(String name)
		{
		// Returns null if no reader of this name was opened. The key is the name without any
		// "pipe:" prefix.
		try
			{
			return (PipedInputStream)inputPipes.get(name);
			}
		catch (Exception e) {}
		return null;
		}

	/**
	 * Return the protocol name that this protocol handler is for.
	 *
	 * @return String Name of implemented protocol handler.
	 */
	public static final String getProtocol()
		{
		return("pipe");
		}

	/**
	 * Sets up internal structures but does not open or create any underlying
	 * storage and does not indicate a file open state.
	 *
	 * @param  filename Name of the pipe to manage.
	 * @param  lineSequential True if the resource is to be manipulated in a line sequential manner
	 *         rather than a character sequential manner.
	 * @return boolean Always true.
	 */
	public final boolean init(String filename, boolean lineSequential)
		{
		// Trimming makes " a " and "a" the same pipe name.
		if (filename != null) filename = filename.trim();
		this.filename = filename;
		this.lineSequential = lineSequential;
		readable = true;
		writable = true;
		return(true);
		}

	/**
	 * Change the line sequential state of the resource. 
	 *
	 * @param  state True if the resource is to be manipulated in a line sequential manner
	 *         rather than a character sequential manner.
	 */
	public final void setLineSequential(boolean state)
		{
		lineSequential = state;
		}

	/**
	 * Writes a byte array of data to the open pipe, in blocks if a block size is set. 
	 *
	 * @param  data Byte array of data to be written.
	 * @param  offset Position to start taking data from.
	 * @param  length Number of contiguous bytes in data to be written.
	 * @return int 0 if write successful. ANSI error code otherwise:<br>
	 *       <li>-30 permanent i/o error
	 *       <li>-48 Resource not open or not writable
	 */
	public int write(byte[] data, int offset, int length)
		{
		// Not open, opened without the output bit, and no output stream all give the same -48.
		if (!isOpen()) return -48;

		if (!isWritable()) return -48;

		if (os == null) return (-48);

		try
			{
			// Example: block size 512 and length 1300 send 512, 512 and then 276 bytes, flushing
			// after each.
			if (MAX_LENGTH <= 0)
				{
				os.write(data,offset,length);
				// Flushing after every write wakes a reader waiting on the connected pipe.
				flush();
				}
			else
				{
				// Write in block sizes
				while(length > MAX_LENGTH)
					{
					os.write(data,offset,MAX_LENGTH);
					offset += MAX_LENGTH;
					length -= MAX_LENGTH;
					flush();
					}

				if (length > 0)
					{
					// Write remaining
					os.write(data,offset,length);
					flush();
					}
				}
			}
		catch (IOException e)
			{
			// Any IOException, including an unconnected pipe, gives -30. Blocks written before the
			// failure stay written.
			return (-30);
			}

		return(0);
		}

	/**
	 * Reads a byte array from the open pipe. In line sequential mode a line is read and
	 * the rest of the buffer is filled with spaces; a zero byte escapes the byte after it.
	 *
	 * @param  data Byte array to receive the data.
	 * @param  offset Position to start adding data from.
	 * @param  length Number of bytes requested.
	 * @return int The number of bytes returned in parameter data or an ANSI return code:<br>
	 *       <li>-47 if file is not open
	 *       <li>-10 at end of file
	 *       <li>-30 if an unrecoverable error occurred
	 */
	public int read(byte[] data, int offset, int length)
		{
		int bytesRead = 0;
		int c;
		int bytesStored;
		boolean finished;
		boolean escaped;
		boolean eof;

		if (! open) return -47;

		// An instance opened write-only has no input stream and gets -47 here.
		if (is == null) return(-47);

		// Flush any output waiting
		flush();

		try
			{
			if (! lineSequential)
				{
				// Character based IO
				bytesRead = 0;
				c = 0;
				if (MAX_LENGTH <= 0)
					{
					try
						{
						do	{
							if ((c = is.read(data,offset,length)) <= 0) break;
							offset += c;
							length -= c;
							bytesRead += c;
							} while(length > 0);
						}
					catch (Exception end) {bytesRead = -1;}
					}
				else
					{
					try
						{
						// Example: block size 100 and length 250 give reads of up to 100, 100 and
						// then 50 bytes.
						while(length > MAX_LENGTH)
							{
							if ((c = is.read(data,offset,MAX_LENGTH)) <= 0) break;
							offset += c;
							length -= c;
							bytesRead += c;
							}

						if (length > 0)
							{
							do	{
								if ((c = is.read(data,offset,length)) <= 0) break;
								offset += c;
								length -= c;
								bytesRead += c;
								} while(length > 0);
							}
						}
					catch (Exception end) {bytesRead = -1;}
					}

				// No bytes, end of stream and a read exception all report -10 (end of file), not
				// -30.
				if (bytesRead <= 0) bytesRead = -10;
				}
			else
				{
				bytesStored = 0;
				c = 0;
				finished = false;
				escaped = false;
				eof = false;
				// Line based IO
				try	{
					do
						{
						// Bytes are read one at a time so nothing past the newline is consumed.
						c = is.read();

						// A last line without a newline is still returned; the next read gives -10.
						if (c < 0)
							{
							finished = true;
							eof = (bytesStored == 0);
							continue;
							}

						// A zero byte makes the next byte be stored as data even if it is CR, LF,
						// 26 or another zero. For example, bytes 0 and '\n' put a newline into the
						// record and the line continues.
						if (c == 0 && ! escaped) {escaped = true; continue;}

						if (! escaped)
							{
							switch(c)
								{
								case '\r':		// Ignore these
									break;

								case '\n':
									{
									// We're done
									finished = true;
									}
									break;

								// Byte 26 ends the record as end of file. The call returns -10
								// even if bytes were already stored for this line.
								case 26:
									{				
									finished = true;
									eof = true;
									}
									break;

								default:
									// Bytes past the requested length are read and dropped, so the
									// next call starts at the following line.
									if (bytesStored < length) data[offset+bytesStored++] = (byte)(c & 0xff);
									break;
								}
							}
						else
							{
							// Save char
							if (bytesStored < length) data[offset+bytesStored++] = (byte)(c & 0xff);
							}

						escaped = false;
						} while (!finished);
					}
				catch (Exception end)
					{
					eof = true;
					}

				// Clear to end of buffer with SPACE_BYTEs
				for(int i=bytesStored;i<length;i++)
					{
					data[offset+i] = Variable.SPACE_BYTE;
					}

				// Example: length 10 and input "ABC\r\n" store 3 bytes, pad 7 spaces and return 3.
				bytesRead = (eof? -10 : bytesStored);
				}
			}
		catch (Exception others) {bytesRead = -30;}

		return bytesRead;
		}

	/**
	 * Closes the pipe streams.
	 *
	 * @param  mode Of open.
	 * @return int 0 on success, -30 if a stream failed to close.
	 */
	public final int close(int mode)
		{
		int error = 0;

		// The handler reads as closed even if a stream fails to close. Both closes are tried, and
		// either failure gives -30.
		open = false;

		try	{
			if (is != null) is.close();			
			}
		catch (Exception others) {error = -30;}

		try	{
			if (os != null) os.close();
			}
		catch (Exception others) {error = -30;}

		// Closed streams leave the name tables, so the name can be opened again.
		if (is != null) inputPipes.remove(filename,is);
		if (os != null) outputPipes.remove(filename,os);

		is = null;
		os = null;

		// Reset read/write mode
		readable = true;
		writable = true;

		return(error);
		}

	/**
	 * Opens the pipe, connecting to an existing pipe end of the same name if present.
	 * The instance is considered open after a successful call to this method and until
	 * a following call to close() occurs.
	 *
	 * @param  mode Open mode bits: 1 for input, 2 for output.
	 * @return int 0 if open successful, -41 if already open, -30 on error.
	 */
	public final int open(int mode)
		{
		if (open) return -41;

		is = null;
		os = null;

		// Mode 3 opens both directions.
		readable = ((mode & 1) != 0);
		writable = ((mode & 2) != 0);

		// Remove pipe: if present
		if (filename.startsWith("pipe:"))
			filename = filename.substring(5);

		// Both tables are read before this instance registers its own ends, so an instance opened
		// for read and write connects only to ends opened by other instances, never to itself.
		// Opens of pipes take turns, so two ends opened at once still find each other.
		synchronized (outputPipes)
			{
			Object pipeOut = outputPipes.get(filename);
			Object pipeIn = inputPipes.get(filename);

			try	{
				// A writer joins a reader registered earlier under the same name. The
				// PipedOutputStream constructor throws IOException if that reader is already
				// connected, which returns -30.
				if (writable)
					{
					// Connect to an existing reader of this name
					if (pipeIn != null)
						os = new PipedOutputStream((PipedInputStream)pipeIn);
					else
						os = new PipedOutputStream();

					// Registering replaces any earlier writer of this name, so a reader opened later
					// connects to this one. Either side may open first.
					outputPipes.put(filename,os);
					}

				if (readable)
					{
					// A reader joins a writer registered earlier under the same name, with the same
					// one-connection limit as the writer side.
					if (pipeOut != null)
						is = new PipedInputStream((PipedOutputStream)pipeOut);
					else
						is = new PipedInputStream();

					inputPipes.put(filename,is);
					}

				// Say we're ready for reading/writing
				open = true;
				return(0);
				}
			catch (Exception others) {return(-30);}
			}
		}

	/**
	 * Return seek or backup position.
	 *
	 * @return long -90 as seek and backup are not supported.
	 */
	public final long getFilePointer()
		{
		return(-90L);
		}

	/**
	 * Positions the read pointer. Not supported.
	 *
	 * @param  position The position to seek the read/write pointer to.
	 * @return int -90 since seek is not supported.
	 */
	public final int seek(long position)
		{
		return(-90);
		}

	/**
	 * Return length of file.
	 *
	 * @return long -90 as length is not supported.
	 */
	public final long length()
		{
		return(-90L);
		}

	/**
	 * Take a step back one unit of i/o.
	 *
	 * @return int Always 0.
	 */
	public final int backup()
		{
		// Not supported
		return(0);
		}

	/**
	 * Checks if the physical resource implemented by this class instance is accessed as a stream.
	 *
	 * @return boolean True if this protocol handler is stream based.
	 */
	public final boolean isStream()
		{
		return(true);
		}

	/**
	 * Checks if the physical resource implemented by this class instance can be read.
	 *
	 * @return boolean True if the file is readable
	 */
	public final boolean isReadable()
		{
		return(readable);
		}

	/**
	 * Checks if the physical resource implemented by this class instance can be written to
	 *
	 * @return boolean True if the file is writeable
	 */
	public final boolean isWritable()
		{
		return(writable);
		}

	/**
	 * Checks if the physical resource implemented by this class instance can be seeked.
	 *
	 * @return boolean Always false.
	 */
	public final boolean isSeekable()
		{
		return(false);
		}

	/**
	 * Checks if the physical resource implemented by this class instance is open.
	 *
	 * @return boolean True if the file is open.
	 */
	public final boolean isOpen()
		{
		return(open);
		}

	/**
	 * Locks a range in the open file for reading. No-op for pipes.
	 *
	 * @param offset Position at which to start locking.
	 * @param length Number of bytes to lock from start position.
	 * @return int Always 0.
	 */
	public final int readLock(long offset,int length)
		{
		return(0);
		}

	/**
	 * Unlocks a previously locked range in the open file for reading. No-op for pipes.
	 *
	 * @param offset Position at which to start unlocking.
	 * @param length Number of bytes to unlock from start position.
	 * @return boolean Always true.
	 */
	public final boolean readUnlock(long offset,int length)
		{
		return(true);
		}

	/**
	 * Unlocks a previously locked region for reading. No-op for pipes.
	 *
	 * @param handle Lock handle.
	 * @return boolean Always true.
	 */
	public final boolean readUnlock(int handle)
		{
		return(true);
		}

	/**
	 * Locks a range in the open file for writing. No-op for pipes.
	 *
	 * @param offset Position at which to start locking.
	 * @param length Number of bytes to lock from start position.
	 * @return int Always 0.
	 */
	public final int writeLock(long offset,int length)
		{
		return(0);
		}

	/**
	 * Unlocks a previously locked range in the open file for writing. No-op for pipes.
	 *
	 * @param offset Position at which to start unlocking.
	 * @param length Number of bytes to unlock from start position.
	 * @return boolean Always true.
	 */
	public final boolean writeUnlock(long offset,int length)
		{
		return(true);
		}

	/**
	 * Unlocks a previously locked region for writing. No-op for pipes.
	 *
	 * @param handle Lock handle.
	 * @return boolean Always true.
	 */
	public final boolean writeUnlock(int handle)
		{
		return(true);
		}

	/**
	 * Returns the underlying pipe stream, the output stream if present,
	 * otherwise the input stream (may be null).
	 *
	 * @return Object Underlying stream or null
	 */
	public final Object getObject()
		{
		// When both ends exist, the output stream is returned.
		return(os != null ? os : is);
		}

	/**
	 * Flush any pending output to the pipe.
	 */
	public void flush()
		{
		try	{
			if (os != null) os.flush();
			}
		catch (Exception ioErr) {;}
		}
	}
