/*
 * Builds RocksDB key stores from a sequential record file so that records can be found by a key
 * field. main picks the variable-block path, where each record starts with a 4-byte descriptor
 * word, or the fixed-block path when a record length is given. Both paths save a DCB describing
 * the file, then read the file once and store each record's key bytes against a 10-byte value: two
 * length bytes followed by the record's 8-byte big-endian file position. createIndexData instead
 * stores each record's full data bytes under its key. The byte helpers at the end encode and
 * decode the big-endian shorts and longs used in those values.
 */
package com.welbenex.ecs.xio;

import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.isamsql.DCB;
import com.welbenex.ecs.isamsql.DCBFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.logging.Level;

import org.rocksdb.Options;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

public class ROXIndexUtils {

	/**
	 * Arguments are the input file, key offset and key length, plus an optional record length. A
	 * record length above zero selects the fixed-block build; zero or no fourth argument selects
	 * the variable-block build.
	 */
	public static void main(String[] args) {

		if(args.length < 3) {
			System.err.println("Invalid arguments received");
			printUsage();
			return;
		}

		System.out.println("Index creation initiated: " + LocalTime.now());
		String infile = args[0];
		int keyOffset = Integer.parseInt(args[1]);
		int keyLength = Integer.parseInt(args[2]);
		int recLength = 0;
		if(args.length > 3) {
			recLength = Integer.parseInt(args[3]);
		}

		try {
			if(recLength > 0) {
				createIndexObjects(infile, keyOffset, keyLength, recLength);
			} else {
				createIndexObjects(infile, keyOffset, keyLength);				
			}
		} catch (IOException e) {
			// An IOException is logged and main returns early, so the completion time is printed
			// only after a successful build.
			LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
			return;
		}

		System.out.println("Index creation complete : " + LocalTime.now());
	}

	/**
	 * Builds the variable-block index. The key offset is counted from the first data byte after
	 * the 4-byte descriptor word, not from the start of the file record.
	 */
	public static void createIndexObjects(String inputFile, int keyOffset, int keyLength) throws IOException {
		RocksDB.loadLibrary();
		File f = new File(inputFile);

		if (!(f.exists() && !f.isDirectory()))  {
			throw new FileNotFoundException(inputFile + "not found or is a directory"); 
		}

		String baseFileName = f.getName();
		// A bare file name has no parent, so the DCB and the store are both placed in the current
		// directory.
		String basePathName = f.getParent() != null ? f.getParent() : ".";

		DCB dcb = DCBFactory.getInstance(baseFileName, basePathName, true);
		String proto = "ROX";
		dcb.setRecordFormat(DCB.RecordFormat.VB);
		dcb.setOrganization(DCB.Organization.PS);
		try {
			dcb.setProtocol(proto);
		} catch (DCB.InvalidDCBException e1) {
			LogSetup.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
		}
		dcb.setKeyOffset(new Integer[] {keyOffset});
		dcb.setKeyLength(new Integer[] {keyLength});
		dcb.saveDCB();

		// Each index lives in a directory beside the input file, named after it, for example
		// data.vb_rocksDBStore.
		String indexFileName = basePathName + File.separatorChar + baseFileName + "_rocksDBStore";

		Options options = new Options();
		options.setCreateIfMissing(true);

		// When the store directory already exists, the file is not read again. The method only
		// opens the existing store and returns, so the old index is kept.
		if(new File(indexFileName).exists()) {
			try {
				@SuppressWarnings("unused")
				RocksDB rocksDBStore = RocksDB.open(options, indexFileName);
			} catch (RocksDBException e) {
				LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
			return;
		}

		RocksDB rocksDBStore;
		long fpos;
		try {
			rocksDBStore = RocksDB.open(options, indexFileName);
			fpos = 0;
		} catch (RocksDBException e) {
			throw new IOException(e.getMessage(), e);
		}

		try(BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(inputFile))) {
			int bytesRead = 0;
			short rdw = 0;
			byte[] recBytes = null;
			byte[] fposBytes = null;
			byte[] rdwBytes = null;
			byte[] keyBytes = null;

			boolean hasBytesToRead = true;
			while(hasBytesToRead) {
				// read the RDW
				rdwBytes = new byte[4];
				bytesRead = inputStream.read(rdwBytes);
				if(bytesRead <= 0) {
					break;
				}

				// The first two descriptor bytes form a big-endian length that includes the 4
				// descriptor bytes themselves. For example, 0x00 0x32 gives 50, so 46 data bytes
				// follow.
				rdw = getShort(rdwBytes, 0);
				if(rdw - 4 <= 0 ) {
					System.err.println("rdw minus 4 <= 0. rdw: " + rdw);
				}
				// read the data
				recBytes = new byte[rdw-4];
				bytesRead = inputStream.read(recBytes);
				if(bytesRead <= 0) {
					break;
				}

				// Arrays.copyOfRange pads with zero bytes when keyOffset plus keyLength runs past
				// the end of a short record. It throws when keyOffset is beyond the record.
				keyBytes = Arrays.copyOfRange(recBytes, keyOffset, keyOffset + keyLength);
				// value: 2 RDW length bytes followed by the 8 byte record position
				fposBytes = new byte[10];
				// The value repeats the raw descriptor length bytes, so a reader knows how many
				// bytes to fetch at the stored position.
				fposBytes[0] = rdwBytes[0];
				fposBytes[1] = rdwBytes[1];
				longToBytes(fpos, fposBytes, 2);
				// RocksDB put replaces any earlier value, so when two records share a key, only
				// the later record's position is kept.
				rocksDBStore.put(keyBytes, fposBytes);

				// fpos advances by the full descriptor length, so each stored position points at a
				// record's descriptor word. With lengths 50 and 30, the positions are 0, 50 and
				// 80.
				fpos += rdw;

			} // end while
		} catch (IOException | RocksDBException ex) {
			// The store is closed before the error is rethrown, so its native handle and lock are
			// released on failure.
			rocksDBStore.close();
			throw new IOException(ex.getMessage(), ex);
		}

		rocksDBStore.close();
	}

