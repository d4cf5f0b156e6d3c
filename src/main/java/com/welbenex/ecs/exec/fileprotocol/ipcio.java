package com.welbenex.ecs.exec.fileprotocol;

import com.welbenex.ecs.exec.FileConstants;
import com.welbenex.ecs.exec.FileProtocol;
import com.welbenex.ecs.exec.Variable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the interface to files so EcsExec can read and write
 * them.
 *
 * <p>
 * <code>ipcio</code> "files" are processes executed with an arbitrary
 * command through the system shell. The process can be opened for input
 * (reading its STDOUT), output (writing its STDIN), or both.
 * </p>
 *
 * <p> <code>ipcio</code> is not seek-able: it's a simple pipe used for I/O,
 * so you can read only sequentially, and write as much data as you want,
 * as long as you're in output mode.
 * </p>
 *
 */
public class ipcio implements FileProtocol, FileConstants {

    private static final Logger logger = Logger.getLogger("com.welbenex");

    /**
     * These flags are static and are only read by open, so a change takes effect for pipes opened
     * afterwards.
     */
    private static boolean INBUFFER = false;
    private static boolean OUTBUFFER = false;

    /**
     * Initialize Buffering state for all pipes.
     * <p>By default in, or out, buffering is off as most of the time system and generated processes
     * communicate line by line either sending a question and waiting for a response, waiting for a
     * response to a question and then signaling it is done. Some programs react oddly when a
     * pipe is setup with data buffering.</p>
     * @param in input buffering state for all pipes
     * @param out output buffering state for all pipes
     * @see #setOpenSleep
     */
    public static void setBuffering(boolean in, boolean out) {
        INBUFFER = in;
        OUTBUFFER = out;
    }


    /**
     * This value is static and shared by every ipcio pipe. At 0 or below, write and read use a
     * single call. Otherwise data moves in chunks with a flush after each one: with 511, writing
     * 1200 bytes sends 511, 511 and 178.
     */
    private static int MAX_LENGTH = 511;
    private static int OPEN_SLEEP = 0;

    /** 
     * Sets up a number of milliseconds to delay an open to allow the process to initialize.
     * <ul>
     * <li> The default is 0, meaning no sleep.
     * <li> The sleep time can be changed
     * in the middle of a program's execution,
     * since it causes no impact
     * until the next OPEN.
     *  </ul>
     * @param value Number of milliseconds to delay on each open call.
     * @see #setBuffering
     */
    public static void setOpenSleep(int value) {
        OPEN_SLEEP = value;
    }

    private String filename;
    private boolean readable = true;
    private boolean writable = true;
    private boolean lineSequential;
    private boolean open;
    private InputStream is;
    private OutputStream os;

    private Process process;

    /** 
     * Gets the protocol type annotation <code>ipcio</code>.
     * @return The string <code>ipcio</code>.
     */
    public static final String getProtocol() {
        return "ipcio";
    }

    /**
     * Initializes the entrypoint for file access.  Typically this is
     * only the filename, which here is the command to execute.
     * For optimization purposes,
     * the value for lineSequential is passed in as well.
     * @param filename The command to execute on open.
     * @param lineSequential True if the file was set up for line sequential processing, false if not
     * @return Always true
     */
    public final boolean init(String filename, boolean lineSequential) {
        // The name is the shell command, so it is trimmed; null stays null.
        if (filename != null) {
            filename = filename.trim();
        }
        this.filename = filename;
        this.lineSequential = lineSequential;
        readable = true;
        writable = true;
        return true;
    }

    /** {@inheritDoc} */
    public final void setLineSequential(boolean state) {
        lineSequential = state;
    }

    /** {@inheritDoc} */
    public final int write(byte[] data, int offset, int length) {

        // -48 covers both a closed pipe and one opened without the output bit.
        if (!isOpen()) {
            return -48;
        }

        if (!isWritable()) {
            return -48;
        }

        try {
            // if the block size is unlimited, just write
            // what we have; otherwise write it in chunks
            // of at most the block size, then write the
            // rest if there is any, flushing after each.
            if (MAX_LENGTH <= 0) {
                os.write(data, offset, length);
                flush();
            } else {

                // note there may be two or more chunks to write
                //    since the input buffer limit can be bigger
                //    than the max block limit
                while (length > MAX_LENGTH) {
                    os.write(data, offset, MAX_LENGTH);
                    offset += MAX_LENGTH;
                    length -= MAX_LENGTH;
                    flush();
                }
                // any leftover
                if (length > 0) {
                    os.write(data, offset, length);
                    flush();
                }
            }
            return 0;
        } catch (IOException ie) {
            return -30;
        }
    }

