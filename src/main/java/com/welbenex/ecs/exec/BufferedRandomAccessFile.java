package com.welbenex.ecs.exec;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The <code>BufferedRandomAccessFile</code> class provides independent
 * buffering on input and output. It simply wraps a RandomAccessFile with
 * buffering on input and output.
 */
public class	BufferedRandomAccessFile {

    /* Reference to underlying RandomAccessFile */
    private RandomAccessFile    raf = null;
    

    /**
     * Constructs a BufferedRandomAccessFile with default input and output
     buffer
     * sizes.
     *
     * @param   raf   the underlying RandomAccessFile.
     */
    public	BufferedRandomAccessFile	(   final RandomAccessFile raf ) {
        this.raf = raf;
        inbuf    = new byte [INPUT_DEFAULT_BUFSIZE];
        outbuf   = new byte [OUTPUT_DEFAULT_BUFSIZE];
    }

    /**
     * Constructs a BufferedRandomAccessFile with the same specific size
     * for the input and output buffers.
     *
     * @param   raf    the underlying RandomAccessFile.
     * @param   size   the size in bytes for the input and output buffers.
     */
    public	BufferedRandomAccessFile	(   final RandomAccessFile raf, 
                                                int                size ) {
                            
        this.raf = raf;
        
        if ( size <= 0 ) {
            size  = INPUT_DEFAULT_BUFSIZE;
        }

        
        inbuf     = new byte[size];
        outbuf    = new byte[size];
    }

    /**
     * Constructs a BufferedRandomAccessFile with a specific input and output
     * buffer
     * sizes.
     *
     * @param   raf           the underlying RandomAccessFile.
     * @param   inputSize     the size in bytes for the input buffer.
     * @param   outputSize    the size in bytes for the output buffer.
     */
    public	BufferedRandomAccessFile (    final RandomAccessFile raf, 
                                            int                    inputSize, 
                                            int                    outputSize) { 

        this.raf = raf;
        
        if ( inputSize <= 0 ) {
            inputSize  = INPUT_DEFAULT_BUFSIZE;
        }
        
        if ( outputSize <= 0 ) {
            outputSize = INPUT_DEFAULT_BUFSIZE;        
        }
        
        inbuf     = new byte [inputSize];
        outbuf    = new byte [outputSize];
    }
    
    /**
     *  Default 2K initial size for the default input buffer.
     */
    public static final int	INPUT_DEFAULT_BUFSIZE	= 2048;

    /**
     *  Default 512b initial size for the default output buffer.
     */
    public static final int OUTPUT_DEFAULT_BUFSIZE	= 512;


    /*  True while reading, otherwise writing. discard() will reset the input
     *  and force a reload from the file. flush() will flush out to the file.
     */
    private boolean reading = false;
    
    /* In reading mode this holds data read in from the underlying
     * RandomAccessFile. incount is the actual number of input characters read
     * in from the
     * file and incount will be <= inbuf.length. inpos is the index of the next
     * character we will read out of inbuf. inmarkpos is the marked position
     * in inbuf; it is -1 if there is no current mark. inmarklimit is the
     * mark limit when a mark has been set, otherwise irrelevant.
     */
    protected byte		inbuf[];
    protected int		incount;
    protected int		inpos;
    protected int		inmarkpos = -1;
    protected int		inmarklimit;
    
    /* In writing mode this holds data to be written. Data is written to outbuf
     * via write() calls, and and the current end of the buffer is indicated
     * by outcount. Writing to the underlying RandomAccessFile is a two-step
     * process consisting of (possibly) a call to the write() method,
     * followed by a call to flush().
     */
    protected byte		outbuf[];
    protected int		outcount;

    /**
     * Discard input, moving the file back over the read-ahead not yet read.
     */
    private void discard() throws IOException {
        if (incount > inpos) {
            raf.seek(raf.getFilePointer() - (incount - inpos));
        }
        incount  = 0;
        inpos    = 0;
        reading  = false;
    }

