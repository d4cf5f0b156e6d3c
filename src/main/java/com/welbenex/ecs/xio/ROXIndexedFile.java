package com.welbenex.ecs.xio;

import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.idxFile;
import com.welbenex.ecs.util.HexUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

import org.rocksdb.Options;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;

/**
 * Read-only indexed file backed by a RocksDB key index over a data file.
 */
public class ROXIndexedFile extends idxFile {

    /**
     * Error code to return for the next priorError test.
     */
    private int priorErrorCode = 0;

    /**
     * A Variable holding the filename value. ASSIGN TO filename-variable.
     */
    public Variable filenameVariable = null;

    /**
     * true if the OPTIONAL clause is present.
     */
    public boolean optional = false;

    /**
     * The FILE STATUS Variable (or null if none).
     */
    public Variable fileStatus = null;

    /**
     * The minimum BLOCK CONTAINS value.
     */
    public int blockFrom = 0;

    /**
     * The maximum BLOCK CONTAINS value.
     */
    public int blockTo = 0;

    /**
     * true if the record contains clause is specified as a range.
     */
    public boolean isRecords = false;

    /**
     * The minimum record size.
     */
    public int recordFrom = 0;

    /**
     * The maximum record size.
     */
    public int recordTo = 0;

    /**
     * The depending on clause variable (or null if none).
     */
    public Variable dependingOn = null;

    /**
     * The number of keys defined.
     */
    public int numberOfKeys = 0;

    /**
     * An array of key objects. The first one is the primary key.
     */
    public Variable keyArray[] = new Variable[256];

    /**
     * The upper bits of the last READ or START mode.
     */
    private int readMode;

    /**
     * The offset of the key in the record.
     */
    private int keyOffset;

    /**
     * Key length.
     */
    private int keyLength;

    /**
     * The record length.
     */
    private int recLength = 0;

    /**
     * Set to true if a fixed format record.
     */
    private boolean fixedFormat;

    /**
     * The RocksDB-based database containing file indexes.
     */
    private RocksDB rocksDBStore;

    /**
     * The index store file name.
     */
    private String indexStoreFileName;

    /**
     * The next record descriptor word calculated from the last read(). Used in
     * the next readNext().
     */
    private short nextRdw;

    /**
     * A file handle.
     */
    private int fileHandle;

    /**
     * The session id.
     */
    private int sessionId;

    private RandomAccessFile raf;
    private byte[] recBuf;
    private byte[] readNextBuf;
    private int readNextBufPos;

    private int readCnt = 0;

    public enum ACCESSMODE {

        UNKNOWN, SEQUENTIAL, RANDOM, DYNAMIC
    };

    public ACCESSMODE accessMode = ACCESSMODE.UNKNOWN;

    //--------------------------------------------------------------------------
    // Constructors

    /**
     * No-arg constructor.
     */
    public ROXIndexedFile() {
        super();
        setFileHandle(0);
        setReadMode(0);
        // Loads the native RocksDB library before any store is opened.
        RocksDB.loadLibrary();
    }

    //--------------------------------------------------------------------------
    /**
     * Provide details in executable form for a file declaration.
     *
     * @param optional Is the SELECT clause marked OPTIONAL
     * @param filenameVariable The Variable holding the filename value
     * @param reserve Not used by this file type
     * @param fileStatus The FILE STATUS Variable, or null if none
     * @param accessMode The access mode clause value (1=SEQUENTIAL,
     * 2=RANDOM, 4=DYNAMIC)
     * @param recordKey The ACTUAL KEY for this file
     * @param blockFrom 0 or the block size minimum
     * @param blockTo 0 or the block size maximum
     * @param isRecords false = CONTAINS, true = IS VARYING CLAUSE
     * @param recordFrom 0 or the PIC 9 describing the size minimum
     * @param recordTo 0 or the PIC 9 describing the size maximum
     * @param dependingOn Variable holding RECORD IS VARYING DEPENDING ON size
     * or null if not present
     * @param newModes Not used by this file type
     *
     * @return The file object.
     */
    @Override
    public synchronized idxFile declare(boolean optional, Variable filenameVariable, int reserve, Variable fileStatus, int accessMode,
            Variable recordKey, int blockFrom, int blockTo, boolean isRecords,
            int recordFrom, int recordTo, Variable dependingOn, int newModes) {
        // newModes is dropped, and every declare overload ends in the String form.
        return this.declare(optional, filenameVariable, reserve, fileStatus, accessMode,
                recordKey, blockFrom, blockTo, isRecords,
                recordFrom, recordTo, dependingOn);

    }

