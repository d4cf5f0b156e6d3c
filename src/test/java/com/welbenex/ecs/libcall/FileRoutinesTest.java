package com.welbenex.ecs.libcall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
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
		p.ws_flags.fromInt(0x80);
		assertEquals(0, p.run(FILEPGM.READ));
		assertEquals(10, p.ws_offset.toLong());
		io(5, 10, "..........");
		assertEquals(0, p.run(FILEPGM.READ));
		assertEquals("WORLD     ", p.ws_buf.toText());
		io(10, 4, "..........");
		assertEquals(10, p.run(FILEPGM.READ));
		assertEquals("    ......", p.ws_buf.toText());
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
}
