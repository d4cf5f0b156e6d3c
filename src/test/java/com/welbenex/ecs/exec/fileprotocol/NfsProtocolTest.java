/*
 * Runs the nfs FileProtocol against a real NFSv3 server that startServer brings up once for all
 * tests and stopServer ends. Setup starts rpcbind only if port 111 is free, writes a ganesha
 * configuration exporting a folder under the shared temporary directory, and waits for both the
 * server's log and port 2049. Each test makes files through the protocol and checks them through
 * the export folder on the local disk.
 */
package com.welbenex.ecs.exec.fileprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.FileProtocol;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The nfs file protocol on a real NFSv3 server: nfs-ganesha (FSAL VFS) on 127.0.0.1, exporting a
 * temporary folder, with rpcbind for its MOUNT service. Files are made through the protocol
 * first, as ganesha refuses to MOUNT an existing regular file.
 */
@Timeout(120)
class NfsProtocolTest {

	/**
	 * Static, so one folder holds the export, configuration, logs and pid file for the whole
	 * class.
	 */
	@TempDir
	static Path dir;
	private static Path export;
	private static Process rpcbind;
	private static Process ganesha;

	/**
	 * Connects to the loopback address and closes at once; any failure to connect counts as not
	 * listening.
	 */
	private static boolean listening(int port) {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		export = dir.resolve("export");
		Files.createDirectories(export);
		// The client writes as nobody.
		Files.setPosixFilePermissions(export, PosixFilePermissions.fromString("rwxrwxrwx"));
		// An rpcbind already on port 111 is used and left running, as rpcbind then stays null for
		// stopServer; a started one gets up to 100 checks 100 ms apart.
		if (!listening(111)) {
			rpcbind = new ProcessBuilder("/usr/sbin/rpcbind", "-f", "-w").redirectErrorStream(true)
					.redirectOutput(dir.resolve("rpcbind.out").toFile()).start();
			for (int i = 0; i < 100 && !listening(111); i++) {
				Thread.sleep(100);
			}
		}
		// Another run's server may still be stopping.
		for (int i = 0; i < 600 && listening(2049); i++) {
			Thread.sleep(100);
		}
		Path config = dir.resolve("ganesha.conf");
		Files.writeString(config, "NFS_CORE_PARAM { Bind_addr = 127.0.0.1; Protocols = 3; Enable_NLM = false;"
				+ " Enable_RQUOTA = false; }\nNFSV4 { Graceless = true; }\n"
				+ "EXPORT { Export_Id = 1; Path = " + export + "; Pseudo = " + export + "; Access_Type = RW;"
				+ " Squash = No_Root_Squash; Protocols = 3; Transports = TCP; FSAL { Name = VFS; } }\n");
		Path log = dir.resolve("ganesha.log");
		ganesha = new ProcessBuilder("/usr/bin/ganesha.nfsd", "-F", "-f", config.toString(), "-L", log.toString(), "-p",
				dir.resolve("ganesha.pid").toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("ganesha.out").toFile()).start();
		// Waits up to 600 times 100 ms for the log to report the server up, failing at once if the
		// process ends first.
		for (int i = 0; i < 600 && !(Files.exists(log) && Files.readString(log).contains("NFS SERVER INITIALIZED")); i++) {
			assertTrue(ganesha.isAlive(), "ganesha.nfsd ended; see its log");
			Thread.sleep(100);
		}
		assertTrue(listening(2049), "ganesha.nfsd must serve NFS on 127.0.0.1:2049");
	}

	@AfterAll
	static void stopServer() throws Exception {
		for (Process process : new Process[] { ganesha, rpcbind }) {
			if (process != null) {
				process.destroy();
				process.waitFor(30, TimeUnit.SECONDS);
			}
		}
	}

	/** The name the file layer hands on once it has taken off "nfs:". */
	private static String name(String file) {
		return "//" + InetAddress.getLoopbackAddress().getHostAddress() + export + "/" + file;
	}

