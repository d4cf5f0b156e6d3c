/*
 * Each test puts names and values into FILEPGM's working-storage fields, runs one paragraph, and
 * checks RETURN-CODE, the changed fields and the files under a JUnit temporary directory. JUnit
 * makes a new instance per test, so each gets its own FILEPGM, set up before it runs. System
 * properties set here are cleared in finally blocks.
 */
package com.welbenex.ecs.libcall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.isamsql.DCBFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file, directory and memory routines, CALLed by name from the running test program FILEPGM. */
class FileRoutinesTest {

	@TempDir
	Path dir;

	private final FILEPGM p = new FILEPGM();

	@BeforeEach
	void start() {
		p.setup(null);
	}

	/**
	 * Sets offset, count and flags 0; a null data leaves the buffer as it is, so a read can be
	 * checked over what the previous one left.
	 */
	private void io(long offset, int count, String data) {
		p.ws_offset.fromLong(offset);
		p.ws_count.fromInt(count);
		p.ws_flags.fromInt(0);
		if (data != null) {
			p.ws_buf.move(data);
		}
	}

	@Test
	void byteStreamRoutinesWriteReadAndPadShortReads() throws Exception {
		p.ws_name.move(dir.resolve("data.bin").toString());
		p.ws_access.fromInt(3);
		assertEquals(0, p.run(FILEPGM.CREATE));
		io(0, 10, "HELLOWORLD");
		assertEquals(0, p.run(FILEPGM.WRITE));
		io(0, 1, "J");
		assertEquals(0, p.run(FILEPGM.WRITE));
		assertEquals(0, p.run(FILEPGM.FLUSH));
		assertEquals(0, p.run(FILEPGM.CLOSE));
		assertEquals(1, Files.list(dir).count());
		assertEquals("JELLOWORLD", Files.readString(dir.resolve("data.bin")));

		p.ws_access.move("r");
		assertEquals(0, p.run(FILEPGM.OPEN));
		// With flag 0x80 the READ returns 0 and puts the file size, 10, into ws_offset.
		p.ws_flags.fromInt(0x80);
		assertEquals(0, p.run(FILEPGM.READ));
		assertEquals(10, p.ws_offset.toLong());
		// Reading 10 from offset 5 finds only 5 bytes; the rest of the buffer is filled with
		// blanks.
		io(5, 10, "..........");
		assertEquals(0, p.run(FILEPGM.READ));
		assertEquals("WORLD     ", p.ws_buf.toText());
		// At end of file the READ returns 10 and blanks just the 4 requested bytes, leaving the
		// rest of the buffer as it was.
		io(10, 4, "..........");
		assertEquals(10, p.run(FILEPGM.READ));
		assertEquals("    ......", p.ws_buf.toText());
		// A count of 11 exceeds the 10-byte buffer: RETURN-CODE is 91, yet the buffer holds the
		// file's 10 bytes.
		io(0, 11, null);
		assertEquals(91, p.run(FILEPGM.READ));
		assertEquals("JELLOWORLD", p.ws_buf.toText());
		assertEquals(0, p.run(FILEPGM.CLOSE));
	}

	@Test
	void openingAMissingFileGives30() {
		p.ws_name.move(dir.resolve("none.bin").toString());
		p.ws_access.fromInt(1);
		assertEquals(30, p.run(FILEPGM.OPEN));
	}

	@Test
	void unixFileServicesAppendAndReadALineACall() {
		p.ws_name.move(dir.resolve("new.txt").toString());
		assertEquals(0, p.run(FILEPGM.BPX_OPEN));
		assertEquals(0, p.ws_rc.toInt());
		p.ws_line.move("ALPHA\nBETA\n");
		p.ws_len.fromInt(11);
		p.run(FILEPGM.BPX_WRITE);
		assertEquals(11, p.ws_rv.toInt());
		p.ws_line.move("GAMMA\n");
		p.ws_len.fromInt(6);
		p.run(FILEPGM.BPX_WRITE);

		// Reads start from the first line: with room for 20 bytes the call returns ALPHA and its
		// newline (6) and the other 14 bytes come back blank.
		p.ws_len.fromInt(20);
		p.run(FILEPGM.BPX_READ);
		assertEquals(6, p.ws_rv.toInt());
		assertEquals("ALPHA\n" + " ".repeat(14), p.ws_line.toText());
		p.ws_len.fromInt(0);
		p.run(FILEPGM.BPX_READ);
		assertEquals(5, p.ws_rv.toInt());
		assertEquals("BETA", p.ws_line.toText().trim());
		// A length of 3 cuts GAMMA to GAM; the next read, still with 3, returns 0 with rc 0, so
		// the cut remainder is not returned.
		p.ws_len.fromInt(3);
		p.run(FILEPGM.BPX_READ);
		assertEquals(3, p.ws_rv.toInt());
		assertEquals("GAM", p.ws_line.toText().substring(0, 3));
		p.run(FILEPGM.BPX_READ);
		assertEquals(0, p.ws_rv.toInt());
		assertEquals(0, p.ws_rc.toInt());

		p.run(FILEPGM.BPX_ACCESS);
		assertEquals(0, p.ws_rc.toInt());
		p.run(FILEPGM.BPX_CLOSE);
		assertEquals(0, p.ws_rc.toInt());
	}

