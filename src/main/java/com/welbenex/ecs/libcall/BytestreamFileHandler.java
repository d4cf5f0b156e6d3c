package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.IDatatype;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * This is the generic file handler for reading and writing files. The filename can be a String, which will then
 * be opened as a file by the corresponding I/O routines. Alternatively, filename can be an InputStream or OutputStream
 * directly, in which case the stream is used without needing to open the stream, blocked, buffered, as specified.
 */

class BytestreamFileHandler
{
    /**
     * Used by readFile to pad short reads, so the buffer is always filled to the requested length.
     */
    protected static final byte FILLER_BYTE = 32; // ' ' = 0x20

    public static final int ACCESS_MODE_R = 1;
    public static final int ACCESS_MODE_W = 2;
    public static final int ACCESS_MODE_RW = 3;

    public static final int DENY_RW = 0;
    public static final int DENY_W = 1;
    public static final int DENY_R = 2;
    public static final int DENY_N = 3;

    /**
     * Handles start at 0 and rise by one per handler created. The counter never goes back, so
     * closed handles are not reissued.
     */
    private static int handleCounter = 0;
    /**
     * Maps handle to handler. The constructor adds each entry and close removes it.
     */
    private static Hashtable<Integer, BytestreamFileHandler> handles
            = new Hashtable<Integer, BytestreamFileHandler>();
    protected int fileHandle;
    protected Object filename;
    protected int blockSize = 0;

    /**
     * Open a physical file from a file or stream. Return an instance of a BytestreamFileHandler.
     *
     * @param filename can be String of the filename, or an input/output stream
     * @return the handler for the stream, or a random access file handler otherwise
     */
    public static BytestreamFileHandler obtainBytestream(final Object filename)
    {
        // Anything that is neither stream, including a String or null, gets a random-access
        // handler. Every handler returned here is already registered.
        if (filename instanceof InputStream)
            return new BytestreamInputFile(filename);
        if (filename instanceof OutputStream)
            return new BytestreamOutputFile(filename);
        return new BytestreamRandomAccessFile(filename);
    }

    /**
     * Obtain a bytestream by its handle.
     *
     * @param handle the file handle
     * @return the registered handler, or null if not present
     */
    public static BytestreamFileHandler obtainBytestream(final int handle)
    {
        // Returns null for a handle never issued or already closed.
        return handles.get(handle);
    }

    public static BytestreamFileHandler obtainBytestream(final IDatatype handle)
    {
        return obtainBytestream(handle.toInt());
    }

    /**
     * Every handler registers itself, so one that is never closed stays reachable through the
     * registry.
     */
    protected BytestreamFileHandler(final Object filename)
    {
        this.filename = filename;
        this.fileHandle = handleCounter;
        handleCounter++;
        handles.put(this.fileHandle, this);
    }

    public int getFileHandle()
    {

        return this.fileHandle;
    }

    /**
     * Close this IO instance.
     *
     * @param closeStream if true, close file and the stream
     * @return result code of 0 <= success, as follows:
     * <li>0 = success on all counts
     * <li>30 = unknown problem
     * <li>90 = generic problem
     */

    public int close(final boolean closeStream)
    {

        // Only unregisters the handler; subclasses close their streams after calling this.
        // Afterwards, lookup by this handle returns null.
        BytestreamFileHandler.handles.remove(this.fileHandle);
        return 0;
    }

    /**
     * Create the file.
     *
     * @param accessMode is the requested access mode, as follows:
     * <li>ACCESS_MODE_R: Read access
     * <li>ACCESS_MODE_W: Write access
     * <li>ACCESS_MODE_RW: Read and write access
     * @param denyMode specifies the deny mode when sharing is possible
     * <li>DENY_RW: no subsequent RW access is allowed
     * <li>DENY_W: no subsequent W access is allowed
     * <li>DENY_R: no subsequent R access is allowed
     * @return result code of 0 <= success, as follows:
     * <li>0 = success on all counts
     * <li>30 = unknown problem
     * <li>90 = generic problem
     */
    public int createFile(final int accessMode, final int denyMode)
    {

        // The base version does nothing and reports success; subclasses override it.
        return 0;
    }

    /**
     * Open the file for I/O access.
     *
     * @param accessMode is the requested access mode, as follows:
     * <li>ACCESS_MODE_R: Read access
     * <li>ACCESS_MODE_W: Write access
     * <li>ACCESS_MODE_RW: Read and write access
     * @param denyMode specifies the deny mode when sharing is possible
     * <li>DENY_RW: no subsequent RW access is allowed
     * <li>DENY_W: no subsequent W access is allowed
     * <li>DENY_R: no subsequent R access is allowed
     * @return result code of 0 <= success, as follows:
     * <li>0 = success on all counts
     * <li>30 = unknown problem
     * <li>90 = generic problem
     */
    public int openFile(final int accessMode, final int denyMode)
    {

        return 0;
    }

    /**
     * Read data offset from the open file, if supported.
     *
     * @param offset is the file offset, or -1L if not requested
     * @param length is the data length requested or <= 0 for the entire buffer length
     * @param buffer is where the data should go, where buffer.length is the max in size of buffer
     * @return result code of 0 <= success, as follows:
     * <li>0 = success on all counts
     * <li>10 = end of file
     * <li>30 = unknown problem
     * <li>90 = generic problem
     * <li>91 = bad length
     */
    public int readFile(final long offset, final int length, final byte[] buffer)
    {

        // The base version reads nothing, leaves the buffer untouched and reports success.
        return 0;
    }

    /**
     * Write data offset from the open file, if supported.
     *
     * @param offset is the file offset, or -1L if not requested
     * @param length is the data length requested or <= 0 for the entire buffer length
     * @param buffer is where the data should come from, where buffer.length is the max in size of buffer
     * @return result code 0 <= success, as follows:
     * <li>0 = success on all counts
     * <li>30 = unknown problem
     * <li>90 = generic problem
     * <li>91 = bad length
     */
    public int writeFile(final long offset, final int length, final byte[] buffer)
    {

        // The base version writes nothing and reports success.
        return 0;
    }

    /**
     * Get the length of this file.
     *
     * @return the length; always 0 in this base class
     */
    public long length()
    {

        return 0;
    }

    /**
     * Flush the file contents.
     *
     * @return result code of 0 <= success, as follows:
     * <li>0 = success on all counts
     * <li>30 = unknown problem
     * <li>90 = generic problem
     */
    public int flushFile()
    {

        return 0;
    }

    public void setBlockSize(final int blockSize)
    {

        this.blockSize = blockSize;
    }

    /**
     * Make a filename from Object filename.
     *
     * @param filename can be String of the filename, or an input/output stream
     * @return filename
     */
    protected String filenameString(final Object filename)
    {

        // A null filename becomes an empty string.
        if (filename == null)
            return "";
        String file = String.valueOf(filename);
        // Text from the first NUL character onward is dropped and blanks are trimmed, so a
        // fixed-length value "data.txt\0\0  " becomes "data.txt". A non-String object contributes
        // its toString text.
        int index = file.indexOf(0);
        if (index >= 0)
            file = file.substring(0, index);
        file = file.trim();
        // Both slash kinds become the platform separator, so "dir\\a/b" becomes "dir/a/b" where
        // the separator is '/'.
        file = file.replace('/', File.separatorChar);
        file = file.replace('\\', File.separatorChar);
        return file;
    }

    public String toString()
    {

        return "[BytestreamFileHandler: filename='" + this.filename + "', handle=" + this.fileHandle + "]";
    } // end of BytestreamFileHandler.toString

} /** end of class BytestreamFileHandler **/