	@Test
	void aFileIsWrittenReadUpdatedAndExtendedOverNfs() throws Exception {
		FileProtocol out = new nfs();
		out.init(name("DATA"), false);
		assertEquals(-8, out.open(2));
		assertEquals(0, out.write("0123456789\n".getBytes(), 0, 11));
		assertEquals(0, out.close(2));
		assertEquals("0123456789\n", Files.readString(export.resolve("DATA")));
		assertEquals(60001, Files.getAttribute(export.resolve("DATA"), "unix:uid"), "made by the server for the client");

		FileProtocol update = new nfs();
		update.init(name("DATA"), false);
		// Reading four bytes gives "0123", and backup makes the next read return them again;
		// seek(5) and writing "AB" replace "56", leaving the pointer at 7 and the length at 11.
		assertEquals(0, update.open(3));
		byte[] data = new byte[4];
		assertEquals(4, update.read(data, 0, 4));
		assertEquals(0, update.backup());
		assertEquals(4, update.read(data, 0, 4));
		assertEquals("0123", new String(data));
		assertEquals(0, update.seek(5));
		assertEquals(0, update.write("AB".getBytes(), 0, 2));
		assertEquals(7, update.getFilePointer());
		assertEquals(11, update.length());
		update.close(3);

		FileProtocol extend = new nfs();
		extend.init(name("DATA"), false);
		assertEquals(0, extend.open(6));
		assertEquals(0, extend.write("LINE\r\n".getBytes(), 0, 6));
		extend.close(6);
		assertEquals("01234AB789\nLINE\r\n", Files.readString(export.resolve("DATA")));

		FileProtocol lines = new nfs();
		// true reads by lines: each read gives one line without its ending, blank-padded to the
		// requested length, so "01234AB789" gives 10 and "LINE\r\n" gives 4; past the last line
		// reads give -10, and writes give -48.
		lines.init(name("DATA"), true);
		assertEquals(0, lines.open(1));
		data = new byte[12];
		assertEquals(10, lines.read(data, 0, 12));
		assertEquals("01234AB789  ", new String(data));
		assertEquals(4, lines.read(data, 0, 12));
		assertEquals(0, lines.backup());
		assertEquals(4, lines.read(data, 0, 12));
		assertEquals("LINE        ", new String(data));
		assertEquals(-10, lines.read(data, 0, 12));
		assertEquals(-48, lines.write(data, 0, 1));
		lines.close(1);
	}

	@Test
	void lineReadsSplitALongLineAndBackupOrSeekStartTheNextRecordThere() throws Exception {
		FileProtocol out = new nfs();
		out.init(name("LINES"), false);
		out.open(2);
		// The 36 bytes hold "RIVE M8" and CRLF at 0, "NUT" at 9, an empty line at 13, the 17-byte
		// "WASHER-LARGE-30MM" at 14 and "END" at 32.
		out.write("RIVE M8\r\nNUT\n\nWASHER-LARGE-30MM\nEND\n".getBytes(), 0, 36);
		out.close(2);

		FileProtocol lines = new nfs();
		lines.init(name("LINES"), true);
		assertEquals(0, lines.open(1));
		byte[] data = new byte[8];
		assertEquals(7, lines.read(data, 0, 8));
		assertEquals(3, lines.read(data, 0, 8));
		// backup returns the pointer to the start of the record last read, 9 for "NUT".
		assertEquals(0, lines.backup());
		assertEquals(9, lines.getFilePointer());
		assertEquals(3, lines.read(data, 0, 8));
		assertEquals(0, lines.seek(0));
		assertEquals(7, lines.read(data, 0, 8));
		assertEquals(0, lines.backup());
		assertEquals(0, lines.getFilePointer(), "backup after a seek returns to the record read there");

		// Seeking to 14 passes the empty line; the long line comes back in pieces of 8, 8 and 1,
		// and the next read starts at "END".
		assertEquals(0, lines.seek(14));
		StringBuilder text = new StringBuilder();
		for (int expected : new int[] { 8, 8, 1 }) {
			assertEquals(expected, lines.read(data, 0, 8));
			text.append(new String(data, 0, expected));
		}
		assertEquals("WASHER-LARGE-30MM", text.toString());
		assertEquals(3, lines.read(data, 0, 8));
		assertEquals(0, lines.backup());
		assertEquals(32, lines.getFilePointer());
		assertEquals(3, lines.read(data, 0, 8));
		assertEquals("END     ", new String(data));
		lines.close(1);
	}

