package com.welbenex.ecs.exec.fileprotocol;

import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.FileConstants;
import com.welbenex.ecs.exec.FileProtocol;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Utilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Socket implementation protocol handler. This allows network i/o.<br>
 * The filename has the form [site:]name[:port]; the default port is 6584.<br>
 * Each method call is sent to the server as a command byte followed by its
 * parameters, and the server replies with the method's result.
 */
public class remote implements FileProtocol, FileConstants
	{
	/** Whether file opened as text */
	private boolean lineSequential;
	/** Socket instance */
	private Socket server;
	/** Input stream instance */
	private DataInputStream is;
	/** Output stream instance */
	private DataOutputStream os;

	/**
	 * Return the protocol name that this protocol handler is for.
	 *
	 * @return String Name of implemented protocol handler.
	 */
	public static final String getProtocol()
		{
		return("remote");
		}

	/**
	 * Connects to the server and sends the filename to manage.
	 *
	 * @param  filename Remote file specification, [site:]name[:port].
	 * @param  lineSequential True if the resource is to be manipulated in a line sequential manner
	 *         rather than a character sequential manner.
	 * @return boolean True if the server accepted the resource, false if it did not or an error occurred.
	 */
	public final boolean init(String filename, boolean lineSequential)
		{
		if (filename != null) filename = filename.trim();

		// Find port number seperator
		int index = filename.lastIndexOf(':');
		int port = 6584;

		if (index >= 0) 
			{
			try	{
				// Integer.decode also accepts "0x" and "#" hex and leading-zero octal, so
				// "srv:data:0x1000" gives port 4096. If the text after the last ':' is not a
				// number, the port stays 6584 and the name is unchanged, so the next split treats
				// the part before the first ':' as the site.
				port = Integer.decode(filename.substring(index+1)).intValue();
				filename = filename.substring(0,index);
				}
			catch (Exception e) {}
			}

		// Find site seperator
		String site = null;
		// After the port is removed, the first ':' splits off the site. Example: "srv:/a/b:7000"
		// gives site "srv", name "/a/b" and port 7000.
		index = filename.indexOf(':');
		if (index >= 0) 
			{
			site = filename.substring(0,index);
			filename = filename.substring(index+1);
			}

		// The site falls back in turn to the code base, the "remotehost" global parameter and then
		// the loopback address.
		if (site == null && Utilities.getCodeBase() != null) site = Utilities.getCodeBase().getHost();
		if (site == null) site = RuntimeEnvironment.getGlobalParameter("remotehost");
		if (site == null) site = "127.0.0.1";

		try	{
			// One socket is opened here and used by every later call on this instance.
			server = new Socket(site, port);

			// Open I/O streams
			is = new DataInputStream(server.getInputStream());
			os = new DataOutputStream(server.getOutputStream());
			}
		catch(Exception e) {server = null; return false;}

		// Convert path separators to '/' if the local separator differs
		if (Context.getGlobalFileCharacter() != '/')
			{
			index = 0;
			do
				{
				index = filename.indexOf('/',index);
				if (index >= 0)
					{
					filename = filename.substring(0,index) + "/" + filename.substring(index);
					index += 2;
					}
				} while (index >= 0);

			// Local separator characters become '/' in the name sent to the server.
			filename = filename.replace(Context.getGlobalFileCharacter(),'/');
			}

		boolean returnCode = false;
		try	{
			// Send init info
			os.writeByte(1);
			// Init is command 1, then the line sequential flag and the name. The server replies
			// with one boolean.
			os.writeBoolean(lineSequential);
			writeString(os,filename);

			// Receive construction code
			returnCode = is.readBoolean();
			}
		catch (Exception ioException) {;}
		return returnCode;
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
	 * Writes a byte array of data to the remote resource. 
	 *
	 * @param  data Byte array of data to be written.
	 * @param  offset Position to start taking data from.
	 * @param  length Number of contiguous bytes in data to be written.
	 * @return int Server result, or -93 on a communication error.
	 */
	public final int write(byte[] data, int offset, int length)
		{
		int returnCode;
		try	{
			// Send write command
			os.writeByte(5);

			// Send data
			byte[] byteArray = new byte[length];
			// Only the requested slice is sent. A negative length or a range outside data throws
			// and returns -93.
			System.arraycopy(data,offset,byteArray,0,length);
			writeBytes(os,byteArray);

			// Receive write done
			returnCode = is.readInt();
			} 
		catch (Exception ioException) {returnCode = -93;}
		return returnCode;
		}

	/**
	 * Reads a byte array from the remote resource. 
	 *
	 * @param  data Byte array to receive the data.
	 * @param  offset Position to start adding data from.
	 * @param  length Number of bytes requested.
	 * @return int Server result, or -93 on a communication error.
	 */
	public final int read(byte[] data, int offset, int length)
		{
		int returnCode;
		try	{
			// Write read command
			os.writeByte(4);
			// Command 4 sends the requested length. The server answers with an int result followed
			// by a length-prefixed block.
			os.writeInt(length);

			// Read available bytes
			returnCode = is.readInt();
			// A block longer than requested is refused (-93) so it cannot overrun data. A shorter
			// block is copied as is, and the rest of data is left unchanged.
			byte[] byteArray = readBytes(is,length);
			if (byteArray == null) return -93;

			// Copy into data buffer at specified offset position
			System.arraycopy(byteArray,0,data,offset,byteArray.length);
			} 
		catch (Exception e) {returnCode = -93;}
		return returnCode;
		}

	/**
	 * Closes the remote resource.
	 *
	 * @param  mode Of open.
	 * @return int Server result, or -93 on a communication error.
	 */
	public final int close(int mode)
		{
		int returnCode;
		try	{
			// Write close with mode
			os.writeByte(3);
			os.writeInt(mode);

			returnCode = is.readInt();
			}
		catch (Exception e) {returnCode = -93;} 
		return returnCode;
		}

	/**
	 * Opens the remote resource.
	 *
	 * @param  mode Open mode.
	 * @return int Server result, or -93 on a communication error.
	 */
	public final int open(int mode)
		{
		int returnCode;
		try	{
			// Commands: 1 init, 2 open, 3 close, 4 read, 5 write, 6 backup, 7 length, 8 seek, 9
			// file pointer, 10 to 14 state queries, 15 to 17 read lock and unlocks, 18 to 20 write
			// lock and unlocks.
			os.writeByte(2);
			os.writeInt(mode);
			returnCode = is.readInt();
			}
		catch (Exception e) {returnCode = -93;} 
		return returnCode;
		}

	/**
	 * Return seek or backup position.
	 *
	 * @return long Server result, or -93 on a communication error.
	 */
	public final long getFilePointer()
		{
		long returnCode;
		try	{
			os.writeByte(9);
			// The reply is an 8-byte long. A communication error returns -93 as a long.
			returnCode = is.readLong();
			}
		catch (Exception e) {returnCode = -93L;} 
		return returnCode;
		}

	/**
	 * Positions the read/write pointer of the remote resource.
	 *
	 * @param  position The position to seek the read/write pointer to.
	 * @return int Server result, or -93 on a communication error.
	 */
	public final int seek(long position)
		{
		int returnCode;
		try	{
			os.writeByte(8);
			os.writeLong(position);
			returnCode = is.readInt();
			}
		catch (Exception e) {returnCode = -93;} 
		return returnCode;
		}

	/**
	 * Return length of file.
	 *
	 * @return long Server result, or -93 on a communication error.
	 */
	public final long length()
		{
		long returnCode;
		try	{
			os.writeByte(7);
			returnCode = is.readLong();
			}
		catch (Exception e) {returnCode = -93L;} 
		return returnCode;
		}

	/**
	 * Take a step back one unit of i/o.
	 *
	 * @return int Server result, or -93 on a communication error.
	 */
	public final int backup()
		{
		int returnCode;
		try	{
			os.writeByte(6);
			returnCode = is.readInt();
			} 
		catch (Exception e) {returnCode = -93;} 
		return returnCode;
		}

	/**
	 * Checks if the remote resource is accessed as a stream.
	 *
	 * @return boolean Server result, false on a communication error.
	 */
	public final boolean isStream()
		{
		boolean returnCode;
		try	{
			os.writeByte(10);
			returnCode = is.readBoolean();
			} 
		catch (Exception e) {returnCode = false;} 
		return returnCode;
		}

	/**
	 * Checks if the remote resource can be read.
	 *
	 * @return boolean Server result, false on a communication error.
	 */
	public final boolean isReadable()
		{
		boolean returnCode;
		try	{
			os.writeByte(11);
			returnCode = is.readBoolean();
			} 
		catch (Exception e) {returnCode = false;} 
		return returnCode;
		}

	/**
	 * Checks if the remote resource can be written to.
	 *
	 * @return boolean Server result, false on a communication error.
	 */
	public final boolean isWritable()
		{
		boolean returnCode;
		try	{
			os.writeByte(12);
			returnCode = is.readBoolean();
			} 
		catch (Exception e) {returnCode = false;} 
		return returnCode;
		}

	/**
	 * Checks if the remote resource can be seeked.
	 *
	 * @return boolean Server result, false on a communication error.
	 */
	public final boolean isSeekable()
		{
		boolean returnCode;
		try	{
			os.writeByte(13);
			returnCode = is.readBoolean();
			} 
		catch (Exception e) {returnCode = false;} 
		return returnCode;
		}

	/**
	 * Checks if the remote resource is open.
	 *
	 * @return boolean Server result, false on a communication error.
	 */
	public final boolean isOpen()
		{
		boolean returnCode;
		try	{
			os.writeByte(14);
			returnCode = is.readBoolean();
			} 
		catch (Exception e) {returnCode = false;} 
		return returnCode;
		}

	/**
	 * Locks a range in the open file for reading.
	 *
	 * @param offset Position at which to start locking.
	 * @param length Number of bytes to lock from start position.
	 * @return int Lock handle from the server, -1 on a communication error.
	 */
	public final int readLock(long offset,int length)
		{
		try	{
			os.writeByte(15);
			os.writeLong(offset);
			os.writeInt(length);
			// The returned handle is the one to pass to readUnlock(int).
			return is.readInt();
			} 
		catch (Exception e) {return -1;} 
		}

	/**
	 * Unlocks a previously locked range in the open file for reading.
	 *
	 * @param offset Position at which to start unlocking.
	 * @param length Number of bytes to unlock from start position.
	 * @return boolean True if the request was sent.
	 */
	public final boolean readUnlock(long offset,int length)
		{
		try	{
			// Unlock commands read no reply, so true means only that the request was written.
			os.writeByte(16);
			os.writeLong(offset);
			os.writeInt(length);
			return true;
			} 
		catch (Exception e) {;} 
		return false;
		}

	/**
	 * Unlocks a previously locked region for reading.
	 *
	 * @param handle Lock handle.
	 * @return boolean True if the request was sent.
	 */
	public final boolean readUnlock(int handle)
		{
		try	{
			os.writeByte(17);
			os.writeInt(handle);
			return true;
			} 
		catch (Exception e) {;} 
		return false;
		}

	/**
	 * Locks a range in the open file for writing.
	 *
	 * @param offset Position at which to start locking.
	 * @param length Number of bytes to lock from start position.
	 * @return int Lock handle from the server, -1 on a communication error.
	 */
	public final int writeLock(long offset,int length)
		{
		try	{
			os.writeByte(18);
			os.writeLong(offset);
			os.writeInt(length);
			// The returned handle is the one to pass to writeUnlock(int).
			return is.readInt();
			} 
		catch (Exception e) {return -1;} 
		}

	/**
	 * Unlocks a previously locked range in the open file for writing.
	 *
	 * @param offset Position at which to start unlocking.
	 * @param length Number of bytes to unlock from start position.
	 * @return boolean True if the request was sent.
	 */
	public final boolean writeUnlock(long offset,int length)
		{
		try	{
			os.writeByte(19);
			os.writeLong(offset);
			os.writeInt(length);
			return true;
			} 
		catch (Exception e) {;} 
		return false;
		}

	/**
	 * Unlocks a previously locked region for writing.
	 *
	 * @param handle Lock handle.
	 * @return boolean True if the request was sent.
	 */
	public final boolean writeUnlock(int handle)
		{
		try	{
			os.writeByte(20);
			os.writeInt(handle);
			return true;
			} 
		catch (Exception e) {;} 
		return false;
		}


	/**
	 * Reads a length-prefixed byte array from the socket input stream.
	 *
	 * @param  is Input stream to read from.
	 * @return byte[] array of bytes or null if an I/O error occured.
	 */
	private final byte[] readBytes(DataInputStream is)
		{
		return readBytes(is, Integer.MAX_VALUE);
		}

	/**
	 * Reads a length-prefixed byte array of at most maxLength bytes from the socket input stream.
	 *
	 * @param  is Input stream to read from.
	 * @param  maxLength Largest number of bytes accepted.
	 * @return byte[] array of bytes or null if an I/O error occured or the length is out of range.
	 */
	private final byte[] readBytes(DataInputStream is, int maxLength)
		{
		// Get bytes from input stream
		try	{
			int len = is.readInt();
			// A negative or too-large length is refused before any array is allocated.
			if (len < 0 || len > maxLength) return null;
			byte[] bytes = new byte[len];
			// readFully waits for all len bytes or throws EOFException, which returns null.
			is.readFully(bytes);
			return bytes;
			}
		catch (Exception ioe) {return null;}
		}

	/**
	 * Writes a byte array, preceeded by an integer specifying the number of
	 * bytes contained within it, to the socket output stream.
	 *
	 * @param  os Output stream to write to.
	 * @param  bytes Array of bytes to write.
	 * @return boolean True if bytes successfully written.
	 */
	private final boolean writeBytes(DataOutputStream os,byte[] bytes)
		{
		// Write bytes to stream
		try	{
			int len = bytes.length;
			// The length prefix is a 4-byte big-endian int, followed by the raw bytes.
			os.writeInt(len);
			os.write(bytes,0,len);
			}
		catch (Exception ioe) {return false;}
		return true;
		}

	/**
	 * Writes a String, preceeded by an integer specifying the
	 * number of characters following, to an output stream.
	 *
	 * @param  os Stream to write to.
	 * @param  stringData String to write.
	 * @return boolean True if characters successfully written.
	 */
	private final boolean writeString(DataOutputStream os,String stringData)
		{
		// Write chars to stream
		try	{
			int len = stringData.length();
			os.writeInt(len);
			// writeChar sends each char as two big-endian bytes, and the prefix counts chars, not
			// bytes. Example: "ab" sends the int 2 and then 4 bytes.
			for(int i=0;i<len;i++) os.writeChar(stringData.charAt(i));
			return true;
			}
		catch (Exception ioe) {return false;}
		}

	/**
	 * Returns the underlying socket.
	 *
	 * @return Object Socket instance or null
	 */
	public final Object getObject()
		{
		return(server);
		}

	/**
	 * Stub Only
	 *
	 * @param  size Number of bytes to read/write as a block amount.
	 */
	public void setBlockSize(int size) {;}

	/**
	 * Flush any pending output to the server.
	 */
	public void flush()
		{
		try	{
			if (os != null) os.flush();
			}
		catch (Exception ioErr) {;}
		}
	}
