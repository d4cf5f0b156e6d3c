/*
 * Writes three 6-byte records to a record-type YFile, reopens it for update, finds records by key,
 * updates 002 and deletes 001, then checks the file text. A second close and a missing file both
 * raise YFileException.
 */
package com.welbenex.ecs.zos;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YFileTest {
	@TempDir Path dir;

	@Test
	void writesLocatesUpdatesAndDeletesRecords() throws Throwable {
		String name = dir.resolve("KSDS").toString();
		YFile f = new YFile(name, "wb,type=record");
		for (String r : new String[] { "001AAA", "002BBB", "003CCC" })
			f.write(r.getBytes(), 0, 6);
		f.close();
		f = new YFile(name, "rb+,type=record");
		byte[] rec = new byte[6];
		assertTrue(f.locate("002".getBytes(), 0));
		assertEquals(6, f.read(rec));
		assertEquals("002BBB", new String(rec));
		f.update("002XXX".getBytes(), 0, 6);
		// The key is taken from offset 2, length 3 of the buffer, giving 001; that record is then
		// read and deleted, leaving 002XXX and 003CCC.
		assertTrue(f.locate("XX001".getBytes(), 2, 3, 0));
		f.read(rec);
		f.delrec();
		assertFalse(f.locate("009".getBytes(), 0));
		f.close();
		assertEquals("002XXX\n003CCC\n", Files.readString(dir.resolve("KSDS")));
		assertThrows(YFileException.class, f::close);
	}

	@Test
	void missingFileFails() {
		YFileException e = assertThrows(YFileException.class, () -> new YFile(dir.resolve("NONE").toString(), "rb"));
		assertTrue(e.toString().contains("NONE"));
	}
}