	/**
	 * Fixed Block
	 */
	public static void createIndexObjects(String inputFile, int keyOffset, int keyLength, int recLength) throws IOException {
		// Same flow as the variable-block build, but records have no descriptor word and all have
		// the given length.
		RocksDB.loadLibrary();
		File f = new File(inputFile);

		if (!(f.exists() && !f.isDirectory()))  {
			throw new FileNotFoundException(inputFile + "not found or is a directory");
		}

		String baseFileName = f.getName();
		String basePathName = f.getParent() != null ? f.getParent() : ".";

		DCB dcb = DCBFactory.getInstance(baseFileName, basePathName, true);
		String proto = "ROX";
		dcb.setRecordFormat(DCB.RecordFormat.FB);
		dcb.setOrganization(DCB.Organization.PS);
		try {
			dcb.setProtocol(proto);
		} catch (DCB.InvalidDCBException e1) {
			LogSetup.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
		}
		dcb.setKeyOffset(new Integer[] {keyOffset});
		dcb.setKeyLength(new Integer[] {keyLength});
		// The record length is saved in the DCB only on this path, together with the FB record
		// format.
		dcb.setLrecl(recLength);
		dcb.saveDCB();

		String indexFileName = basePathName + File.separatorChar + baseFileName + "_rocksDBStoreFixed";

		Options options = new Options();
		options.setCreateIfMissing(true);

		if(new File(indexFileName).exists()) {
			try {
				@SuppressWarnings("unused")
				RocksDB rocksDBStore = RocksDB.open(options, indexFileName);
			} catch (RocksDBException e) {
				LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
			return;
		}

		RocksDB rocksDBStore;
		long fpos;
		try {
			rocksDBStore = RocksDB.open(options, indexFileName);
			fpos = 0;
		} catch (RocksDBException e) {
			throw new IOException(e.getMessage(), e);
		}

		try(BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(inputFile))) {
			int bytesRead = 0;
			// The length is held as a short, so the two length bytes in each value carry its low
			// 16 bits. For example, 80 gives 0x00 0x50.
			short recLen = (short) recLength;
			// One buffer is reused for every record because all records share the same length.
			byte[] recBytes = new byte[recLen];
			byte[] fposBytes = null;
			byte[] rdwBytes = new byte[2];
			byte[] keyBytes = null;
			shortToByteArray(recLen, rdwBytes, 0);

			boolean hasBytesToRead = true;
			while(hasBytesToRead) {
				// read the data
				bytesRead = inputStream.read(recBytes);
				if(bytesRead <= 0) {
					break;
				}

				keyBytes = Arrays.copyOfRange(recBytes, keyOffset, keyOffset + keyLength);
				fposBytes = new byte[10];
				fposBytes[0] = rdwBytes[0];
				fposBytes[1] = rdwBytes[1];
				longToBytes(fpos, fposBytes, 2);
				rocksDBStore.put(keyBytes, fposBytes);

				// Positions step by the fixed length. With a length of 80, they are 0, 80, 160 and
				// so on.
				fpos += recLen;

			} // end while
		} catch (IOException | RocksDBException ex) {
			rocksDBStore.close();
			throw new IOException(ex.getMessage(), ex);
		}

		rocksDBStore.close();
	}	