	@Test
	void unixFileServicesReportAnUnknownHandleAMissingFileAndADirectory() {
		// Descriptor -5 was never opened: read and write both give -1, and ws_len ends at 0.
		p.ws_fd.fromInt(-5);
		p.ws_len.fromInt(5);
		p.run(FILEPGM.BPX_READ);
		assertEquals(-1, p.ws_rv.toInt());
		assertEquals(-1, p.ws_rc.toInt());
		p.run(FILEPGM.BPX_WRITE);
		assertEquals(-1, p.ws_rv.toInt());
		assertEquals(0, p.ws_len.toInt());

		p.ws_name.move(dir.resolve("none.txt").toString());
		p.run(FILEPGM.BPX_ACCESS);
		assertEquals(-1, p.ws_rc.toInt());
		p.ws_name.move(dir.toString());
		p.run(FILEPGM.BPX_OPEN);
		assertEquals(-1, p.ws_rc.toInt());
	}

	@Test
	void allocatedMemoryIsSharedThroughACopiedPointerUntilFreed() {
		assertEquals(0, p.run(FILEPGM.ALLOC));
		assertEquals("\0".repeat(10), p.ls_area.toText());
		p.ls_area.move("HELLO");
		// The write through ls_area shows through ls_area2, blank-padded to 10, since both address
		// the same block.
		assertEquals("HELLO     ", p.ls_area2.toText());
		assertEquals(0, p.run(FILEPGM.FREE));
		assertNotEquals(p.ws_ptr2.toText(), p.ws_ptr.toText());
		assertEquals(1, p.run(FILEPGM.ALLOC_SHORT));
	}

	@Test
	void allocatedMemoryOutlivesAGarbageCollection() {
		// The block is allocated by a direct call rather than a FILEPGM paragraph, and still reads
		// as ten NULs after System.gc.
		assertEquals(0, RoutineCaller.run("CBL_ALLOC_MEM", p.ws_ptr, 10, 0));
		System.gc();
		p.ls_area.setAddressToPointer(p.ws_ptr);
		assertEquals("\0".repeat(10), p.ls_area.toText());
	}

	private int run(int paragraph, String name, String name2) {
		p.ws_name.move(name);
		p.ws_name2.move(name2);
		return p.run(paragraph);
	}

