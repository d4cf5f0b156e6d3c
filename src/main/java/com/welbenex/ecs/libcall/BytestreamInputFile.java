/*
 * Read-only handler that takes bytes either from an InputStream passed as the filename or from a
 * file it opens by name. Its handle is registered by the base constructor. createFile or openFile
 * must run before readFile, length or close, because those set the stream, and setBlockSize must
 * come first for buffering to apply. Writes are refused with 90.
 */
package com.welbenex.ecs.libcall;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class BytestreamInputFile extends BytestreamFileHandler
{

    InputStream is = null;

    protected BytestreamInputFile(final Object filename)
    {
        super(filename);
    }

    public int close(final boolean closeStream)
    {
        int result = super.close(closeStream);
        try
        {
            // The base close has already dropped the handle. With closeStream true, closing a
            // handler whose stream was never set gives 90.
            if (closeStream)
                this.is.close();
            this.is = null;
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

    /**
     * Only a stream can be used here; a filename string gives 90 and sets no stream.
     */
    public int createFile(final int accessMode, final int denyMode)
    {

        int result = 0;
        if (this.filename instanceof InputStream)
        {
            this.is = (InputStream)this.filename;
            if (this.blockSize > 1)
                this.is = new BufferedInputStream(this.is, this.blockSize);
        }
        else
        {
            result = 90;
        }
        return result;
    }

    public int openFile(final int accessMode, final int denyMode)
    {

        int result = 0;
        // A stream passed in is used as is, without the block-size buffering that createFile adds.
        if (this.filename instanceof InputStream)
        {
            this.is = (InputStream)this.filename;
        }
        else
        {
            final String filenameString = filenameString(this.filename);
            try
            {
                this.is = new FileInputStream(filenameString);
                if (this.blockSize > 1)
                    this.is = new BufferedInputStream(this.is, this.blockSize);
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

    public int readFile(final long offset, int length, final byte[] buffer)
    {

        int result = 0;
        if (length <= 0)
            length = buffer.length;
        // A length larger than the buffer is clamped and flagged 91, but a later end-of-stream or
        // failure code replaces that flag.
        if (length > buffer.length)
        {
            length = buffer.length;
            result = 91; // 0x5b = 91
        }
        try
        {
            int count = this.is.read(buffer, 0, length);
            // Only one read call is made. At end of stream the whole length is filled with spaces
            // and 10 is returned.
            if (count <= 0)
            {
                result = 10;
                count = 0;
            }
            // Example: a 10-byte buffer with length 0 asks for 10 bytes; if read returns 4, bytes
            // 4 to 9 become spaces and the result stays 0.
            while (count < length)
            {
                buffer[count++] = FILLER_BYTE;
            }
        }
        catch (final IOException e)
        {
            result = 10;
        }
        catch (final Throwable t)
        {
            result = 90;
        }
        return result;
    }

    public int writeFile(final long offset, final int length, final byte[] buffer)
    {

        return 90;
    }

    public long length()
    {

        try
        {
            // available() counts the bytes readable without blocking, not the file's total size;
            // any failure reports 0.
            return this.is.available();
        }
        catch (final Throwable t)
        {
            return 0;
        }
    }

    public int flushFile()
    {

        return 0;
    }
} /** end of class BytestreamInputFile **/