    /**
     * {@inheritDoc}
     * <p>Note that if the input is line sequential,
     * a character 0 escapes the character that follows it,
     * which is then stored as data even if it is a
     * line feed, carriage return or CNTL-Z.
     * @param data Data Buffer
     * @param offset Data buffer offset.
     * @param length Number of bytes to read
     * @return Number of bytes read
     */
    public final int read(byte[] data, int offset, int length) {

        // This checks only open, not readable. On an output-only pipe is is null, and the
        // exception raised below makes the read report -10.
        if (!open) {
            return -47;
        }

        int bytesRead = 0;

        // always flush any pending
        // output data before attempting to read
        // since the process probably needs
        // it to respond
        flush();

        try {
            // if not line sequential, read by block size
            if (!lineSequential) {
                // initialize amount read to 0 for loop check
                bytesRead = 0;
                int chunk = 0;
                // if the block size is unlimited,
                // read in one go, otherwise in chunks
                if (MAX_LENGTH <= 0) {
                    try {
                        // read the rest of the buffer
                        do {
                            chunk = is.read(data, offset, length);

                            // if unable to read any more
                            // return what we've got

                            if (chunk <= 0) {
                                // A return of 0 or -1 ends the loop, so a short read hands back
                                // fewer bytes than were asked for.
                                break;
                            }
                            // adjust the pointer
                            offset += chunk;
                            // indicate what's left to read
                            length -= chunk;
                            // increment the read counter
                            bytesRead += chunk;
                        } while (length > 0);
                    } catch (Exception ex) {
                        // I/O error, note bad return
                        // below.
                        bytesRead = -1;
                    }
                } else {

                    try {
                        // need to read in blocks
                        // while more than a block is wanted
                        while (length > MAX_LENGTH) {
                            chunk = is.read(data, offset,
                                    MAX_LENGTH);
                            // if unable to read any more
                            // return what we've got
                            if (chunk <= 0) {
                                break;
                            }
                            // adjust the pointer
                            offset += chunk;
                            // indicate what's left to read
                            length -= chunk;
                            // increment the read counter
                            bytesRead += chunk;
                        }
                        // any leftovers
                        if (length > 0) {
                            // let's see if we can get them
                            do {
                                chunk = is.read(data, offset,
                                        length);
                                // if unable to read any more
                                // return what we've got
                                if (chunk <= 0) {
                                    break;
                                }
                                // adjust the pointer
                                offset += chunk;
                                // indicate what's left to read
                                length -= chunk;
                                // increment the read counter
                                bytesRead += chunk;
                            } while (length > 0);
                        }
                    } catch (Exception ex) {
                        // I/O error, note bad return
                        // below.
                        bytesRead = -1;
                    }
                }
                // if unable to read anything at all
                // (including -1) return -10
                if (bytesRead <= 0) {
                    // In block mode, -10 covers both reading no data and an I/O error.
                    return -10;
                }
                // return what we've acquired
                return bytesRead;
            }

            // line sequential reading now

            int bytesStored = 0;
            int ch = 0;

            // true once the end of line or end of file is reached
            boolean finished = false;
            // true if we read an EOF
            boolean eof = false;
            // true if the previous character was an unescaped 0,
            // so the current character is stored as data
            boolean escaped = false;

            // read the stream one by one
            // until a LF is read,
            // or the EOF character occurs.
            // characters beyond the buffer length are discarded.
            try {
                do {
                    // read a character
                    ch = is.read();

                    // a negative value denotes an EOF;
                    // a last line without a LF is still returned
                    if (ch < 0) {
                        finished = true;
                        eof = (bytesStored == 0);
                    } // an unescaped 0 escapes the next character
                    else if (ch == 0 && !escaped) {
                        escaped = true;
                    } // normal data
                    else {
                        if (!escaped) {
                            switch (ch) {
                                // 13 == CR
                                case 13:
                                    break;
                                // 10 == LF
                                case 10:
                                    finished = true;
                                    break;
                                // 26 == CNTL-Z
                                case 26:
                                    finished = true;
                                    eof = true;
                                    break;
                                default:
                                    // store it if there is room
                                    if (bytesStored < length) {
                                        // Bytes beyond length are still read and dropped until LF,
                                        // so an over-long line is cut short and not carried into
                                        // the next read. With length 5, "ABCDEFG\n" stores ABCDE
                                        // and returns 5.
                                        data[offset + bytesStored] = (byte) (ch & 0xff);
                                        bytesStored++;
                                    }
                                    break;
                            }
                        } else {
                            // if escaped, store as a data character
                            if (bytesStored < length) {
                                data[offset + bytesStored] = (byte) (ch & 0xff);
                                bytesStored++;
                            }

                        }
                        // Any data character clears the escape, so the bytes 0 0 store a single 0
                        // byte.
                        escaped = false;
                    }

                } while (!finished);
            } catch (Exception ex) {
                // I/O error, treat as end of file
                eof = true;
            }
            // fill outstanding space with spaces
            for (int i = bytesStored; i < length; i++) {
                // Padding fills up to length, but the return value counts only the stored bytes.
                data[offset + i] = Variable.SPACE_BYTE;
            }

            // if the end of file was hit, return -10,
            // else the number of bytes stored
            return (eof ? -10 : bytesStored);
        } catch (Exception ex) {
            return -30;
        }
    }

