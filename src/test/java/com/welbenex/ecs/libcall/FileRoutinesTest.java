package com.welbenex.ecs.libcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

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

		p.ws_len.fromInt(20);
		p.run(FILEPGM.BPX_READ);
		assertEquals(6, p.ws_rv.toInt());
		assertEquals("ALPHA\n" + " ".repeat(14), p.ws_line.toText());
		p.run(FILEPGM.BPX_READ);
		assertEquals("BETA", p.ws_line.toText().trim());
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
		assertEquals("HELLO     ", p.ls_area2.toText());
		assertEquals(0, p.run(FILEPGM.FREE));
		assertNotEquals(p.ws_ptr2.toText(), p.ws_ptr.toText());
		assertEquals(1, p.run(FILEPGM.ALLOC_SHORT));
	}
}