    /**
     * Provide details in executable form for a file declaration.
     *
     * @param optional Is the SELECT clause marked OPTIONAL
     * @param filenameVariable The Variable holding the filename value
     * @param reserve Not used by this file type
     * @param fileStatus The FILE STATUS Variable, or null if none
     * @param accessMode The access mode clause value (1=SEQUENTIAL,
     * 2=RANDOM, 4=DYNAMIC)
     * @param recordKey The ACTUAL KEY for this file
     * @param blockFrom 0 or the block size minimum
     * @param blockTo 0 or the block size maximum
     * @param isRecords false = CONTAINS, true = IS VARYING CLAUSE
     * @param recordFrom 0 or the PIC 9 describing the size minimum
     * @param recordTo 0 or the PIC 9 describing the size maximum
     * @param dependingOn Variable holding RECORD IS VARYING DEPENDING ON size
     * or null if not present
     *
     * @return The file object.
     */
    @Override
    public synchronized idxFile declare(boolean optional, Variable filenameVariable, int reserve, Variable fileStatus, int accessMode,
            Variable recordKey, int blockFrom, int blockTo, boolean isRecords,
            int recordFrom, int recordTo, Variable dependingOn) {
        this.filenameVariable = filenameVariable;
        // The filename Variable's contents at declare time become the ASSIGN TO name.
        String assignTo = filenameVariable.toString();
        return this.declare(optional, assignTo, reserve, fileStatus, accessMode,
                recordKey, blockFrom, blockTo, isRecords,
                recordFrom, recordTo, dependingOn);
    }

    /**
     * Provide details in executable form for a file declaration.
     *
     * @param optional Is the SELECT clause marked OPTIONAL
     * @param assignTo The ASSIGN TO value of the file
     * @param reserve Not used by this file type
     * @param fileStatus The FILE STATUS Variable, or null if none
     * @param accessMode The access mode clause value (1=SEQUENTIAL,
     * 2=RANDOM, 4=DYNAMIC)
     * @param recordKey The ACTUAL KEY for this file
     * @param blockFrom 0 or the block size minimum
     * @param blockTo 0 or the block size maximum
     * @param isRecords false = CONTAINS, true = IS VARYING CLAUSE
     * @param recordFrom 0 or the PIC 9 describing the size minimum
     * @param recordTo 0 or the PIC 9 describing the size maximum
     * @param dependingOn Variable holding RECORD IS VARYING DEPENDING ON size
     * or null if not present
     * @param newModes Not used by this file type
     *
     * @return The file object.
     */
    @Override
    public synchronized idxFile declare(boolean optional, String assignTo, int reserve, Variable fileStatus, int accessMode,
            Variable recordKey, int blockFrom, int blockTo, boolean isRecords,
            int recordFrom, int recordTo, Variable dependingOn, int newModes) {
        return this.declare(optional, assignTo, reserve, fileStatus, accessMode, recordKey,
                blockFrom, blockTo, isRecords, recordFrom, recordTo, dependingOn);

    }

    /**
     * Provide details in executable form for a file declaration.
     *
     * @param optional Is the SELECT clause marked OPTIONAL
     * @param assignTo The ASSIGN TO value of the file
     * @param reserve Not used by this file type
     * @param fileStatus The FILE STATUS Variable, or null if none
     * @param accessMode The access mode clause value (1=SEQUENTIAL,
     * 2=RANDOM, 4=DYNAMIC)
     * @param recordKey The ACTUAL KEY for this file
     * @param blockFrom 0 or the block size minimum
     * @param blockTo 0 or the block size maximum
     * @param isRecords false = CONTAINS, true = IS VARYING CLAUSE
     * @param recordFrom 0 or the PIC 9 describing the size minimum
     * @param recordTo 0 or the PIC 9 describing the size maximum
     * @param dependingOn Variable holding RECORD IS VARYING DEPENDING ON size
     * or null if not present
     *
     * @return The file object.
     */
    @Override
    public synchronized idxFile declare(boolean optional, String assignTo, int reserve, Variable fileStatus, int accessMode,
            Variable recordKey, int blockFrom, int blockTo, boolean isRecords,
            int recordFrom, int recordTo, Variable dependingOn) {
        final String func = ".declare()";

        this.optional = optional;
        if ((assignTo != null) && (this.assignTo == null)) {
            // only set this if set has NOT already been called.
            this.assignTo = aliasFilename(assignTo, true);
        }
        this.fileStatus = fileStatus;
        // Any value other than 1, 2 or 4 leaves the access mode UNKNOWN.
        if (accessMode == 1) {
            this.accessMode = ACCESSMODE.SEQUENTIAL;
        } else if (accessMode == 2) {
            this.accessMode = ACCESSMODE.RANDOM;
        } else if (accessMode == 4) {
            this.accessMode = ACCESSMODE.DYNAMIC;
        } else {
            this.accessMode = ACCESSMODE.UNKNOWN;
        }
        this.blockFrom = blockFrom;
        this.blockTo = blockTo;
        this.isRecords = isRecords;
        this.recordFrom = recordFrom;
        this.recordTo = recordTo;
        this.dependingOn = dependingOn;

        setKeyOffset(0);
        // keyOffset is always 0, so the key is taken from the start of each record. Its length
        // comes from the ACTUAL KEY Variable.
        setKeyLength(recordKey.getLength());
        // room for the record plus the next record's 4-byte header
        recBuf = new byte[recordTo + 4];

        return this;
    }

    @Override
    public synchronized idxFile endDeclare() {
        // does nothing.
        return this;
    }

