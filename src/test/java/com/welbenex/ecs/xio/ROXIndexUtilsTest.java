/*
 * Runs ROXIndexUtils.main on small data files in a temporary folder, then opens the RocksDB store
 * it leaves beside each file. It checks that each key maps to the record's length and file offset.
 * For variable records it also reads the DCB row from an H2 in-memory database named by
 * sql.dcbdb.url. Other tests cover fixed records, a bare file name run in a child JVM, and the
 * errors and usage that main reports.
 */
package com.welbenex.ecs.xio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.rocksdb.Options;
import org.rocksdb.RocksDB;

import com.welbenex.ecs.exec.Captured;
import com.welbenex.ecs.exec.LogSetup;

class ROXIndexUtilsTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database after the last connection closes, so the test
	 * can read what main wrote.
	 */
	static final String URL = "jdbc:h2:mem:roxdcb;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	/**
	 * Prefixes a four-byte header whose first two bytes hold the total length big-endian: A0001
	 * first, 11 bytes, gets 0x00 0x0F for 15.
	 */
	static byte[] rdw(String data) {
		byte[] b = new byte[data.length() + 4];
		b[0] = (byte) (b.length >> 8);
		b[1] = (byte) b.length;
		System.arraycopy(data.getBytes(StandardCharsets.US_ASCII), 0, b, 4, data.length());
		return b;
	}

	/**
	 * The stored index value: the record length in two big-endian bytes, then the position written
	 * by longToBytes from offset 2 into the remaining eight bytes.
	 */
	static byte[] value(int len, long pos) {
		byte[] v = new byte[10];
		v[0] = (byte) (len >> 8);
		v[1] = (byte) len;
		ROXIndexUtils.longToBytes(pos, v, 2);
		return v;
	}

	@Test
	void variableRecordsAreIndexedAndDcbSaved() throws Exception {
		System.setProperty("sql.dcbdb.url", URL);
		Path data = dir.resolve("CUST.DAT");
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(rdw("A0001 first"));
		f.write(rdw("A0002 second record"));
		Files.write(data, f.toByteArray());
		// Key at offset 0 with length 5, so the records give keys A0001 and A0002.
		ROXIndexUtils.main(new String[] { data.toString(), "0", "5" });
		try (RocksDB db = RocksDB.open(new Options(), dir.resolve("CUST.DAT_rocksDBStore").toString())) {
			assertArrayEquals(value(15, 0), db.get("A0001".getBytes()));
			// The second record, 19 bytes plus its 4-byte header, is 23 long and starts at 15,
			// right after the first.
			assertArrayEquals(value(23, 15), db.get("A0002".getBytes()));
		}
		try (Connection c = DriverManager.getConnection(URL);
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT RECFM, DSORG, PROTOTYPE, KEYOFF, KEYLEN FROM \"DCBDB\" WHERE DSNAME='CUST.DAT'")) {
			assertTrue(rs.next());
			assertEquals("VB PS ROX 0 5", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " "
					+ rs.getString(4) + " " + rs.getString(5));
		}
	}

	@Test
	void fixedRecordsAreIndexed() throws Exception {
		Path data = dir.resolve("FIX.DAT");
		Files.writeString(data, "xxK1yyyyxxK2yyyy");
		// Key offset 2, key length 2, record length 8: K2 lies in the second record at 8, and the
		// store name ends in Fixed.
		ROXIndexUtils.main(new String[] { data.toString(), "2", "2", "8" });
		try (RocksDB db = RocksDB.open(new Options(), dir.resolve("FIX.DAT_rocksDBStoreFixed").toString())) {
			assertArrayEquals(value(8, 8), db.get("K2".getBytes()));
		}
	}

	@Test
	void aBareFileNameIsTakenInTheCurrentFolder() throws Exception {
		Files.writeString(dir.resolve("DATA.FIX"), "xxK1yyyyxxK2yyyy");
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsql.dcbdb.url=" + URL, "-cp",
				System.getProperty("java.class.path"), ROXIndexUtils.class.getName(), "DATA.FIX", "2", "2", "8")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// The merged output is read to the end before waitFor, and it becomes the failure message
		// if the exit code is not 0.
		String out = new String(run.getInputStream().readAllBytes());
		assertEquals(0, run.waitFor(), out);
		try (RocksDB db = RocksDB.open(new Options(), dir.resolve("DATA.FIX_rocksDBStoreFixed").toString())) {
			assertArrayEquals(value(8, 8), db.get("K2".getBytes()), out);
		}
	}

	@Test
	void missingOrUnreadableFileIsReportedAndTooFewArgumentsPrintUsage() throws Exception {
		// reading a process's own memory at offset 0 fails with an I/O error
		Path unreadable = Files.createSymbolicLink(dir.resolve("MEM.DAT"), Path.of("/proc/self/mem"));
		List<String> logged = new ArrayList<>();
		Handler h = new Handler() {
			public void publish(LogRecord r) { logged.add(r.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		LogSetup.LOGGER.addHandler(h);
		Captured run;
		try {
			run = Captured.run(() -> {
				ROXIndexUtils.main(new String[] { dir.resolve("NONE").toString(), "0", "5" });
				ROXIndexUtils.main(new String[] { unreadable.toString(), "0", "5" });
				ROXIndexUtils.main(new String[] { "x", "0" });
			});
		} finally {
			LogSetup.LOGGER.removeHandler(h);
		}
		// The expected message joins the path and the text with no space between them.
		assertTrue(logged.contains(dir.resolve("NONE") + "not found or is a directory"), logged.toString());
		assertTrue(logged.contains("Input/output error"), logged.toString());
		assertFalse(run.out().contains("Index creation complete"), run.out());
		// Two arguments are too few, so main prints its usage to stderr.
		assertTrue(run.err().contains("ROXIndexUtils usage"));
	}
}
