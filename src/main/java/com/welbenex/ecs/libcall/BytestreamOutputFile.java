/*
 * Write-only handler that sends bytes to an OutputStream passed as the filename or to a file it
 * opens by name. Either is wrapped in a BufferedOutputStream when the block size is above 1.
 * createFile and openFile do the same thing, and one of them must run before writeFile, flushFile
 * or close. Reads are refused with 90 and length always reports 0.
 */
package com.welbenex.ecs.libcall;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class BytestreamOutputFile extends BytestreamFileHandler
{

    OutputStream os = null;

    protected BytestreamOutputFile(final Object filename)
    {
        super(filename);
    }

    /**
     * The handle is unregistered before the stream is touched. With closeStream true, closing a
     * buffered wrapper also pushes its pending bytes to the underlying stream.
     */
    public int close(final boolean closeStream)
    {
        int result = super.close(closeStream);
        try
        {
            if (closeStream)
                this.os.close();
            this.os = null;
        }
        catch (final IOException e)
        {
            result = 30;
        }
        catch (final Throwable t)
        {
            result = 90;
        }
        return result;
    }

    public int createFile(final int accessMode, final int denyMode)
    {

        int result = 0;
        if (this.filename instanceof OutputStream)
        {
            this.os = (OutputStream)this.filename;
            if (this.blockSize > 1)
                this.os = new BufferedOutputStream(this.os, this.blockSize);
        }
        else
        {
            final String filenameString = filenameString(this.filename);
            try
            {
                // A FileOutputStream opened this way truncates an existing file; the access and
                // deny modes are not used.
                this.os = new FileOutputStream(filenameString);
                if (this.blockSize > 1)
                    this.os = new BufferedOutputStream(this.os, this.blockSize);
            }
            catch (final IOException e)
            {
                result = 30;
            }
            catch (final Throwable t)
            {
                result = 90;
            }
        }
        return result;
    }

    public int openFile(final int accessMode, final int denyMode)
    {

        int result = 0;
        if (this.filename instanceof OutputStream)
        {
            this.os = (OutputStream)this.filename;
            if (this.blockSize > 1)
                this.os = new BufferedOutputStream(this.os, this.blockSize);
        }
        else
        {
            final String filenameString = filenameString(this.filename);
            try
            {
                this.os = new FileOutputStream(filenameString);
                if (this.blockSize > 1)
                    this.os = new BufferedOutputStream(this.os, this.blockSize);
            }
            catch (final IOException e)
            {
                result = 30;
            }
            catch (final Throwable t)
            {
                result = 90;
            }
        }
        return result;
    }

    public int readFile(final long offset, final int length, final byte[] buffer)
    {

        return 90;
    }

    public int writeFile(final long offset, int length, final byte[] buffer)
    {

        int result = 0;
        if (length <= 0)
            length = buffer.length;
        // Example: a 4-byte buffer with length 6 writes all 4 bytes and returns 91, while length 0
        // writes the whole buffer and returns 0.
        if (length > buffer.length)
        {
            length = buffer.length;
            result = 91; // 0x5b = 91
        }
        try
        {
            this.os.write(buffer, 0, length);
        }
        catch (final IOException e)
        {
            // I/O errors give 30; anything else, such as writing before the stream was set, gives
            // 90.
            result = 30;
        }
        catch (final Throwable t)
        {
            result = 90;
        }
        return result;
    }

    public long length()
    {

        return 0;
    }

    /**
     * Unlike the other methods, any flush failure, including a stream that was never set, returns
     * -1.
     */
    public int flushFile()
    {

        int result = 0;
        try
        {
            this.os.flush();
        }
        catch (final Throwable t)
        {
            result = -1;
        }
        return result;
    }
} /** end of class BytestreamOutputFile **/