    /**
     * Open a file for processing.
     *
     * @param mode The open mode.
     *
     * @return True if the open is OK, false if unable to open the file.
     *
     * @throws RuntimeException
     */
    @Override
    public synchronized boolean open(int mode)
            throws RuntimeException {
        final String func = ".open()";

        // chop off any ROX. simple mapping from the file name provided
        String dsn = assignTo.replaceFirst("^ROX:", "").replaceFirst("^ROX:", "").replaceFirst("^ROX:", "");
        // A bare name with no separator is resolved against the working directory, so the index
        // store path always has a parent directory.
        if (!(dsn.contains("/") || dsn.contains("\\"))) {
            String workDir = System.getProperty("user.dir", "");
            dsn = workDir + File.separatorChar + dsn;
        }
        int keyOffset = getKeyOffset();
        int keyLength = getKeyLength();

        try {
            // The index is opened or built before the data file. This also sets fixed format,
            // which every later read and start depends on. A store that can't be opened or built
            // sets FILE STATUS 98.
            this.setIOStatus(0);
            this.createIndexObjects(dsn, keyOffset, keyLength);
        } catch (FileNotFoundException e1) {
            // data file is missing: FILE STATUS 35
            this.setIOStatus(-35);
            LogSetup.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
            return false;
        }
        if (!this.isOK()) {
            return false;
        }
        try {
            raf = new RandomAccessFile(dsn, "r");
        } catch (IOException e) {
            // data file can't be opened: FILE STATUS 35
            this.setIOStatus(-35);
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            return false;
        }
        this.setIOStatus(0);

        return true;
    }

    /**
     * Do a keyed read.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param nullMap The null map.
     * @param intoVar The area for the data.
     * @param keyIs The key.
     * @param mode The process mode, determined by program analysis.
     * @param timeout The timeout value.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean read(String format, Variable nullKeyMap, Variable nullMap, Variable intoVar, Variable keyIs, int mode, Numeric timeout) {
        return this.read(intoVar, keyIs, mode, timeout);
    }

    /**
     * Do a keyed read.
     *
     * @param intoVar The area for the data.
     * @param keyIs The key.
     * @param mode The process mode, determined by program analysis.
     * @param timeout The timeout value.
     *
     * @return True on abnormal condition.
     */
    @Override
    public boolean read(Variable intoVar, Variable keyIs, int mode, Numeric timeout) {
        final String func = ".read()";

        // The bits above the low byte are kept as readMode, and only the low byte is the operation
        // code.
        this.setReadMode(mode >> 8);
        mode = mode & 0xff;
        byte[] fileposBytes = null;

        // every mode does an exact key lookup
        try {
            fileposBytes = rocksDBStore.get(keyIs.getBytes());
        } catch (RocksDBException e1) {
            LogSetup.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
        }
        if (fileposBytes == null) {
            // Status 23: no index entry for this key.
            setIOStatus(-23);
            return true;
        }

        // fileposBytes is written by createIndexObjects(), so the offsets are
        // as follows:
        //   0-1 -   rdw, big endian
        //   2-9 -   file position value, big endian

        // if we're dealing with a fixed length record, then the rdw does not include the header
        long filepos = isFixedFormat() ? bytesToLong(fileposBytes, 2) : bytesToLong(fileposBytes, 2) + 4L;

        // get the record descriptor word for the current record.
        // if variable format it counts this record's 4-byte header, so reading that many bytes from
        // the data start also reads the 4-byte header of the next record
        short rdw = getShort(fileposBytes, 0);
        // The length is checked before reading so raf.read never writes past recBuf.
        if (!fitsRecordBuffer(rdw)) {
            setIOStatus(-98);
            return true;
        }

        this.readNextBufPos = -1;

        try {
            raf.seek(filepos);
        } catch (IOException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            setIOStatus(-90);
            return true;
        }

        int readCnt = 0;
        try {
            readCnt = raf.read(recBuf, 0, rdw);
        } catch (IOException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            setIOStatus(-98);
            return true;
        }
        // Nothing read at this offset is also reported as record not found, 23.
        if (readCnt <= 0) {
            setIOStatus(-23);
            return true;
        }

        if (isFixedFormat()) {
            // In fixed format the next record has the same length as this one.
            setNextRdw(rdw); // length of record
            intoVar.fromByteArray(recBuf, 0, rdw);
        } else {
            setNextRdw((short) (getShort(recBuf, rdw - 4) - 4)); // data length of the next record
            intoVar.fromByteArray(recBuf, 0, rdw - 4);
        }

        setIOStatus(0);
        return false;
    }