	@Test
	void fileAndDirectoryRoutinesMapNamesAndReportMissingFiles() throws Exception {
		// FRT_DIR is a global parameter, so $FRT_DIR at the front of a name expands to the
		// temporary directory.
		RuntimeEnvironment.setGlobalParameter("FRT_DIR", dir.toString());
		assertEquals(0, run(FILEPGM.CREATE_DIR, "$FRT_DIR/sub/deep", ""));
		assertTrue(Files.isDirectory(dir.resolve("sub/deep")));
		assertEquals(1, run(FILEPGM.CREATE_DIR, "$FRT_DIR/sub/deep", ""));
		Files.writeString(dir.resolve("a.txt"), "DATA");
		assertEquals(0, run(FILEPGM.COPY, dir + "/a.txt", dir + "/b.txt"));
		assertEquals("DATA", Files.readString(dir.resolve("b.txt")));
		assertEquals(1, run(FILEPGM.COPY, dir + "/none.txt", dir + "/x.txt"));
		assertEquals(1, run(FILEPGM.RENAME_FILE, "$FRT_DIR/none.txt", "$FRT_DIR/x.txt"));
		assertEquals(0, run(FILEPGM.RENAME_FILE, "$FRT_DIR/b.txt", "$FRT_DIR/c.txt"));
		assertEquals(0, run(FILEPGM.RENAME, "$FRT_DIR/c.txt", "$FRT_DIR/d.txt"));
		assertEquals(0, p.ws_rc.toInt());
		assertEquals("DATA", Files.readString(dir.resolve("d.txt")));
		// RENAME reports through both RETURN-CODE and the rc argument: 0 for the move, 2 once
		// c.txt is gone.
		assertEquals(2, run(FILEPGM.RENAME, "$FRT_DIR/c.txt", "$FRT_DIR/e.txt"));
		assertEquals(2, p.ws_rc.toInt());
		assertEquals(0, run(FILEPGM.DELETE_FILE, "$FRT_DIR/d.txt", ""));
		assertFalse(Files.exists(dir.resolve("d.txt")));
		assertEquals(1, run(FILEPGM.DELETE_FILE, "$FRT_DIR/d.txt", ""));
		Files.writeString(dir.resolve("sub/deep/f.txt"), "");
		// A directory with a file in it is not deleted (1); once empty it goes (0), and deleting
		// it again gives 1.
		assertEquals(1, run(FILEPGM.DELETE_DIR, "$FRT_DIR/sub/deep", ""));
		Files.delete(dir.resolve("sub/deep/f.txt"));
		assertEquals(0, run(FILEPGM.DELETE_DIR, "$FRT_DIR/sub/deep", ""));
		assertFalse(Files.exists(dir.resolve("sub/deep")));
		assertEquals(1, run(FILEPGM.DELETE_DIR, "$FRT_DIR/sub/deep", ""));

		// sub/../sub resolves to sub; READ_DIR with a blank name then returns that normalized path
		// in ws_name and its length in ws_len.
		assertEquals(0, run(FILEPGM.CHANGE_DIR, dir + "/sub/../sub", ""));
		p.ws_name.move("");
		assertEquals(0, p.run(FILEPGM.READ_DIR));
		assertEquals(dir.resolve("sub").toString(), p.ws_name.toText().trim());
		assertEquals(dir.resolve("sub").toString().length(), p.ws_len.toInt());
		assertEquals(-1, run(FILEPGM.CHANGE_DIR, dir + "/none", ""));
	}

	/**
	 * Reads an unsigned big-endian 2-byte number from ws_sjp at offset at; bytes 01 02 give 258.
	 */
	private int pair(int at) {
		byte[] b = p.ws_sjp.getBytes();
		return (b[at] & 0xFF) << 8 | b[at + 1] & 0xFF;
	}

	@Test
	void splitAndJoinFilenames() {
		p.ws_sjp.move(new byte[24]);
		assertEquals(0, run(FILEPGM.SPLIT, "dir/name.txt", ""));
		// From byte 4 the block holds 1-based offset and length pairs for dir/ (1, 4), name (5, 4)
		// and txt (10, 3), then the total 12.
		assertEquals(List.of(1, 4, 5, 4, 10, 3, 12), List.of(pair(4), pair(6), pair(8), pair(10), pair(12), pair(14), pair(16)));
		p.ws_path.move("/tmp/dir");
		p.ws_base.move("name");
		p.ws_ext.move("txt");
		// JOIN adds the dot and a separator between path, base and extension, and writes the new
		// total, 17, at byte 16.
		assertEquals(0, p.run(FILEPGM.JOIN));
		assertEquals("/tmp/dir/name.txt", p.ws_name.toText().trim());
		assertEquals(17, pair(16));
		p.ws_path.move("dir");
		assertEquals(0, p.run(FILEPGM.JOIN));
		assertEquals("dir" + File.separator + "name.txt", p.ws_name.toText().trim());
	}

	@Test
	void splittingANullTerminatedNameKeepsItsTerminator() {
		byte[] sjp = new byte[24];
		// With byte 2 set to 2 the split stops at the NUL: the length is 12 and the NUL stays
		// after the name.
		sjp[2] = 0x02;
		p.ws_sjp.move(sjp);
		assertEquals(0, run(FILEPGM.SPLIT, "dir/name.txt\0old", ""));
		assertEquals(12, pair(16));
		assertEquals("dir/name.txt\0", p.ws_name.toText().substring(0, 13));
	}