	/**
	 * Splits variable-block records the same way as createIndexObjects, but stores each record's
	 * data bytes, without the descriptor word, as the value. No DCB is saved on this path.
	 */
	public static void createIndexData(String inputFile, int keyOffset, int keyLength) throws IOException {
		RocksDB.loadLibrary();

		File f = new File(inputFile);

		if (!(f.exists() && !f.isDirectory()))  {
			throw new FileNotFoundException(inputFile + "not found or is a directory");
		}

		String baseFileName = f.getName();
		String basePathName = f.getParent() != null ? f.getParent() : ".";

		// The store name differs from the index builds, so a data store and an index can exist for
		// the same file.
		String indexFileName = basePathName + File.separatorChar + baseFileName + "_levelDBDataStore";

		Options options = new Options();
		options.setCreateIfMissing(true);

		if(new File(indexFileName).exists()) {
			try {
				@SuppressWarnings("unused")
				RocksDB rocksDBStore = RocksDB.open(options, indexFileName);
			} catch (RocksDBException e) {
				LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
			return;
		}

		RocksDB rocksDBStore;
		try {
			rocksDBStore = RocksDB.open(options, indexFileName);
		} catch (RocksDBException e) {
			throw new IOException(e.getMessage(), e);
		}

		try(BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(inputFile))) {
			int bytesRead = 0;
			short rdw = 0;
			byte[] recBytes = null;
			byte[] rdwBytes = null;

			boolean hasBytesToRead = true;
			while(hasBytesToRead) {
				// read the RDW
				rdwBytes = new byte[4];
				bytesRead = inputStream.read(rdwBytes);
				if(bytesRead <= 0) {
					break;
				}

				rdw = getShort(rdwBytes, 0);
				if(rdw - 4 <= 0 ) {
					System.err.println("rdw minus 4 <= 0. rdw: " + rdw);
				}
				// read the data
				recBytes = new byte[rdw-4];
				bytesRead = inputStream.read(recBytes);
				if(bytesRead <= 0) {
					break;
				}
				byte[] key = Arrays.copyOfRange(recBytes, keyOffset, keyOffset + keyLength);
				// A repeated key overwrites the earlier record, so only the last record for each
				// key is kept.
				rocksDBStore.put(key, recBytes);
			} // end while
		} catch (IOException | RocksDBException ex) {
			rocksDBStore.close();
			throw new IOException(ex.getMessage(), ex);
		}

		rocksDBStore.close();
	}