    /**
     * Do a keyed read.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param nullMap The null map.
     * @param intoVar The area for the data.
     * @param keyIs The key.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean read(String format, Variable nullKeyMap, Variable nullMap, Variable intoVar, Variable keyIs) {
        return this.read(intoVar, keyIs);
    }

    /**
     * Do a keyed read.
     *
     * @param intoVar The area for the data.
     * @param keyIs The key.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean read(Variable intoVar, Variable keyIs) {
        return this.read(intoVar, keyIs, 0, null);
    }

    /**
     * Do a non-keyed read.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param nullMap The null map.
     * @param intoVar The area for the data.
     * @param mode The process mode, determined by program analysis.
     * @param timeout The timeout value.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean read(String format, Variable nullKeyMap, Variable nullMap, Variable intoVar, int mode, Numeric timeout) {
        return this.read(intoVar, mode, timeout);
    }

    /**
     * Do a non-keyed read.
     *
     * @param intoVar The area for the data.
     * @param mode The process mode, determined by program analysis.
     * @param timeout The timeout value.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean read(Variable intoVar, int mode, Numeric timeout) {
        // A non-keyed read looks up whatever the primary key Variable holds at the time of the
        // call.
        Variable key = this.keyArray[0]; // use record primary.
        return this.read(intoVar, key, mode, timeout);
    }

    /**
     * Do a non-keyed read.
     *
     * @param intoVar The area for the data.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean read(Variable intoVar) {
        return this.read(intoVar, 0, null);
    }

    /**
     * Do a read NEXT RECORD. Reads {@link #getNextRdw()} bytes from the
     * current file position.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param nullMap The null map.
     * @param intoVar The area for the data.
     * @param mode The process mode, determined by program analysis.
     * @param timeout The timeout value.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean readNext(String format, Variable nullKeyMap, Variable nullMap, Variable intoVar, int mode, Numeric timeout) {
        return this.readNext(intoVar, mode, timeout);
    }

    /**
     * Do a read NEXT RECORD. Reads {@link #getNextRdw()} bytes from the
     * current file position.
     *
     * @param intoVar The area for the data.
     * @param mode The process mode, determined by program analysis.
     * @param timeout The timeout value.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean readNext(Variable intoVar, int mode, Numeric timeout) {
        final String func = ".readNext()";

        // instead of seeking to the proper position, read it right to the end of the prior record.
        int readCnt = 0;
        try {
            // There is no seek here. The file pointer left by start() or by the previous read
            // decides which record comes next. Once the pointer reaches the end of the data file,
            // readCnt stays 0 and the call reports status 10.
            if (raf.getFilePointer() < raf.length()) {
                if (isFixedFormat()) {
                    short rdw = getNextRdw();
                    if (!fitsRecordBuffer(rdw)) {
                        setIOStatus(-98);
                        return true;
                    }
                    readCnt = raf.read(recBuf, 0, rdw);
                    intoVar.fromByteArray(recBuf, 0, rdw);
                } else {
                    short rdw = (short) (getNextRdw() + 4);
                    if (!fitsRecordBuffer(rdw)) {
                        setIOStatus(-98);
                        return true;
                    }
                    readCnt = raf.read(recBuf, 0, rdw);
                    // The last 4 bytes read belong to the following record. Its first two give
                    // that record's full length, and 4 less is the data length used by the next
                    // call.
                    setNextRdw((short) (getShort(recBuf, rdw - 4) - 4)); // data length of the next record
                    intoVar.fromByteArray(recBuf, 0, rdw - 4);
                }
            }
        } catch (IOException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            setIOStatus(-98);
            return true;
        }
        if (readCnt <= 0) {
            setIOStatus(-10);
            return true;
        }

        setIOStatus(0);
        return false;
    }

    /**
     * Do a read NEXT RECORD.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param nullMap The null map.
     * @param intoVar The area for the data.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean readNext(String format, Variable nullKeyMap, Variable nullMap, Variable intoVar) {
        return this.readNext(intoVar);
    }

    /**
     * Do a read NEXT RECORD.
     *
     * @param intoVar The area for the data.
     *
     * @return True on abnormal condition.
     */
    @Override
    public synchronized boolean readNext(Variable intoVar) {
        return this.readNext(intoVar, 0, null);
    }

    /**
     * Start a file operation.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param mode The start mode.
     * @param keyOffset A pointer to the key Variable and no-arg compare is not
     * allowed.
     * @param replacementData The string to use for the lookup, length to use
     * and offset to use from the keyOffset-based record Variable. The
     * replacementData offset becomes the keyStartOffset, and the other fields
     * replace their counterparts.
     *
     * @return errFound (out-of-order).
     */
    @Override
    public synchronized boolean start(String format, Variable nullKeyMap, int mode, int keyOffset, byte[] replacementData) {
        return this.start(mode, keyOffset, replacementData);
    }

    /**
     * Start a file operation.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param mode The start mode.
     * @param keyOffset A pointer to the key Variable and a compare of keyLength
     * x bytes is to be performed. 0 means no compare.
     *
     * @return errFound (out-of-order).
     */
    @Override
    public synchronized boolean start(String format, Variable nullKeyMap, int mode, int keyOffset) {
        return this.start(mode, keyOffset);
    }

    /**
     * Start a file operation.
     *
     * @param format The name of a CDA format value.
     * @param nullKeyMap The null map (.text()).
     * @param mode The start mode.
     * @param currentKey The key to start from.
     *
     * @return errFound (out-of-order).
     */
    @Override
    public synchronized boolean start(String format, Variable nullKeyMap, int mode, Variable currentKey) {
        return this.start(mode, currentKey);
    }

