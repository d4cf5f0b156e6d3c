/*
 * Runs each file protocol, ipcio, pipe, remote and printer, only through the FileProtocol
 * interface. Each is set up with init, taking a name and a line-mode flag, and open, taking a
 * mode, then used through read, write, seek, lock and close. Every call answers with an int: 0 on
 * success, a byte count from reads, and other exact codes that the tests compare. The ipcio tests
 * run shell commands such as printf, sleep, cat and head, and the remote test starts a
 * RemoteFileServer on the loopback address. Each test has 60 seconds.
 */
package com.welbenex.ecs.exec.fileprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.FileProtocol;
import com.welbenex.ecs.remote.RemoteFileServer;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The file protocols run through the FileProtocol interface as the file layer calls them. */
@Timeout(60)
class FileProtocolsTest {

	/**
	 * Decodes the first length bytes with the platform charset.
	 */
	private static String text(byte[] data, int length) {
		return new String(data, 0, length);
	}

	@Test
	void ipcioReadsAWholeBlockThatTheCommandWritesInTwoPartsAndWritesToACommand(@TempDir Path dir) throws Exception {
		FileProtocol command = new ipcio();
		// The command writes 50 bytes, pauses 0.3 s and writes 50 more, so the single 100-byte
		// read below must wait for both parts.
		command.init(" printf %050d 1; sleep 0.3; printf %050d 2 ", false);
		// Before open, read gives -47; a second open of an already open protocol gives -41.
		assertEquals(-47, command.read(new byte[1], 0, 1));
		assertEquals(0, command.open(1));
		assertEquals(-41, command.open(1));
		byte[] data = new byte[100];
		assertEquals(100, command.read(data, 0, 100));
		assertEquals(String.format("%050d%050d", 1, 2), text(data, 100));
		// Once the command's output is used up, reads give -10; this read-opened command rejects
		// write with -48 and seek with -90.
		assertEquals(-10, command.read(data, 0, 100));
		assertEquals(-48, command.write(data, 0, 1));
		assertEquals(-90, command.seek(0));
		assertEquals(0, command.close(1));

		FileProtocol lines = new ipcio();
		// In line mode, a CR before LF is dropped, and a short line is padded with spaces to the
		// read length, with the count giving the real bytes. CDEFG is cut to CDEF, and its G is
		// dropped, since the next read returns H.
		lines.init("printf 'AB\\r\\nCDEFG\\nH'", true);
		lines.open(1);
		assertEquals(2, lines.read(data, 0, 4));
		assertEquals("AB  ", text(data, 4));
		assertEquals(4, lines.read(data, 0, 4));
		assertEquals("CDEF", text(data, 4));
		assertEquals(1, lines.read(data, 0, 4), "a last line without a line feed");
		assertEquals("H   ", text(data, 4));
		assertEquals(-10, lines.read(data, 0, 4));
		lines.close(1);

		Path out = dir.resolve("OUT");
		FileProtocol sink = new ipcio();
		sink.init("cat > '" + out + "'", false);
		assertEquals(0, sink.open(2));
		// Writes 7 bytes from offset 3 of the text, so the command receives "the com".
		assertEquals(0, sink.write("to the command".getBytes(), 3, 7));
		assertEquals(0, sink.close(2));
		// The command may finish writing after close returns, so the file is polled for up to 100
		// x 50 ms.
		for (int i = 0; i < 100 && !"the com".equals(Files.exists(out) ? Files.readString(out) : ""); i++) {
			Thread.sleep(50);
		}
		assertEquals("the com", Files.readString(out));
	}