	@Test
	void locateFileResolvesADirectoryListAndReportsAnUnknownName() throws Exception {
		Files.createDirectories(dir.resolve("two"));
		Files.writeString(dir.resolve("two/a.dat"), "");
		// FRTLIST names two directories joined by the path separator; the lookups use upper-case
		// names against mixed-case properties, so the match ignores case.
		System.setProperty("FRTLIST", dir.resolve("one") + File.pathSeparator + dir.resolve("two"));
		System.setProperty("frtalias", dir.resolve("one").toString());
		System.setProperty("FrtEmpty", "");
		System.setProperty("FrtEquals", dir.resolve("x=y").toString());
		try {
			p.ws_flags.fromInt(0);
			// With flags 0 the list is searched and the existing two/a.dat found; ws_actual holds
			// a 2-byte binary length, then the name.
			assertEquals(0, run(FILEPGM.LOCATE, "$FRTLIST/a.dat", ""));
			String found = dir.resolve("two/a.dat").toString();
			assertEquals(found.length(), new Binary().declare(new Variable(p.ws_actual.getMemory(), p.ws_actual.getAddress(), 2)).toInt());
			assertEquals(found, p.ws_actual.toText().substring(2).trim());
			assertEquals(3, p.ws_exit.toInt());
			assertEquals(1, p.ws_pathflag.toInt());
			p.ws_flags.fromInt(1);
			// With flags 1 the single directory gives one/b.dat though that file does not exist,
			// and the exit byte is 0.
			assertEquals(0, run(FILEPGM.LOCATE, "$FRTALIAS/b.dat", ""));
			assertEquals(dir.resolve("one/b.dat").toString(), p.ws_actual.toText().substring(2).trim());
			assertEquals(0, p.ws_exit.toInt());
			assertEquals(1, run(FILEPGM.LOCATE, "$FRTNONE/b.dat", ""));
			assertEquals("", p.ws_actual.toText().substring(2).trim());
			assertEquals(0, run(FILEPGM.LOCATE, "$FRTALIAS/b.dat", ""));
			assertEquals(0, run(FILEPGM.LOCATE, "$FRTEQUALS/b.dat", ""));
			assertEquals(dir.resolve("x=y/b.dat").toString(), p.ws_actual.toText().substring(2).trim());
			assertEquals(0, run(FILEPGM.LOCATE, "$FRTEMPTY/b.dat", ""));
			assertEquals("", p.ws_actual.toText().substring(2).trim());
		} finally {
			System.clearProperty("FRTLIST");
			System.clearProperty("frtalias");
			System.clearProperty("FrtEmpty");
			System.clearProperty("FrtEquals");
		}
	}

	@Test
	void deletingAVsqlFileDeletesItsDcbRow() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, and the
		// connection held here reads the DCB table after the delete.
		String url = "jdbc:h2:mem:frtdcb;DB_CLOSE_DELAY=-1";
		System.setProperty("sql.dcbdb.url", url);
		try (Connection conn = DriverManager.getConnection(url)) {
			DCBFactory.getInstance("MY.DATA", dir.toString(), true).saveDCB();
			assertEquals(0, run(FILEPGM.DELETE_FILE, "VSQL:MY.DATA", ""));
			PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM \"DCBDB\" WHERE DSNAME=?");
			count.setString(1, "MY.DATA");
			ResultSet rs = count.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		} finally {
			System.clearProperty("sql.dcbdb.url");
		}
	}

	@Test
	void checkFileExistGivesSizeAndTimeInTheCallersByteOrder() throws Exception {
		Path file = dir.resolve("sized.dat");
		Files.write(file, new byte[300]);
		LocalDateTime at = LocalDateTime.of(2024, 3, 9, 15, 4, 5, 670_000_000);
		// The modification time is set in local time with 670 ms, which the stamp keeps as 67
		// hundredths.
		Files.setLastModifiedTime(file, FileTime.from(at.atZone(ZoneId.systemDefault()).toInstant()));
		assertEquals(0, run(FILEPGM.CHECK, file.toString(), ""));
		assertEquals(300, p.ws_size.toLong());
		// The stamp holds day 9 and month 3 first, then two year bytes, then hour 15, minute 4,
		// second 5 and hundredths 67.
		assertArrayEquals(new byte[] { 9, 3, 0, 24, 15, 4, 5, 67 }, p.ws_stamp.getBytes());
		assertEquals(0, p.run(FILEPGM.CHECK_REV));
		assertEquals(300, p.ws_size_rev.toLong());
		// With the reversed size item the first bytes read 44, 1: 300 is 0x012C, low byte first.
		assertArrayEquals(new byte[] { 44, 1, 0, 0, 0, 0, 0, 0 }, Arrays.copyOf(p.ws_details_rev.getBytes(), 8));
		assertEquals(15, p.ws_stamp_rev.getBytes()[4]);
		assertEquals(-1, run(FILEPGM.CHECK, dir + "/none.dat", ""));
	}
}