    /** {@inheritDoc}
     *
     */
    public final int close(int mode) {
        // Cleared first, so later reads and writes see the pipe as closed even if a stream close
        // throws.
        open = false;
        int result = 0;
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception ex) {
            result = -30;
        }

        try {
            if (os != null) {
                // Closing the output stream closes the process's standard input, which is how it
                // sees end of input.
                os.close();
            }
        } catch (Exception ex) {
            result = -30;
        }
        process = null;
        is = null;
        os = null;
        // Both flags return to true, as after init, until the next open sets them from the mode.
        readable = true;
        writable = true;
        return result;
    }

    /** {@inheritDoc} */
    public final int open(int mode) {
        if (open) {
            return -41;
        }

        is = null;
        os = null;

        int ret = 0;

        // mode bit 1: input, mode bit 2: output
        readable = ((mode & 1) != 0);
        writable = ((mode & 2) != 0);

        try {

            logger.log(Level.INFO, "AUDIT: COBOL pipe OPEN EXECUTING \"{0}\"", filename);
            // The command is handed to the shell as one argument, so pipes and redirections in it
            // are interpreted. Windows uses cmd /c and everything else uses sh -c.
            String[] shellCmd = System.getProperty("os.name", "").toLowerCase().contains("win") ? new String[] { "cmd", "/c", filename } : new String[] { "sh", "-c", filename };
            // Nothing reads the error stream, so it is discarded and cannot fill up and block the
            // process.
            process = new ProcessBuilder(shellCmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (process == null) {
                open = false;
                return -30;
            }

            if (readable) {
                is = process.getInputStream();
                if (INBUFFER) {
                    is = new BufferedInputStream(is);
                }
            }

            if (writable) {
                os = process.getOutputStream();
                if (OUTBUFFER) {
                    os = new BufferedOutputStream(os);
                }
            } else {
                // the process sees the end of its unused standard input
                process.getOutputStream().close();
            }

            if (!(readable || writable)) {
                ret = -30;
            } else {
                open = true;
                try {
                    // An interrupt ends the delay early and is swallowed; the open still succeeds.
                    if (OPEN_SLEEP > 0) {
                        Thread.sleep(OPEN_SLEEP);
                    }
                } catch (InterruptedException e) {
                }

            }
        } catch (IOException e) {
            // Raised when the shell cannot be started.
            ret = -30;
        }
        return ret;
    }

    /** {@inheritDoc} */
    public final long getFilePointer() {
        // Pipes have no position or length, so -90 is returned.
        return -90;
    }

    /** {@inheritDoc} */
    public final int seek(long position) {
        return -90;
    }

    /** {@inheritDoc} */
    public final long length() {
        return -90;
    }

    /** {@inheritDoc} */
    public final int backup() {
        // A pipe cannot be re-read, so backup reports success without doing anything.
        return 0;
    }

    /** {@inheritDoc} */
    public final boolean isStream() {
        return true;
    }

    /** {@inheritDoc} */
    public final boolean isReadable() {
        return readable;
    }

    /** {@inheritDoc} */
    public final boolean isWritable() {
        return writable;
    }

    /** {@inheritDoc} */
    public final boolean isSeekable() {
        return false;
    }

    /** {@inheritDoc} */
    public final boolean isOpen() {
        return open;
    }

    /** {@inheritDoc} */
    public final int readLock(long offset, int length) {
        // no locking on pipes
        return 0;
    }

    /** {@inheritDoc} */
    public final boolean readUnlock(long offset, int length) {
        return true;
    }

    /** {@inheritDoc} */
    public final boolean readUnlock(int handle) {
        return true;
    }

    /** {@inheritDoc} */
    public final int writeLock(long offset, int length) {
        // no locking on pipes
        return 0;
    }

    /** {@inheritDoc} */
    public final boolean writeUnlock(long offset, int length) {
        return true;
    }

    /** {@inheritDoc} */
    public final boolean writeUnlock(int handle) {
        return true;
    }

    /** {@inheritDoc} */
    public final Object getObject() {
        // This is the running Process, or null when not open.
        return process;
    }

    /** {@inheritDoc} */
    public void setBlockSize(int size) {
        // This changes the static block size for every ipcio pipe, not just this one. Any size of
        // 0 or less becomes -1, meaning unlimited.
        MAX_LENGTH = (size > 0) ? size : -1;
    }

    /** {@inheritDoc} */
    public void flush() {

        // Flush failures are ignored, so write returns -30 only when os.write itself throws.
        try {
            if (os != null) {
                os.flush();
            }
        } catch (Exception ex) {
        }
    }
}