	@Test
	void aLineThatCannotBeReadIsAnErrorNotData() throws Exception {
		FileProtocol out = new nfs();
		out.init(name("UNREADABLE"), false);
		out.open(2);
		byte[] line = "0123456789012345678901234567890123456789\n".getBytes();
		for (int i = 0; i < 1000; i++) {
			out.write(line, 0, 41);
		}
		out.close(2);

		FileProtocol lines = new nfs();
		lines.init(name("UNREADABLE"), true);
		assertEquals(0, lines.open(1));
		byte[] data = new byte[41];
		assertEquals(40, lines.read(data, 0, 41));
		// the client has read ahead only part of the file; the rest is refused by the server
		Files.setPosixFilePermissions(export.resolve("UNREADABLE"), PosixFilePermissions.fromString("---------"));
		int status;
		// Lines the client already holds still read as 40 bytes; the first other status, once a
		// read needs the server, must be -30 rather than end of file or a short record.
		while ((status = lines.read(data, 0, 41)) == 40) {
		}
		assertEquals(-30, status);
		lines.close(1);
	}

	@Test
	void aSharedOpenKeepsOneFileUntilItsLastUserCloses() throws Exception {
		FileProtocol make = new nfs();
		make.init(name("SHARED"), false);
		make.open(2);
		make.write("shared".getBytes(), 0, 6);
		make.close(2);

		FileProtocol first = new nfs();
		FileProtocol second = new nfs();
		first.init(name("SHARED"), false);
		second.init(name("SHARED"), false);
		assertEquals(0, first.open(0x801));
		assertEquals(0, second.open(0x801));
		// getObject gives the same object for both, so the second open reuses what the first
		// opened.
		assertSame(first.getObject(), second.getObject());
		assertEquals(0, first.close(0x801));
		byte[] data = new byte[6];
		assertEquals(-47, first.read(data, 0, 6), "a close that is not the last closes its object");
		assertEquals(6, second.read(data, 0, 6));
		assertEquals("shared", new String(data));
		second.close(0x801);
		assertEquals(-47, second.read(data, 0, 6), "the last close closes the file");
		assertEquals(0, first.open(0x801));
		assertEquals(6, first.read(data, 0, 6), "the next shared open opens the file again");
		first.close(0x801);
	}

	@Test
	void anUnlockIsNotHeldUpByAnotherThreadWaitingForTheLock() throws Exception {
		FileProtocol file = new nfs();
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			// Locking runs here on an object never initialised or opened. The second request, from
			// another thread, must still be waiting after 200 ms; the unlock gets ten seconds, and
			// the waiter ten more to get a non-negative result.
			int handle = file.writeLock(100, 10);
			Future<Integer> waiting = other.submit(() -> file.writeLock(105, 10));
			Thread.sleep(200);
			assertFalse(waiting.isDone());
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> file.writeUnlock(handle));
			assertTrue(waiting.get(10, TimeUnit.SECONDS) >= 0);
		} finally {
			other.shutdownNow();
		}
	}

	@Test
	void missingFilesAndClosedFilesGiveTheirStatuses() throws Exception {
		FileProtocol missing = new nfs();
		missing.init(name("NONE"), false);
		// Before any open a read gives -47, as after a close; opens 1 and 6 of a missing file give
		// 35, while open 9 gives 5 and later reads give -10.
		assertEquals(-47, missing.read(new byte[1], 0, 1));
		assertEquals(35, missing.open(1));
		assertEquals(35, missing.open(6));
		assertEquals(5, missing.open(9));
		assertEquals(-10, missing.read(new byte[1], 0, 1));
		FileProtocol missingLines = new nfs();
		missingLines.init(name("NONE"), true);
		assertEquals(5, missingLines.open(9));
		assertEquals(-10, missingLines.read("STALEBUF".getBytes(), 0, 8), "a missing optional file reads as end of file");

		// The folder is made on the local disk; it opens with 1 but not with 3, and a write after
		// the refused open gives -48.
		Files.createDirectories(export.resolve("FOLDER"));
		FileProtocol folder = new nfs();
		folder.init(name("FOLDER"), false);
		assertEquals(0, folder.open(1));
		folder.close(1);
		assertEquals(-30, folder.open(3), "a file that opens for input but not for update");
		assertEquals(-48, folder.write(new byte[1], 0, 1));

		FileProtocol noHost = new nfs();
		// Without "//" and a host the name is only the export path, and the open gives 35 as for a
		// missing file.
		noHost.init(export + "/NONE", false);
		assertEquals(35, noHost.open(1));
	}
}