	@Test
	void ipcioGivesAReadOnlyCommandNoInputAndTakesNoErrorOutput() {
		FileProtocol command = new ipcio();
		// cat must end at once, because the command gets no input, and the 100000 bytes on
		// standard error must not stall it; otherwise the read blocks until the 10-second timeout.
		command.init("cat; head -c 100000 /dev/zero >&2; echo done", true);
		assertEquals(0, command.open(1));
		byte[] data = new byte[4];
		assertEquals(4, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> command.read(data, 0, 4)));
		assertEquals("done", text(data, 4));
		command.close(1);
	}

	@Test
	void aPipeCarriesBlocksBetweenThreadsByName() throws Exception {
		FileProtocol reader = new pipe();
		// Blanks around the name and a pipe: prefix are both accepted, so reader and writer meet
		// on CHANNEL.
		reader.init(" CHANNEL ", false);
		assertEquals(0, reader.open(1));
		assertEquals(-48, reader.write(new byte[1], 0, 1));
		ExecutorService thread = Executors.newSingleThreadExecutor();
		try {
			FileProtocol writer = new pipe();
			writer.init("pipe:CHANNEL", false);
			assertEquals(0, writer.open(2));
			// The writer sends two 50-byte blocks 300 ms apart. The reader's one 100-byte read
			// waits for both and ends with HIJ, and the writer's summed statuses must be 0.
			Future<Integer> written = thread.submit(() -> {
				int status = writer.write("0123456789".repeat(5).getBytes(), 0, 50);
				Thread.sleep(300);
				status += writer.write("ABCDEFGHIJ".repeat(5).getBytes(), 0, 50);
				return status + writer.close(2);
			});
			byte[] data = new byte[100];
			assertEquals(100, reader.read(data, 0, 100));
			assertTrue(text(data, 100).endsWith("HIJ"));
			assertEquals(0, written.get(10, TimeUnit.SECONDS));
			// After the writer has closed and the data is read, the reader gets -10.
			assertEquals(-10, reader.read(data, 0, 100));
			reader.close(1);
		} finally {
			thread.shutdownNow();
		}
		FileProtocol unconnected = new pipe();
		unconnected.init("NOBODY", false);
		// With no reader on NOBODY, write gives -30 and read gives -47.
		unconnected.open(2);
		assertEquals(-30, unconnected.write(new byte[1], 0, 1));
		assertEquals(-47, unconnected.read(new byte[1], 0, 1));
	}

	@Test
	void aLinePipeIsReadToItsLastLineAndItsNameServesAgain() {
		// Both rounds use the pipe name LINES, so a closed pipe's name must serve again. The last
		// line has no newline and still comes back as 2 bytes, padded with spaces.
		for (String last : new String[] { "CD", "EF" }) {
			FileProtocol reader = new pipe();
			reader.init("LINES", true);
			assertEquals(0, reader.open(1));
			FileProtocol writer = new pipe();
			writer.init("LINES", false);
			assertEquals(0, writer.open(2));
			assertEquals(0, writer.write(("AB\n" + last).getBytes(), 0, 5));
			assertEquals(0, writer.close(2));
			byte[] data = new byte[4];
			assertEquals(2, reader.read(data, 0, 4));
			assertEquals(2, reader.read(data, 0, 4), "a last line without a newline");
			assertEquals(last + "  ", text(data, 4));
			assertEquals(-10, reader.read(data, 0, 4));
			reader.close(1);
		}
	}

	@Test
	void remoteWorksOnTheServersFilesAndLocksThemAcrossConnections(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/DATA"), "line one\r\nline two\n");
		// Port 0 lets the server take a free port, which getPort reads back and each name carries
		// as :port. The remotehost property points the client at the loopback address.
		RemoteFileServer server = new RemoteFileServer(dir.toFile(), 0);
		new Thread(server).start();
		System.setProperty("remotehost", InetAddress.getLoopbackAddress().getHostAddress());
		try {
			String port = ":" + server.getPort();
			FileProtocol lines = new remote();
			assertTrue(lines.init("sub/DATA" + port, true));
			assertEquals(-47, lines.read(new byte[8], 0, 8));
			assertEquals(0, lines.open(1));
			assertEquals(-41, lines.open(1));
			byte[] data = new byte[12];
			// Reads into data from offset 2; line mode drops the CRLF, so each line gives 8 bytes.
			assertEquals(8, lines.read(data, 2, 10));
			assertEquals("line one", text(data, 10).substring(2));
			assertEquals(8, lines.read(data, 0, 10));
			assertEquals(-10, lines.read(data, 0, 10));
			assertEquals(0, lines.close(1));

			FileProtocol file = new remote();
			// A leading slash names the same file under the server's folder.
			assertTrue(file.init("/sub/DATA" + port, false));
			assertEquals(0, file.open(3));
			assertTrue(file.isWritable() && file.isSeekable() && file.isOpen());
			// Writing ONE at byte 5 leaves the pointer at 8. The length is 19: 8 + 2 + 8 + 1 bytes
			// for the two lines and their line ends.
			assertEquals(0, file.seek(5));
			assertEquals(0, file.write("ONE".getBytes(), 0, 3));
			assertEquals(8, file.getFilePointer());
			assertEquals(19, file.length());

			FileProtocol other = new remote();
			other.init("sub/DATA" + port, false);
			other.open(3);
			// A write lock on bytes 0-9 held by one connection makes the other's write lock at 5
			// and read lock at 9 fail with -1, but not a read lock from 10. Once it is unlocked,
			// the other's write lock succeeds.
			int handle = file.writeLock(0, 10);
			assertTrue(handle >= 0);
			assertEquals(-1, other.writeLock(5, 1));
			assertEquals(-1, other.readLock(9, 1));
			assertTrue(other.readLock(10, 5) >= 0);
			file.writeUnlock(handle);
			assertTrue(file.isOpen());
			assertTrue(other.writeLock(5, 1) >= 0);
			other.close(3);
			file.close(3);
			assertEquals("line ONE\r\nline two\n", Files.readString(dir.resolve("sub/DATA")));

			FileProtocol missing = new remote();
			missing.init("NONE" + port, false);
			// For a missing file, open(1) gives 35 and open(9) gives 5.
			assertEquals(35, missing.open(1));
			assertEquals(5, missing.open(9));
		} finally {
			System.clearProperty("remotehost");
			server.close();
		}
		FileProtocol down = new remote();
		// the default port, 6584: a closed port of the ephemeral range could be taken by the
		// connection itself
		assertFalse(down.init("sub/DATA", false));
		// With no server on the default port, init returns false and read gives -93.
		assertEquals(-93, down.read(new byte[1], 0, 1));
	}

	@Test
	void thePrinterWritesWhatIsPrintedAndCannotBeRead(@TempDir Path dir) throws Exception {
		FileProtocol printer = new printer();
		// The name holds the output path and a DRIVER= setting, separated by a blank.
		printer.init(dir.resolve("LISTING") + " DRIVER=LASER", false);
		assertEquals(-48, printer.write(new byte[1], 0, 1));
		assertEquals(0, printer.open(2));
		assertEquals(-41, printer.open(2));
		assertEquals(0, printer.write("PAGE 1\n".getBytes(), 0, 7));
		assertEquals(-30, printer.read(new byte[1], 0, 1));
		assertEquals(0, printer.close(2));
		assertEquals("PAGE 1\n", Files.readString(dir.resolve("LISTING")));

		// with no file named the stand-in prints to <driver>.prn in the current folder
		FileProtocol driver = new printer();
		driver.init("DRIVER=PRINTERTEST", false);
		try {
			for (String page : new String[] { "PAGE 1\n", "PAGE 2\n" }) {
				assertEquals(0, driver.open(2));
				driver.write(page.getBytes(), 0, 7);
				driver.close(2);
				// Each open starts PRINTERTEST.prn afresh, so after the second round the file
				// holds only the second page.
				assertEquals(page, Files.readString(Path.of("PRINTERTEST.prn")), "each open takes the driver");
			}
		} finally {
			Files.deleteIfExists(Path.of("PRINTERTEST.prn"));
			// printer.prn is removed as well, in case it was written.
			Files.deleteIfExists(Path.of("printer.prn"));
		}

		FileProtocol nowhere = new printer();
		// The output folder does not exist, so open fails with -35.
		nowhere.init("DEVICE=LASER;" + dir.resolve("no/such/dir/LISTING"), false);
		assertEquals(-35, nowhere.open(2));
	}
}
