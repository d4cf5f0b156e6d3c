package com.welbenex.ecs.exec.fileprotocol;

import com.welbenex.ecs.api.IGenericPrinter;
import com.welbenex.ecs.exec.FileConstants;
import com.welbenex.ecs.exec.FileProtocol;
import com.welbenex.ecs.print.PrinterControl;

/**
 * Local printer file I/O class
 */
public class printer implements FileProtocol, FileConstants
	{
	/** Filename or printer to use */
	private String filename;
	/** Whether file is open for read mode */
	private boolean readable = true;
	/** Whether file is open for write mode */
	private boolean writable = true;
	/** Whether printer is open */
	private boolean open;
	/** CobolPrinter instance for converted ascii/ebcdic data pump */
	private IGenericPrinter cobolPrinter;

	/**
	 * Return the name that this protocol handler is for.
	 *
	 * @return String Name of implemented protocol handler.
	 */
	public static final String getProtocol()
		{
		return("printer");
		}

	/**
	 * Sets up internal structures but does not open the printer.
	 * The printer is write only.
	 *
	 * @param  filename Printer specification, optionally containing DRIVER= or DEVICE=.
	 * @param  lineSequential Ignored; printers are always line sequential.
	 * @return boolean Always true.
	 */
	public final boolean init(String filename, boolean lineSequential)
		{
		if (filename != null) filename = filename.trim();
		this.filename = filename;
		// The printer is write only, so reads on an open printer return -30.
		readable = false;
		writable = true;
		lineSequential = true;
		return(true);
		}

	/**
	 * Change the line sequential state of the resource. Ignored for printers.
	 *
	 * @param  state Ignored.
	 */
	public final void setLineSequential(boolean state)
		{
		return;
		}

	/**
	 * Writes a byte array of data to the printer. 
	 *
	 * @param  data Byte array of data to be written to printer.
	 * @param  offset Position to start taking data from.
	 * @param  length Number of contiguous bytes in data to be written.
	 * @return int 0 if write successful, -48 if not open or not writable.
	 */
	public final int write(byte[] data, int offset, int length)
		{
		if (! isOpen())  return -48;

		if (! isWritable())  return -48;

		// Bytes are turned into text with the platform default charset before they reach the
		// printer.
		cobolPrinter.write(new String(data,offset,length));
		return(0);
		}

	/**
	 * Reading is not supported on a printer.
	 *
	 * @param  data Byte array to receive data.
	 * @param  offset Position to start adding data from.
	 * @param  length Number of bytes requested.
	 * @return int -47 if not open, -30 otherwise.
	 */
	public final int read(byte[] data, int offset, int length)
		{
		// Reads give -47 when closed. Otherwise they always give -30.
		if (! isOpen())  return -47;

		return(-30);
		}

	/**
	 * Closes the printer.
	 *
	 * @param  mode Of open.
	 * @return int Always 0.
	 */
	public final int close(int mode)
		{
		// The open flag is cleared before the printer is released.
		open = false;
		PrinterControl.closePrinter(cobolPrinter);
		return(0);
		}

	/**
	 * Opens the printer. The filename may contain a DRIVER= or DEVICE= specification
	 * naming the printer driver, followed by '/', ':' or ';' and further file text.
	 *
	 * @param  mode Open mode.
	 * @return int 0 if open successful, -41 if already open, -35 if the printer could not be opened.
	 */
	public final int open(int mode)
		{
		if (open) return -41;

		// A null filename is treated as empty, which selects the default printer.
		if (filename == null) filename = "";

		// Parse filename for literal driver= or device= text; the field keeps it for the next open
		String filename = this.filename;
		String driverName = filename.trim();
		String driverNameUpperCase = driverName.toUpperCase();
		// Matching ignores case through the upper-case copy. If both keywords are present, DRIVER=
		// is used.
		int index = driverNameUpperCase.indexOf("DRIVER=");
		if (index < 0) index = driverNameUpperCase.indexOf("DEVICE=");
		if (index >=0)
			{
			// Text before the keyword stays as the start of the filename passed to the printer.
			if (index > 0) filename = driverName.substring(0,index);  // preface
			else filename = "";
			// Both "DRIVER=" and "DEVICE=" are 7 characters long, so one offset fits either.
			driverName = driverName.substring(index + 7);
			// Look for filename delimiter
			index = driverName.indexOf('/');
			// Delimiters are tried in the order '/', ':' and ';', and only the first kind found
			// splits the text. Example: "out.txt DRIVER=Laser/copy" gives driver "Laser" and
			// filename "out.txt copy".
			if (index >= 0)
				{
				try	{
					filename += driverName.substring(index + 1);
					} catch (Exception e) {}

				driverName = driverName.substring(0,index);
				}
			else
				{
				index = driverName.indexOf(':');
				if (index >= 0)
					{
					try	{
						filename += driverName.substring(index + 1);
						} catch (Exception e) {}

					driverName = driverName.substring(0,index);
					}
				else
					{
					index = driverName.indexOf(';');
					if (index >= 0)
						{
						try	{
							filename += driverName.substring(index + 1);
							} catch (Exception e) {}

						driverName = driverName.substring(0,index);
						}
					}
				}
			}
		else driverName = null;			// No driver specified, use the default printer
		cobolPrinter = PrinterControl.getPrinter(driverName);

		// The printer is opened with the remaining filename text. A null printer or a failed open
		// gives -35, and the handler stays closed.
		if (cobolPrinter == null || ! cobolPrinter.open(PrinterControl.isPrinterDialogEnabled(), PrinterControl.isPrinterOpenRawMode(), filename)) return -35;

		// Say we're ready for writing
		open = true;
		return(0);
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
	 * Positions the read/write pointer. Not supported.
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
	 * Checks if the printer is open.
	 *
	 * @return boolean True if the printer is open.
	 */
	public final boolean isOpen()
		{
		return(open);
		}

	/**
	 * Checks if the physical resource implemented by this class instance is accessed as a stream.
	 *
	 * @return boolean Always false.
	 */
	public final boolean isStream()
		{
		return(false);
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
	 * Locks a range for reading. No-op for printers.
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
	 * Unlocks a range for reading. No-op for printers.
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
	 * Unlocks a locked region for reading. No-op for printers.
	 *
	 * @param handle Lock handle.
	 * @return boolean Always true.
	 */
	public final boolean readUnlock(int handle)
		{
		return(true);
		}

	/**
	 * Locks a range for writing. No-op for printers.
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
	 * Unlocks a range for writing. No-op for printers.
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
	 * Unlocks a locked region for writing. No-op for printers.
	 *
	 * @param handle Lock handle.
	 * @return boolean Always true.
	 */
	public final boolean writeUnlock(int handle)
		{
		return(true);
		}

	/**
	 * Returns the underlying printer instance.
	 *
	 * @return Object Instance of underlying printer class or null.
	 */
	public final Object getObject()
		{
		return(cobolPrinter);
		}

	/**
	 * Stub only
	 *
	 * @param  size Number of bytes to read/write as a block amount.
	 */
	public void setBlockSize(int size) {;}

	/**
	 * Stub only
	 */
	public void flush() {;}

	}
