// STAND-IN for IBM JZOS com.ibm.jzos.ZFile (z/OS record I/O; not served on Maven Central), with
// only the members com.welbenex.ecs.zos.YFile calls. It works on a local file of records, one
// record a line ('\n' ends each record). The options are fopen-style: "rb" reads, "rb+" reads
// and changes, "wb" starts a new file, "ab" appends. A keyed locate finds the first record whose
// leading bytes equal the key (the locate options are not looked at); read then goes on from it.
// Changes are written back to the file at close.
package com.ibm.jzos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZFile {
	private final String fileName;
	private final Path path;
	private final boolean writable;
	private final List<byte[]> records = new ArrayList<byte[]>();
	private int next = 0;          // index of the record read next
	private int last = -1;         // index of the record read last, -1 if none
	private boolean open = true;

	public ZFile(String fileName, String options) throws ZFileException {
		this.fileName = fileName;
		this.path = Paths.get(fileName);
		String mode = options.split(",")[0].trim();
		writable = mode.contains("+") || mode.startsWith("w") || mode.startsWith("a");
		if (mode.startsWith("w"))
			return;
		try {
			if (mode.startsWith("a") && !Files.exists(path))
				return;
			byte[] all = Files.readAllBytes(path);
			int start = 0;
			for (int i = 0; i < all.length; i++) {
				if (all[i] == '\n') {
					records.add(Arrays.copyOfRange(all, start, i));
					start = i + 1;
				}
			}
			if (start < all.length)
				records.add(Arrays.copyOfRange(all, start, all.length));
			if (mode.startsWith("a"))
				next = records.size();
		} catch (IOException e) {
			throw new ZFileException("cannot open: " + e, fileName);
		}
	}

	public void close() throws ZFileException {
		if (!open)
			throw new RcException("fclose failed: " + fileName + " is not open", -1);
		open = false;
		if (!writable)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] rec : records) {
			out.write(rec, 0, rec.length);
			out.write('\n');
		}
		try {
			Files.write(path, out.toByteArray());
		} catch (IOException e) {
			throw new ZFileException("cannot write: " + e, fileName);
		}
	}

	public boolean locate(byte[] key, int options) throws ZFileException {
		return locate(key, 0, key.length, options);
	}

	public boolean locate(byte[] key, int off, int len, int options) throws ZFileException {
		checkOpen();
		for (int i = 0; i < records.size(); i++) {
			byte[] rec = records.get(i);
			if (rec.length >= len && Arrays.equals(rec, 0, len, key, off, off + len)) {
				next = i;
				last = -1;
				return true;
			}
		}
		return false;
	}

	/** Copies the next record into rec (cut to its length); -1 at the end of the file. */
	public int read(byte[] rec) throws ZFileException {
		checkOpen();
		if (next >= records.size())
			return -1;
		last = next++;
		byte[] r = records.get(last);
		int n = Math.min(r.length, rec.length);
		System.arraycopy(r, 0, rec, 0, n);
		return n;
	}

	/** Writes a record at the current position. */
	public void write(byte[] rec, int off, int len) throws ZFileException {
		checkWritable();
		records.add(next++, Arrays.copyOfRange(rec, off, off + len));
		last = -1;
	}

	/** Replaces the record read last. */
	public void update(byte[] rec, int off, int len) throws ZFileException {
		checkWritable();
		if (last < 0)
			throw new ZFileException("update without a preceding read", fileName);
		records.set(last, Arrays.copyOfRange(rec, off, off + len));
	}

	/** Deletes the record read last. */
	public void delrec() throws ZFileException {
		checkWritable();
		if (last < 0)
			throw new ZFileException("delrec without a preceding read", fileName);
		records.remove(last);
		next = last;
		last = -1;
	}

	private void checkOpen() throws ZFileException {
		if (!open)
			throw new ZFileException("file is closed", fileName);
	}

	private void checkWritable() throws ZFileException {
		checkOpen();
		if (!writable)
			throw new ZFileException("file is open for reading only", fileName);
	}
}