    /**
     * Fill the buffer with more data.
     */ 
    private void infill() throws IOException {
        if (inmarkpos < 0) {
            inpos = 0;		// No mark: throw away the buffer
        } else if (inpos >= inbuf.length)	// no room left in buffer
            if (inmarkpos > 0)	{ // can throw away early part of the buffer
                int	sz = inpos - inmarkpos;
                System.arraycopy(inbuf,inmarkpos,inbuf,0,sz);
                inpos = sz;
                inmarkpos = 0;
            } else if (inbuf.length >= inmarklimit)	{
                inmarkpos = -1;	// buffer got too big, invalidate the mark
                inpos = 0;	// drop buffer contents
            } else {		// grow buffer instead
                int nsz = inpos * 2;
                if (nsz > inmarklimit)
                    nsz = inmarklimit;
                byte	nbuf[] = new byte[nsz];
                System.arraycopy(inbuf,0,nbuf,0,inpos);
                inbuf = nbuf;
            }
        int	n = raf.read(inbuf,inpos,inbuf.length-inpos);
        if (n <= 0)
            incount = inpos;
        else incount = n + inpos;
    }
    
    /**
     * Reads the next byte of data from this buffered input stream.
     *
     * @return     The next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    synchronized public int read() throws IOException {
        if (! reading) {
            flush();
            reading = true;
        }
        if (inpos >= incount) {
            infill();
            if (inpos >= incount) {
                return -1;
            }
        }
        return inbuf[inpos++] & 0xff;
    }
    
    /**
     * Reads into an array of bytes from this buffered input stream.
     *
     * @param      b     destination buffer.
     * @param      off   offset at which to start storing bytes.
     * @param      len   maximum number of bytes to read.
     * @return     the number of bytes read, or <code>-1</code> if the end of
     *             the stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    synchronized public int read(   final byte[] b, 
                                        final int off, 
                                        final int len ) throws IOException {
                                
        int     cnt;
        if (! reading) {
            flush();
            reading = true;
        }
        int	avail = incount - inpos;
        if (avail <= 0) {
            if (len >= inbuf.length && inmarkpos < 0) {
                return raf.read(b, off, len);
            }
            infill();
            avail = incount - inpos;
            if (avail <= 0)
                return -1;
        }
        cnt = (avail < len ? avail : len);
        System.arraycopy(inbuf,inpos,b,off,cnt);
        inpos += cnt;
        return cnt;
    }


    public final	int readInt() throws IOException {

        final int ch1 = this.read();
        final int ch2 = this.read();
        final int ch3 = this.read();
        final int ch4 = this.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    
    /* Flush any pending output. */
    private void flush() throws IOException {
        if (outcount > 0)	{
            raf.write(outbuf, 0, outcount);
            outcount = 0;
        }
    }

    /**
     * Writes the specified byte to this buffered output stream.
     *
     * @param      b   the <code>byte</code> to be written.
     * @exception  IOException  if an I/O error occurs.
     */
    synchronized public void write(final int b) throws IOException {

        if (reading)        discard();
        if (outcount >= outbuf.length)
            flush();
        outbuf[outcount++] = (byte) b;
    }


    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this buffered output stream.
     *
     * <p> Ordinarily this method stores bytes from the given array into this
     * stream's buffer, flushing the buffer to the underlying output stream as
     * needed.  If the requested length is at least as large as this stream's
     * buffer, however, then this method will flush the buffer and write the
     * bytes directly to the underlying output stream.  Thus redundant
     * <code>BufferedRandomAccessFile</code>s will not copy data unnecessarily.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     */
    synchronized public void write(   final byte[] b, 
                                        final int off, 
                                        final int len) 
                                        throws IOException {

        if (reading) {
            discard();
        }
        if (len >= outbuf.length) {
            
            flush();
            raf.write(b, off, len);
            return;
        }
        if (len > outbuf.length - outcount) {
            flush();
        }
        System.arraycopy(b,off,outbuf,outcount,len);
        outcount += len;
    }

    public final void	writeInt(int v) throws IOException {

        write((v >>> 24) & 0xFF);
        write((v >>> 16) & 0xFF);
        write((v >>>  8) & 0xFF);
        write((v >>>  0) & 0xFF);
    }


    public void seek(final long position) throws IOException {
        incount = 0;
        inpos   = 0;
        if (outcount > 0) {
            raf.write(outbuf, 0, outcount);
            outcount = 0;
        }
        raf.seek(position);
    }
    
    /**
     * Close this <code>BufferedRandomAccessFile</code> and its decorated
     * underlying <code>RandomAccessFile</code>.
     * @throws java.io.IOException
     */
    public final void close() throws IOException {

        flush();
        raf.close();

    }
   
    

}