	/**
	 * Usage text for both call forms. The fixed-length form differs only by the trailing record
	 * length.
	 */
	private static void printUsage() {
		System.err.println();
		System.err.println("******************************************************************************************************************");
		System.err.println("*****************************                 ROXIndexUtils usage                 ********************************");
		System.err.println("******************************************************************************************************************");
		System.err.println();
		System.err.println("******************************************************************************************************************");
		System.err.println("*****************************                 Variable length files               ********************************");
		System.err.println("******************************************************************************************************************");
		System.err.println();
		System.err.println("java -cp ecobol.jar[;|:]rocksdbjni.jar com.welbenex.ecs.xio.ROXIndexUtils inputfile, keyOffset, keyLength");
		System.err.println();
		System.err.println("inputfile is String representation of full path and file name");
		System.err.println("keyOffset is int");
		System.err.println("keyLength is int");
		System.err.println();
		System.err.println("******************************************************************************************************************");
		System.err.println("*****************************                 Fixed length files                  ********************************");
		System.err.println("******************************************************************************************************************");
		System.err.println();
		System.err.println("java -cp ecobol.jar[;|:]rocksdbjni.jar com.welbenex.ecs.xio.ROXIndexUtils inputfile, keyOffset, keyLength, recLength");
		System.err.println();
		System.err.println("inputfile is String representation of full path and file name");
		System.err.println("keyOffset is int");
		System.err.println("keyLength is int");
		System.err.println("recLength is int");
	}

	/**
	 * Reads two bytes as a big-endian value, masking each byte so that sign extension does not
	 * leak in. For example, 0x01 0x2C gives 300, and lengths above 32767 come back negative.
	 */
	private static short getShort(byte[] arr, int off) {
		return (short) (
				(arr[off] << 8) & 0xff00 |
				(arr[off + 1]) & 0xff);
	}

	/**
	 * Same two-byte big-endian read as getShort, but kept as an int, so results range from 0 to
	 * 65535.
	 */
	private static int getInt(byte[] arr, int off) {
		return 
				(arr[off] << 8) & 0xff00 |
				(arr[off + 1]) & 0xff;
	}

	/**
	 * Splits a short into its high byte and then its low byte.
	 */
	private static byte[] shortToBytes(short s) {
		return new byte[] {
			(byte) ((s & 0xff00) >> 8),
			(byte) ((s) & 0xff)		  
		};
	}

	/**
	 * Writes eight bytes from the most significant down, starting at startFrom. For example, 300
	 * ends with 0x01 0x2C.
	 */
	private static void longToByteArray(long value, byte[] array, int startFrom) {
		for (int i = 7; i >= 0; i --) {
			array[startFrom + 7 - i] = (byte) (value >> (8 * i));
		}
	}
	
	public static byte[] longToByteArray(long value) {
		byte[] array = new byte[8];
		longToByteArray(value, array, 0);
		return array;
	}

    /**
     * Fills the eight bytes from the last slot backward, taking the low byte each time. This gives
     * the same big-endian layout as longToByteArray and is the layout used for record positions.
     */
    public static void longToBytes(long l, byte[] array, int offset) {
        for (int i = 7; i >= 0; i--) {
            array[offset + i] = (byte)(l & 0xFF);
            l >>= 8;
        }
    }

    /**
     * Reads eight bytes at offset as a big-endian long. Long.BYTES is 8, so each step shifts the
     * result by one byte before adding the next one.
     */
    private static long bytesToLong(byte[] bytes, int offset) {
        long result = 0;
        for (int i = offset; i < Long.BYTES + offset; i++) {
            result <<= Long.BYTES;
            result |= (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Writes a short high byte first, the same order getShort reads it back.
     */
    private static void shortToByteArray(short value, byte[] array, int startFrom) {
    	for (int i = 1; i >= 0; i --) {
    		array[startFrom + 1 - i] = (byte) (value >> (8 * i));
    	}
    }

    private static byte[] shortToByteArray (short value){
    	byte[] array = new byte[2];
    	shortToByteArray(value, array, 0);
    	return array;
    }    

}
