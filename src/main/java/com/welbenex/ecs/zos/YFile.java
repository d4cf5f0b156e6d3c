/*
 * Wraps a JZOS ZFile so callers deal with a single checked error type. The constructor opens the
 * file, and every other method forwards to that same ZFile. Any ZFileException, and in close also
 * an RcException, is rethrown as a YFileException built from the exception's string form. Each
 * call relies on the handle opened by a successful constructor.
 */
package com.welbenex.ecs.zos;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;

public class YFile {
	private ZFile zFile = null;

	public YFile(String fileName, String options) throws YFileException {
		try {
			// The options string goes to ZFile unchanged as its open mode.
			zFile = new ZFile(fileName, options);
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
	}
	
	public void close() throws YFileException {
		try {
			zFile.close();
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
		catch (RcException e) {
			throw new YFileException("" + e);
		}
	}

	public boolean locate(byte[] key, int options) throws YFileException {
		try {
			return zFile.locate(key, options);
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}	
	}

	public boolean locate(byte[] key, int off, int len, int options) throws YFileException {
		try {
			return zFile.locate(key, off, len, options);
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
	}

	public int read(byte[] rec) throws YFileException {
		try {
			// Passes back ZFile's count of bytes read, which is -1 at end of file.
			return zFile.read(rec);
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
	}

	public void write(byte[] rec, int off, int len) throws YFileException {
		try {
			zFile.write(rec, off, len);
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
	}

	public void update(byte[] rec, int off, int len) throws YFileException {
		try {
			zFile.update(rec, off, len);
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
	}

	public void delrec() throws YFileException {
		try {
			zFile.delrec();
		}
		catch (ZFileException e) {
			throw new YFileException("" + e);
		}
	}
}