    /**
     * Start a file operation.
     *
     * @param mode The start mode.
     * @param currentKey The key to start from.
     *
     * @return errFound (out-of-order).
     */
    @Override
    public synchronized boolean start(int mode, Variable currentKey) {
        // The bits above the low byte are kept as readMode, and only the low byte, read as a signed
        // byte (0xFF is -1), selects the positioning rule below.
        this.setReadMode(mode >> 8);
        mode = (byte) mode;
        byte[] fileposBytes = null;

        switch (mode) {
            case -2:
            case -1:
                // last key at or before the given key
                RocksIterator itr = rocksDBStore.newIterator();
                // RocksDB orders keys by unsigned byte comparison. seekForPrev lands on the
                // largest key not greater than the given bytes; when there is none, the iterator
                // is invalid and the start reports 23.
                itr.seekForPrev(currentKey.getBytes());
                if (itr.isValid()) {
                    fileposBytes = itr.value();
                }
                break;

            case 0:
                // exact key
                try {
                    fileposBytes = rocksDBStore.get(currentKey.getBytes());
                } catch (RocksDBException e1) {
                    LogSetup.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
                }
                break;

            case 1:
            case 2:
                // first key at or after the given key
                itr = rocksDBStore.newIterator();
                // seek lands on the smallest key not less than the given bytes. Past the last key
                // the iterator is invalid, and the start reports 23.
                itr.seek(currentKey.getBytes());
                if (itr.isValid()) {
                    fileposBytes = itr.value();
                }
                break;

            default:
                break;
        }
        if (fileposBytes == null) {
            this.setIOStatus(-23);
            return true;
        }

        // if we're dealing with a fixed length record, then the rdw does not include the header
        long filepos = isFixedFormat() ? bytesToLong(fileposBytes, 2) : bytesToLong(fileposBytes, 2) + 4L;

        // get the record descriptor word for the current record
        if (isFixedFormat()) {
            // Fixed-format stores hold the record length itself, so readNext reads exactly that
            // many bytes.
            setNextRdw(getShort(fileposBytes, 0));
        } else {
            // In variable format the stored word counts the 4-byte header, so the data length is 4
            // less. A stored 84 leaves 80, and readNext then reads 84 bytes from the data start:
            // the 80 data bytes plus the following record's header.
            setNextRdw((short) (getShort(fileposBytes, 0) - 4));
        }

        this.readNextBufPos = -1;

        try {
            // START only positions the data file and moves no record. The next readNext relies on
            // both this file pointer and the nextRdw set above.
            raf.seek(filepos);
        } catch (IOException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            this.setIOStatus(-90);
            return true;
        }

        this.setIOStatus(0);
        return false;
    }

    /**
     * Close a file. Hand-off to the one-argument method with 0 for the mode.
     *
     * @return true in a normal return.
     */
    @Override
    public synchronized boolean close() {
        return this.close(0);
    }

    /**
     * Close a file. Closes the index store and the data file.
     *
     * @param mode the close mode.
     *
     * @return true in a normal return.
     */
    @Override
    public synchronized boolean close(int mode) {
        // The index store is closed before the data file. If closing the data file fails, the call
        // returns false with status 98 while the store is already closed. After a failed open
        // either may be missing.
        if (rocksDBStore != null) {
            rocksDBStore.close();
        }
        try {
            if (raf != null) {
                raf.close();
            }
        } catch (IOException e) {
            LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            this.setIOStatus(-98);
            return false;
        }
        this.setIOStatus(0);
        return true;
    }

    /**
     * Provide the error code from the last operation.
     *
     * @return The error code from the last operation.
     */
    @Override
    public synchronized int priorError() {
        return this.getPriorError();
    }

    /**
     * Provide the error code from the last operation.
     *
     * @return The negation of priorErrorCode if positive, otherwise
     * priorErrorCode.
     */
    @Override
    public final int getPriorError() {
        return (this.priorErrorCode > 0 ? -this.priorErrorCode : this.priorErrorCode);
    }

    /**
     * Set the error code for the last operation.
     *
     * @param priorError The error code for the last operation.
     */
    @Override
    public final void setPriorError(int priorError) {
        this.priorErrorCode = priorError;
    }

    /**
     * Establish a new IO status (FILE STATUS) value.
     *
     * Sets both priorError and fileStatus Variable.
     *
     * @param status The new status value.
     *
     * @return The stored status as a non-negative number. 9 is special,
     * converting to a 0 -- a success.
     *
     */
    @Override
    public final int setIOStatus(int status) {
        final char smallChar[] = {'0', '0'};

        // fixup the incoming status into a positive number
        if (status < 0) {
            // Callers pass statuses negated, -23 for 23. Zero or any positive value means success
            // and stores 0.
            status = -status;
        } else {
            status = 0;
        }
        if (status == 9) {
            status = 0;
        }
        // priorErrorCode holds the positive form, and getPriorError negates it, so 23 is reported
        // as -23.
        this.setPriorError(status);

        if (this.fileStatus != null) {
            if (status == 0) {
                this.fileStatus.moveZeroes();
            } else if (status < 10) {
                // A single digit becomes two characters with a leading zero, so 5 is moved as
                // "05".
                smallChar[1] = (char) ('0' + status);
                this.fileStatus.move(smallChar);
            } else {
                this.fileStatus.move(status);
            }
        }
        return status;
    }

