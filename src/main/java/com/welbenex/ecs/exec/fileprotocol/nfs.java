package com.welbenex.ecs.exec.fileprotocol;

import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.FileConstants;
import com.welbenex.ecs.exec.FileCountTracker;
import com.welbenex.ecs.exec.FileProtocol;
import com.welbenex.ecs.exec.lockManager;
import com.sun.xfile.XFile;
import com.sun.xfile.XFileOutputStream;
import com.sun.xfile.XRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Implements the interface to files, specifically nfs mounts so
 * the EcsExec can read and write them.
 * It uses a non-native XRandomAccessFile object to access the
 * file over NFS.
 * 
 */

public class nfs implements FileProtocol, FileConstants {
    private String filename;
    /**
     * Set during open to "nfs:" plus the file name, and used for every XFile access.
     */
    private String nfsUrl;
    private boolean readable = true;
    private boolean writable = true;
    private boolean lineSequential;
    private boolean open;
    private XRandomAccessFile Xraf;
    private boolean optionalMissing;
    /**
     * filePosition is the start of the last record read and nextFilePosition is where the next one
     * begins. Both are tracked here, not read from Xraf.
     */
    private long filePosition;
    private long nextFilePosition;
    /**
     * Created per instance by the constructor; all the lock methods delegate to it.
     */
    private lockManager locker;

    /** 
     * Gets the protocol type annotation <code>nfs</code>.
     * @return The string <code>nfs</code>.
     */
    public static final String getProtocol() {
        return "nfs";
    }

    public nfs() {
        locker = new lockManager();
    }

    /**
     * Initializes the entrypoint for file access.  Typically this is
     * only the filename.  For optimization purposes,
     * the value for lineSequential is passed in as well.
     * @param filename The file to open.
     * @param lineSequential True if the file was set up for line sequential processing, false if not
     * @return Always true
     */
    public final synchronized boolean init(String filename, boolean lineSequential) {
        if (filename != null) {
            filename = filename.trim();
        }
        this.lineSequential = lineSequential;
        readable = true;
        writable = true;
        optionalMissing = false;
        // replace the global file separator character, if one is defined
        if (filename != null && Context.getGlobalFileCharacter() != '\uffff') {
            filename = filename.replace(Context.getGlobalFileCharacter(), File.separatorChar);
        }
        this.filename = filename;
        return true;
    }

    /**
     * Unlike init, this skips trimming and separator replacement.
     */
    public final synchronized boolean initWithLocalFilename(String filename, boolean lineSequential) {
        this.lineSequential = lineSequential;
        readable = true;
        writable = true;
        optionalMissing = false;
        this.filename = filename;
        return true;
    }

    public final void setLineSequential(boolean state) {
        lineSequential = state;
    }

    /**
     * Writes at the current pointer and does not move nextFilePosition.
     */
    public final synchronized int write(byte[] data, int offset, int length) {

        if (!isOpen()) {
            return -48;
        }

        if (!isWritable()) {
            return -48;
        }

        try {
            Xraf.write(data, offset, length);
            return 0;
        } catch (IOException ie) {
        } catch (Exception ex) {
        }
        return -30;
    }

    /**
     *
     * Character value of Carriage Return.
     * Only used for line sequential files.
     */
    private static final char CR = '\r';

    /**
     * {@inheritDoc}
     * <p>If the input is line sequential,
     * carriage returns are skipped and a line feed ends the record.
     * @param data Data Buffer
     * @param offset Data buffer offset.
     * @param length Number of bytes to read
     * @return Number of bytes read
     */
    public final synchronized int read(byte[] data, int offset, int length) {
        return readInner(data, offset, length);
    }

    // character read past the end of the record buffer,
    // kept for the next read
    int bufferedReadChar = -1;

