/*
 * Writes a copybook to a temporary folder, has FileConverter.generateProgram write a COBOL
 * conversion program from it, and checks that program's text. The checks cover which fields are
 * converted, how OCCURS loops, how an rfs or xfd file picks a record layout, and where code page
 * table labels sit. Other tests run FileConverter.main in a child JVM with the same class path,
 * for its usage and exit code 12, and with a fake ecobol on PATH that prints thousands of lines.
 */
package com.welbenex.efc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConverterTest {

	@TempDir
	Path dir;

	/**
	 * Covers display, signed zoned, COMP and COMP-3 fields, nested groups, a REDEFINES, an OCCURS
	 * 3 table and a second 01 record.
	 */
	static final String COPYBOOK =
		  "      * customer record\n"
		+ "       01  CUST-REC.\n"
		+ "           05  CUST-TYPE       PIC X.\n"
		+ "           05  CUST-ID         PIC X(8).\n"
		+ "           05  CUST-BAL        PIC S9(7)V99.\n"
		+ "           05  CUST-CNT        PIC 9(4) COMP.\n"
		+ "           05  CUST-AMT        PIC S9(5)V99 COMP-3.\n"
		+ "           05  CUST-ADDR.\n"
		+ "               10  CUST-TOWN.\n"
		+ "                   15  CUST-CITY PIC X(10).\n"
		+ "           05  CUST-NOTE REDEFINES CUST-ADDR.\n"
		+ "               10  NOTE-TEXT   PIC X(10).\n"
		+ "           05  CUST-HIST OCCURS 3.\n"
		+ "               10  HIST-CODE   PIC X(2).\n"
		+ "       01  CUST-TRAILER.\n"
		+ "           05  TRL-TEXT        PIC X(4).\n";

	private String generate(String rfs, String xfd) throws Exception {
		Path cpy = Files.writeString(dir.resolve("CUST.CPY"), COPYBOOK);
		String pgm = dir.resolve("cvt.cbl").toString();
		// Only the program path, copybook path, rfs and xfd change between tests; rfs and xfd may
		// be null.
		FileConverter fc = new FileConverter(null, null, null, pgm, cpy.toString(), "e2a",
			"in.dat", "out.dat", rfs, xfd, null, null, null, "7", "7", false, false, true);
		fc.generateProgram();
		return Files.readString(Path.of(pgm));
	}

	@Test
	void copybookGivesConversionForEachDisplayField() throws Exception {
		String p = generate(null, null);
		assertTrue(p.contains("$set constant encoding(2)"), p);
		assertTrue(p.contains("inspect CUST-ID of"), p);
		assertTrue(p.contains("compute len = length of CUST-BAL of"), p);
		assertTrue(p.contains("converting EO-INFO to AO-INFO"), p);  // sign overpunch of S9
		assertTrue(p.contains("inspect CUST-CITY of"), p);
		// OCCURS 3 becomes a loop that runs until sub exceeds 3, converting HIST-CODE in each
		// pass.
		assertTrue(p.contains("until sub > 3\n             inspect HIST-CODE of"), p);
		// the second 01 record is no part of the table before it
		assertTrue(p.contains("inspect TRL-TEXT of \n                recinp-rec(1:)"), p);
		assertFalse(p.contains("inspect CUST-CNT"), p);
		assertFalse(p.contains("inspect CUST-AMT"), p);
		assertTrue(p.contains("go to 4000-REC1."), p);
	}

	@Test
	void rfsAndXfdGivePerRecordSelection() throws Exception {
		Path rfs = Files.writeString(dir.resolve("cust.rfs"), "default|CUST-ADDR\nCUST-TYPE = 'N'|CUST-NOTE\n");
		String p = generate(rfs.toString(), null);
		// The condition line becomes REC1 although it is the second rfs line, and the default line
		// becomes REC2 with the always-true test 1 = 1.
		assertTrue(p.contains("if CUST-TYPE  of recinp-rec = 'N'\n              go to 4000-REC1."), p);
		assertTrue(p.contains("if 1 = 1\n              go to 4000-REC2."), p);
		assertTrue(p.contains("4000-REC2."), p);  // CUST-ADDR's sub-group with no clauses is found

		// The xfd gives the same selection, and its cust_type variable appears in the program as
		// cust-type.
		Path xfd = Files.writeString(dir.resolve("cust.xfd"), "<xfd><dataset name=\"CUST\">"
			+ "<group name=\"CUST_ADDR\"/>"
			+ "<group name=\"CUST_NOTE\" redefines=\"CUST_ADDR\" xfdvar=\"cust_type\" xfdop=\"EQ\" xfdarg1=\"'N'\"/>"
			+ "</dataset></xfd>");
		String x = generate(null, xfd.toString());
		assertTrue(x.contains("if cust-type  of recinp-rec = 'N'\n              go to 4000-REC1."), x);
		assertTrue(x.contains("if 1 = 1\n              go to 4000-REC2."), x);
	}

	@Test
	void mainPrintsUsageAndExits12WithoutCopybook() throws Exception {
		// With no arguments main exits 0 after printing usage that mentions copybook; a missing
		// copybook file, or no copybook argument, exits 12.
		assertEquals(0, runMain(new String[0]).exitValue());
		assertTrue(Files.readString(dir.resolve("out.txt")).toLowerCase().contains("copybook"));
		assertEquals(12, runMain(new String[] {"copybook=" + dir.resolve("NONE.CPY")}).exitValue());
		assertEquals(12, runMain(new String[] {"convert=e2a"}).exitValue());
	}

	@Test
	void codePageTableLabelsLieInTheIdentificationArea() throws Exception {
		for (String line : generate(null, null).split("\n")) {
			if (line.contains("value X'")) {
				// columns 8-72 hold the program text; a range label such as 000-015 starts in column 73
				assertTrue(line.substring(0, 72).trim().endsWith("'."), line);
			}
		}
	}

	@Test
	void aCompileThatPrintsMuchWithVerboseOffEnds() throws Exception {
		Files.writeString(dir.resolve("CUST.CPY"), COPYBOOK);
		Path ecobol = Files.createDirectory(dir.resolve("bin")).resolve("ecobol");
		// A fake compiler that prints 3000 lines; the bin folder is put first on PATH so the child
		// finds it as ecobol.
		Files.writeString(ecobol, "#!/bin/sh\nfor i in $(seq 3000); do echo \"warning $i: a line of compiler output\"; done\n");
		ecobol.toFile().setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), FileConverter.class.getName(), "copybook=CUST.CPY",
			"convert=e2a", "infile=in.dat", "outfile=out.dat", "outpgm=cvt", "verbose=false");
		pb.environment().put("PATH", ecobol.getParent() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		// The test fails if the child has not ended within 60 seconds, and destroyForcibly then
		// stops it either way.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended, Files.readString(dir.resolve("out.txt")));
	}

	private Process runMain(String[] args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The command is java, -cp, the class path and the class name, then the given arguments;
		// output and errors go to out.txt, which is replaced on each call.
		String[] cmd = new String[args.length + 4];
		cmd[0] = java; cmd[1] = "-cp"; cmd[2] = System.getProperty("java.class.path");
		cmd[3] = FileConverter.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(dir.resolve("out.txt").toFile()).start();
		p.waitFor();
		return p;
	}
}