    /**
     * Set IO status using a string value.
     *
     * @param statusText The string with the status.
     *
     * @return The error number set.
     */
    @Override
    public final int setIOStatus(String statusText) {
        int status = 0;
        try {
            // Integer.decode also accepts "0x" hex and a leading-zero octal form, so "010" yields
            // 8, not 10. The result is negated for the int overload, so "23" stores 23.
            status = Integer.decode(statusText);
        } catch (final Exception e) {
            // unparsable status is treated as 0
        }
        return this.setIOStatus(-status);
    }

    /**
     * Provide the OK status of an operation's result.
     *
     * @return true if the operation was successful, false otherwise.
     */
    @Override
    public synchronized boolean isOK() {
        int priorErrorCode = getPriorError();
        // getPriorError is never positive, so this is true exactly for statuses 00 to 09.
        return (priorErrorCode > -10) && (priorErrorCode < 10);
    }

    /**
     * @return the fileHandle
     */
    public int getFileHandle() {
        return fileHandle;
    }

    /**
     * @param fileHandle the fileHandle to set
     */
    public void setFileHandle(int fileHandle) {
        this.fileHandle = fileHandle;
    }

    /**
     * @return the readMode
     */
    public int getReadMode() {
        return readMode;
    }

    /**
     * @param readMode the readMode to set
     */
    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    /**
     * Open the index store for a data file, or build it if it doesn't exist.
     * The store is "*_rocksDBStoreFixed" for fixed length records when that
     * exists, otherwise "*_rocksDBStore" for variable length records. Each
     * entry maps a record key to the record descriptor word and the file
     * position of the record, so that readNext can continue from it.
     *
     * @param inputFile The file to read if no index file has already been
     * created.
     * @param keyOffset The offset of the key in the record.
     * @param keyLength The key length.
     */
    private void createIndexObjects(String inputFile, int keyOffset, int keyLength) throws FileNotFoundException {
        // NOTE: building the index here only handles variable length records;
        // a fixed length store is only opened.
        File f = new File(inputFile);
        if (!f.exists() || f.isDirectory()) {
            throw new FileNotFoundException(inputFile + "not found or is a directory");
        } else {
            String baseFileName = f.getName();
            String basePathName = f.getParent();
            // The store sits beside the data file, so /data/cust.dat uses
            // /data/cust.dat_rocksDBStore. open() always passes a path with a directory, so
            // getParent() has a value.
            String indexFileName = basePathName + File.separatorChar + baseFileName + "_rocksDBStore";
            // A "Fixed" store takes precedence and switches every later offset and length
            // calculation to fixed format. Such a store is only opened here, never built.
            boolean fixedIndexFileExists = new File(indexFileName + "Fixed").exists();
            if (fixedIndexFileExists) {
                indexFileName += "Fixed";
                this.setFixedFormat(true);
            }

            this.setIndexStore(indexFileName);

            // An existing store is opened read-only and used as it is. Nothing compares it with
            // the data file's current contents.
            if (new File(indexFileName).exists()) {
                // open the existing rocksDBStore
                try {
                    Options options = new Options();
                    options.setCreateIfMissing(false);
                    rocksDBStore = RocksDB.openReadOnly(options, this.getIndexStoreFileName());
                } catch (RocksDBException e) {
                    LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
                    setIOStatus(-98);
                }
                return;
            }

            InputStream inputStream;
            short rdw;
            int bytesRead = 0;
            long fpos;

            // create the rocksDBStore
            try {
                Options options = new Options();
                options.setCreateIfMissing(true);
                // Building needs a writable store, and this handle stays open read-write until
                // close().
                rocksDBStore = RocksDB.open(options, this.getIndexStoreFileName());
                fpos = 0;
            } catch (RocksDBException e) {
                LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
                setIOStatus(-98);
                return;
            }

            try (
                    InputStream is = new BufferedInputStream(new FileInputStream(inputFile));) {

                inputStream = is;

                boolean hasBytesToRead = true;
                while (hasBytesToRead) {
                    byte[] rdwBytes = new byte[4];
                    // Each variable record starts with a 4-byte header whose first two bytes are
                    // its big-endian length, header included.
                    bytesRead = inputStream.read(rdwBytes);
                    // if we encounter an eof we will get bytesRead of -1
                    if (bytesRead <= 0) {
                        break;
                    }
                    rdw = getShort(rdwBytes, 0);

                    // A length of 4 or less means a record with no data, or a negative short from
                    // getShort. The scan stops there, and the index holds only the records before
                    // it.
                    if (rdw - 4 <= 0) {
                        System.err.println("rdw minus 4 <= 0. rdw: " + rdw);
                        break;
                    }
                    byte[] recBytes = new byte[rdw - 4];
                    bytesRead = inputStream.read(recBytes);
                    // if we should encounter an eof we will get bytesRead of -1
                    if (bytesRead <= 0) {
                        break;
                    }

                    // get the key bytes
                    byte[] keyBytes = Arrays.copyOfRange(recBytes, keyOffset, keyOffset + keyLength);

                    // value consists of: a byte[2] for rdw, a byte[8] for fpos 
                    byte[] fposBytes = new byte[10];
                    // Only the first two header bytes are kept. A RocksDB put replaces any
                    // existing entry for the key, so when keys repeat, the last such record in the
                    // file wins.
                    fposBytes[0] = rdwBytes[0];
                    fposBytes[1] = rdwBytes[1];
                    // Value layout: bytes 0-1 are the header's length word as read, and bytes 2-9
                    // are the header's file offset, big-endian. A record at 300 with length 84
                    // stores 00 54 00 00 00 00 00 00 01 2C.
                    longToBytes(fpos, fposBytes, 2);

                    // store the key and the fpos
                    rocksDBStore.put(keyBytes, fposBytes);

                    // The length word includes the 4-byte header, so adding it lands on the next
                    // header: 300 + 84 = 384.
                    fpos += rdw;
                }
            } catch (IOException | RocksDBException ex) {
                LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
                setIOStatus(-98);
            }
        }
    }

