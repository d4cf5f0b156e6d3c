package com.welbenex.ecs.exec;

/**
 * Hands out the record files of a program.
 */
public class RecordFile {

	/** The indexed file for the name (a "VSQL:" or "VDB:" name of the SQL file layer). */
	public static idxFile getIdxFile(Object program, String filename, Variable fileStatus) {
		return new idxFile();
	}
}