    private final synchronized int readInner(byte[] data, int offset, int length) {

        if (!isOpen()) {
            return -47;
        }

        int bytesRead = 0;

        // a missing optional file reads as end of file
        if (optionalMissing) {
            return -10;
        }

        try {
            // Records where this read starts; backup() seeks back here to re-read the record.
            filePosition = nextFilePosition;

            // line sequential reading
            if (lineSequential) {

                int minorbytes = 0;
                char rc;
                byte[] buffer = new byte[1];

                // one extra iteration past length allows reading
                // the character that follows a full buffer
                try {
                    // The loop runs one step past length. That extra character tells a record that
                    // exactly fills the buffer (next char LF) apart from an over-long one (next
                    // char kept in bufferedReadChar).
                    for (bytesRead = 0; bytesRead <= length; bytesRead++) {
                        // read a character, skipping carriage returns.
                        // characters are stored in the buffer while
                        // there is room; past the end they go into
                        // a one byte scratch buffer
                        do {
                            // we may have a character buffered up
                            // from a prior read
                            // use that first
                            if (bufferedReadChar != -1) {
                                rc = (char) bufferedReadChar;
                                bufferedReadChar = -1;
                                // move the read character into the
                                // buffer
                                // if there are enough remaining
                                // slots
                                if (bytesRead < length) {
                                    data[offset + bytesRead] = (byte) rc;
                                }
                                minorbytes = 1;
                            } else {
                                if (bytesRead < length) {
                                    try {
                                        minorbytes = Xraf.read(data, offset + bytesRead, 1);
                                    } catch (Exception ex) {
                                        return -30;
                                    }
                                    rc = (char) data[offset + bytesRead];
                                } else {
                                    try {
                                        minorbytes = Xraf.read(buffer, 0, 1);
                                    } catch (Exception ex) {
                                        return -30;
                                    }
                                    rc = (char) buffer[0];
                                }

                                // if the read hit end of file,
                                // mark the character as EOF
                                if (minorbytes == -1) {
                                    rc = '\uffff';
                                }
                            }

                            // count skipped carriage returns
                            // in the file position
                            if (rc == CR) {
                                // Skipped CR bytes never reach bytesRead, so they are added to the
                                // position here.
                                nextFilePosition++;
                            }
                        } while (rc == CR && minorbytes != -1);

                        // on end of line marker (LF) or EOF,
                        // finish the record
                        if (rc == '\n' || minorbytes == -1) {
                            // advance the file position by the
                            // number of bytes read and the LF
                            nextFilePosition += (rc == '\n') ? bytesRead + 1 : bytesRead;

                            // pad out partial lines with spaces
                            try {
                                for (int i = bytesRead; i < length; i++) {
                                    data[offset + i] = 32;
                                }
                            } catch (Exception ex) {
                            }
                            // end of file with nothing read
                            if (bytesRead <= 0 && minorbytes == -1) {
                                return -10;
                            } else {
                                return bytesRead;
                            }
                        }

                        // the buffer is full; keep the
                        // character just read for the next read
                        if (bytesRead == length) {
                            // Only a non-LF character reaches this point, because LF already ended
                            // the record above. The next read then continues the same line with
                            // this character.
                            bufferedReadChar = rc;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // on exception, pad the trailing
                    // buffer cells with spaces
                    // and return -10
                    try {
                        for (int i = (bytesRead + 1); i < length; i++) {
                            data[offset + i] = 32;
                        }
                    } catch (Exception ex2) {
                    }
                    return -10;
                }

                // if nothing was read,
                // we kick out -10
                if (bytesRead <= 0) {
                    return -10;
                }

                // increase by actual number of bytes read
                nextFilePosition += bytesRead;

                return bytesRead;

            } // binary reading
            else {
                try {
                    // nothing read yet
                    bytesRead = -1;

                    // see if we're at an EOF
                    if (Xraf.getFilePointer() >= Xraf.length()) {
                        return -10;
                    }

                    // read the chunk
                    bytesRead = Xraf.read(data, offset, length);

                    // advance the file position by what was read
                    if (bytesRead >= 0) {
                        nextFilePosition += bytesRead;
                    }
                } catch (IOException ie) {
                    return -10;
                } catch (Exception e) {
                    return -10;
                }

                // if nothing was read,
                // we kick out -10
                if (bytesRead <= 0) {
                    return -10;
                }

                // return the amount we got
                return bytesRead;
            }
        } catch (Exception e) {
            return -30;
        }
    }

    private final int innerClose(int mode) {
        // reset permanent flags
        readable = true;
        writable = true;
        if (Xraf != null) {
            try {
                Xraf.close();
            } catch (Exception ex) {
            }
            Xraf = null;
        }
        open = false;
        return 0;
    }

    public final synchronized int open(int mode) {
        // Clears state left over from a previous open of this instance.
        optionalMissing = false;
        bufferedReadChar = -1;
        int returnCode = innerOpen(mode);
        // mode bit 4: position at end of file after opening
        if ((mode & 4) != 0) {
            // error or special status codes return immediately
            if (returnCode <= -10 || returnCode == -5 || returnCode == 5 || returnCode >= 10) {
                return returnCode;

                // go to end of file
            } else {

                // assigning a local variable avoids calling length() repeatedly
                long length = length();
                long seekCode = length;
                // Both positions move to the end, so a backup right after an extend open stays at
                // the end.
                nextFilePosition = length;
                filePosition = length;
                if (seekCode < 0) {
                    // A negative length is the -90 from length() and is returned as the open
                    // status.
                    return (int) seekCode;
                }

                seekCode = seek(seekCode);
                if (seekCode != 0) {
                    return (int) seekCode;
                }
            }
        }
        return returnCode;
    }

    private final int innerOpen(int mode) {

        // for mode bit 0x800 the open handle is shared
        // and counted per file name in the registry
        if ((mode & 0x800) != 0) {
            // use this variable for return code
            int returnCode;
            // remove it from the mode
            mode &= ~0x800;
            // check the registry.
            FileCountTracker thisfile = fileregistry.get(filename);
            // if it doesn't exist, create it
            if (thisfile == null) {
                returnCode = openFile(mode);
                // Only codes between -10 and 10 (0, -8, 5, -5) count as a successful open to
                // register.
                if (returnCode > -10 && returnCode < 10) {
                    // only register it if it was successfully opened
                    fileregistry.put(filename,
                            new FileCountTracker(Xraf));
                }

            } else {
                // otherwise increase the count and reuse the
                // shared file.
                thisfile.incCount();

                try {
                    Xraf = (XRandomAccessFile) thisfile.getXRandomAccessFile();
                } catch (Exception e) {
                }
                returnCode = 0;

                this.open = true;
            }
            return returnCode;
        } else {
            return openFile(mode);
        }
    }

    private final int openFile(int mode) {
        filePosition = 0L;
        nextFilePosition = 0L;
        optionalMissing = false;
        boolean newFile = false;

        if ((mode & 2) != 0) {
            writable = true;
        } else {
            writable = false;
        }
        if ((mode & 1) != 0) {
            readable = true;
        } else {
            readable = false;
        }

        // "r" for input only, "rw" whenever output is requested.
        String stringMode = "r";
        if (writable) {
            stringMode = stringMode + "w";
        }

        try {

            // first open it for read
            // note that if the file is opened for output only
            // we're going to overwrite it
            // which we'll do later
            nfsUrl = "nfs:" + filename;
            // Opening read-only first tests whether the file exists. A failure goes to the catch,
            // which handles OPTIONAL, extend and output-only modes.
            Xraf = new XRandomAccessFile(nfsUrl, "r");

            // we successfully opened for read
            // if only readable, we're done
            if (readable && !writable) {
                open = true;
                return 0;
            }

            // close the file
            // since we need to open it up
            // again for write or read/write
            try {
                Xraf.close();
            } catch (Exception ex) {
            }

            // output only, without mode bit 4:
            // delete the file and create it empty
            if (writable && (mode & 4) == 0 && !readable) {
                try {
                    // Delete the object
                    XFile oldFile = new XFile(nfsUrl);
                    oldFile.delete();
                    // and now create an empty file.
                    XFileOutputStream fout = new XFileOutputStream(nfsUrl);
                    fout.close();
                    newFile = true;
                } catch (Exception ex) {
                }

            }

            // reopen the file in the requested mode
            try {
                Xraf = new XRandomAccessFile(nfsUrl, stringMode);
            } catch (Exception ex) {
                return (newFile) ? 30 : -30;
            }
            open = true;
            return (newFile) ? -8 : 0;
        } // while opening for read, if we hit an exception
        catch (Exception ex) {
            // file was not readable
            newFile = true;
            // OPTIONAL files that didn't exist return 5,
            // and the file is marked open.
            if ((mode & 8) != 0) {
                // a read-only OPTIONAL file is not created;
                // otherwise try to create the file.
                if (!writable && (mode & 0x400) == 0) {
                    optionalMissing = true;
                } else {
                    try {
                        if ((mode & 0x400) != 0) {
                            Xraf = new XRandomAccessFile(nfsUrl, "rw");
                        } else {
                            Xraf = new XRandomAccessFile(nfsUrl, stringMode);
                        }
                        open = true;
                    } catch (Exception ex2) {

                        return (newFile) ? 30 : -30;
                    }
                }
                open = true;
                return (newFile) ? 5 : -5;
            }

            // with mode bit 4 a missing file is an error
            if ((mode & 4) != 0) {
                return (newFile) ? 35 : -35;
            }

            // output only: create the file
            if (writable && !readable) {
                try {
                    Xraf = new XRandomAccessFile(nfsUrl, stringMode);
                    open = true;
                    return (newFile) ? -8 : 0;
                } catch (Exception ex2) {
                }
            }
            // the file could not be opened
            return (newFile) ? 35 : -35;

        }
    }

    // a hashtable tracking shared open files by name
    private static Hashtable<String, FileCountTracker> fileregistry = new Hashtable<>();

    public final synchronized int close(int mode) {
        // for a shared file, only close it
        // when the last user closes it
        if ((mode & 0x800) != 0) {
            // decCount returning false means other users still hold the file: it stays open and
            // only this object lets go. Otherwise the entry is dropped and the handle closed below.
            FileCountTracker thisfile = fileregistry.get(filename);
            if (thisfile != null) {
                // still in use by others
                if (!thisfile.decCount()) {
                    Xraf = null;
                } else {
                    fileregistry.remove(filename);
                }
                // fall through.
            }
        }
        return innerClose(mode);
    }

    /**
     * Returns -90 when no file is open or the pointer cannot be read.
     */
    public final synchronized long getFilePointer() {
        try {
            return Xraf.getFilePointer();
        } catch (Exception ex) {
        }

        return -90;
    }

    /**
     * Returns -23 when the seek fails, including when no file is open.
     */
    public final synchronized int seek(long position) {
        try {
            Xraf.seek(position);
            nextFilePosition = position;
            bufferedReadChar = -1;
            return 0;
        } catch (Exception ex) {
        }

        return -23;
    }

    public final synchronized long length() {
        try {
            return Xraf.length();
        } catch (Exception ex) {
        }
        return -90;
    }

    /**
     * Seeks back to the start of the last record read, so it can be read again.
     */
    public final synchronized int backup() {
        return seek(filePosition);
    }

    public final boolean isStream() {
        return false;
    }

    public final boolean isReadable() {
        return readable;
    }

    public final boolean isWritable() {
        return writable;
    }

    public final boolean isSeekable() {
        return true;
    }

    public final synchronized boolean isOpen() {
        return open;
    }

    public final int readLock(long offset, int length) {
        return (locker.readLock(offset, length));
    }

    public final boolean readUnlock(long offset, int length) {
        locker.readUnlock(offset, length);
        return true;
    }

    public final boolean readUnlock(int handle) {
        locker.readUnlock(handle);
        return true;
    }

    public final int writeLock(long offset, int length) {
        return (locker.writeLock(offset, length));
    }

    public final boolean writeUnlock(long offset, int length) {
        locker.writeUnlock(offset, length);
        return true;
    }

    public final boolean writeUnlock(int handle) {
        locker.writeUnlock(handle);
        return true;
    }

    /**
     * For a shared open, this object may be held by other nfs instances too.
     */
    public final Object getObject() {
        return Xraf;
    }

    public void setBlockSize(int size) {
    }

    public void flush() {
    }
}