    /**
     * Create an index file.
     *
     * @param inputFile The file to read if no index file has already been
     * created.
     */
    private void createIndexObjects(String inputFile, int keyOffset, int keyLength, int recLength) throws FileNotFoundException {
        // NOTE: This is for fixed length records.
        RocksDB db;

        RocksDB.loadLibrary();
        File f = new File(inputFile);
        if (!f.exists() || f.isDirectory()) {
            throw new FileNotFoundException(inputFile + "not found or is a directory");
        } else {
            String baseFileName = f.getName();
            String basePathName = f.getParent();
            String indexFileName = basePathName + File.separatorChar + baseFileName + "_rocksDBStoreFixed";

            Options options = new Options().setCreateIfMissing(true);

            if (new File(indexFileName).exists()) {
                // open the existing rocksDBStore
                try {
                    db = RocksDB.open(options, indexFileName);
                } catch (RocksDBException e) {
                    LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
                }
                return;
            }

            InputStream inputStream;
            int bytesRead = 0;
            long fpos;

            // create the rocksDBStore
            try {
                db = RocksDB.open(options, indexFileName);
                fpos = 0;
            } catch (RocksDBException e) {
                LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
                return;
            }


            try (
                    BufferedInputStream is = new BufferedInputStream(new FileInputStream(inputFile));) {

                inputStream = is;

                // fixed length records have no header, so the record length
                // is stored as the rdw in the index value
                short rdw = (short) recLength;
                // Fixed records have no header, so recLength is stored as the length word. Each
                // record starts recLength bytes after the previous one: with 120, records start at
                // 0, 120 and 240.
                byte[] recBytes = new byte[rdw];
                byte[] rdwBytes = new byte[2];
                this.shortToByteArray(rdw, rdwBytes, 0);

                boolean hasBytesToRead = true;
                while (hasBytesToRead) {
                    bytesRead = inputStream.read(recBytes);
                    // if we encounter an eof we will get bytesRead of -1
                    if (bytesRead <= 0) {
                        break;
                    }

                    // get the key bytes
                    byte[] keyBytes = Arrays.copyOfRange(recBytes, keyOffset, keyOffset + keyLength);

                    // value consists of: a byte[2] for rdw, a byte[8] for fpos 
                    byte[] fposBytes = new byte[10];
                    fposBytes[0] = rdwBytes[0];
                    fposBytes[1] = rdwBytes[1];
                    longToBytes(fpos, fposBytes, 2);

                    // store the key and the fpos
                    db.put(keyBytes, fposBytes);

                    fpos += rdw;
                }
            } catch (IOException | RocksDBException ex) {
                LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Reads two bytes as a big-endian value. Masking each byte stops sign extension, so 0x01 0xF4
     * gives 500. The result is a signed short, so a length above 32767 comes back negative, which
     * fitsRecordBuffer then rejects.
     */
    private short getShort(byte[] arr, int off) {
        return (short) ((arr[off] << 8) & 0xff00 | (arr[off + 1] & 0xff));
    }

    /**
     * Every raf.read into recBuf is checked here first. Variable-format callers index recBuf at
     * len - 4, so a length under 4 would give a negative offset. A null recBuf (declare not yet
     * called) or a length beyond recordTo + 4 also fails, and callers then report status 98.
     */
    private boolean fitsRecordBuffer(int len) {
        int min = isFixedFormat() ? 0 : 4;
        return recBuf != null && len >= min && len <= recBuf.length;
    }

    /**
     * The same two-byte big-endian read as getShort, but left unsigned, so it ranges from 0 to
     * 65535.
     */
    private int getInt(byte[] arr, int off) {
        return (arr[off] << 8) & 0xff00 | (arr[off + 1] & 0xff);
    }

    private byte[] shortToBytes(short s) {
        return new byte[]{(byte) ((s & 0xff00) >> 8), (byte) (s & 0xff)};
    }

    /**
     * Same big-endian byte order as longToBytes.
     */
    private void longToByteArray(long value, byte[] array, int startFrom) {
        for (int i = 7; i >= 0; i--) {
            array[startFrom + 7 - i] = (byte) (value >> (i * 8));
        }
    }

    public byte[] longToByteArray(long value) {
        byte[] array = new byte[8];
        longToByteArray(value, array, 0);
        return array;
    }

    /**
     * Writes big-endian into offset to offset + 7, lowest byte last, and bytesToLong reverses it.
     * 300 becomes 00 00 00 00 00 00 01 2C.
     */
    public static void longToBytes(long l, byte[] array, int offset) {
        for (int i = 7; i >= 0; i--) {
            array[offset + i] = (byte) (l & 0xFF);
            l >>= 8;
        }
    }

    /**
     * Needs 8 bytes from offset. Masking with 0xFF keeps each byte unsigned before it is shifted
     * in.
     */
    public static long bytesToLong(byte[] bytes, int offset) {
        long result = 0;
        for (int i = offset; i < 8 + offset; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Big-endian, so 84 gives 00 54.
     */
    private void shortToByteArray(short value, byte[] array, int startFrom) {
        for (int i = 1; i >= 0; i--) {
            array[startFrom + 1 - i] = (byte) (value >> (i * 8));
        }
    }

    public byte[] shortToByteArray(short value) {
        byte[] array = new byte[2];
        shortToByteArray(value, array, 0);
        return array;
    }

    /**
     * A toString is invaluable in the debugger.
     *
     * @return A String representation of this file.
     */
    @Override
    public String toString() {
        try {
            String linesep = System.getProperty("line.separator");
            if (linesep == null) {
                linesep = "\n";
            }
            StringBuffer result = new StringBuffer();

            result.append("ROXIndexedFile instance").append(linesep);
            result.append("PROTOCOL IS ROX (KSDS)").append(linesep);
            result.append("ORGANIZATION IS INDEXED").append(linesep);

            if (filenameVariable != null) {
                result.append("FILE " + filenameVariable.getName() + "=\"" + filenameVariable.toString()).append(linesep);
            }
            if (assignTo != null) {
                result.append("ASSIGN TO " + assignTo).append(linesep);
            } else {
                result.append("[unknown file]").append(linesep);
            }
            if (fileStatus != null) {
                result.append("FILE STATUS IS " + fileStatus.toString()).append(linesep);
            }
            if (recBuf != null) {
                String recData = null;
                try {
                    // Decoded with the program's byte encoding; an unsupported encoding falls back
                    // to hex.
                    recData = new String(recBuf, Variable.getByteEncoding());
                } catch (UnsupportedEncodingException ux) {
                    recData = HexUtils.printHexBinary(recBuf);
                }
                result.append("RECORD DATA =" + recData).append(linesep);
            }

            return result.toString();
        } catch (final RuntimeException t) {
            // A runtime exception while formatting yields a fixed text, so a debugger display
            // still shows something.
            return "INDEXED FILE";
        }
    }

//---------------------------------------------------------------------------
// GETTERS AND SETTERS
//---------------------------------------------------------------------------    

    private String getUrlProperty() {
        String url = null;

        // Reads cburl from deploy.properties on the classpath. The result is null when the file or
        // the property is missing, or when loading fails.
        try ( InputStream input = ROXIndexedFile.class.getClassLoader().getResourceAsStream("deploy.properties")) {

            Properties prop = new Properties();
            if (input == null) {
                System.err.println("Unable to find deploy.properties on classpath");
            } else {
                // load the properties file from the class path
                prop.load(input);
                url = prop.getProperty("cburl");
            }
        } catch (IOException ex) {
            LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * @return the sessionId
     */
    private int getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId the sessionId to set
     */
    private void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return the indexStoreFileName
     */
    public String getIndexStoreFileName() {
        return indexStoreFileName;
    }

    /**
     * Set the index store filename. The index store filename is the name of the
     * RocksDB store.
     *
     * @param indexStoreFileName the indexStoreFileName to set
     */
    public void setIndexStore(String indexStoreFileName) {
        this.indexStoreFileName = indexStoreFileName;
    }

    /**
     * @return the nextRdw
     */
    public short getNextRdw() {
        return nextRdw;
    }

    /**
     * @param nextRdw the nextRdw to set
     */
    public void setNextRdw(short nextRdw) {
        this.nextRdw = nextRdw;
    }

    /**
     * @return the rocksDBStore
     */
    public RocksDB getrocksDBStore() {
        return rocksDBStore;
    }

    /**
     * @param rocksDBStore the rocksDBStore to set
     */
    public void setrocksDBStore(RocksDB rocksDBStore) {
        this.rocksDBStore = rocksDBStore;
    }

    /**
     * @return the keyOffset
     */
    public int getKeyOffset() {
        return keyOffset;
    }

    /**
     * @param keyOffset the keyOffset to set
     */
    public void setKeyOffset(int keyOffset) {
        this.keyOffset = keyOffset;
    }

    /**
     * @return the keyLength
     */
    public int getKeyLength() {
        return keyLength;
    }

    /**
     * @param keyLength the keyLength to set
     */
    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    /**
     * @return the fixedFormat
     */
    public boolean isFixedFormat() {
        return fixedFormat;
    }

    /**
     * @param fixedFormat the fixedFormat to set
     */
    public void setFixedFormat(boolean fixedFormat) {
        this.fixedFormat = fixedFormat;
    }

    /**
     * @return the recLength
     */
    public int getRecLength() {
        return recLength;
    }

    /**
     * @param recLength the recLength to set
     */
    public void setRecLength(int recLength) {
        this.recLength = recLength;
    }

}
