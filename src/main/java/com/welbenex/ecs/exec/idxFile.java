package com.welbenex.ecs.exec;

import com.welbenex.ecs.isamsql.DCBFactory;

/**
 * An indexed file of the SQL file layer (names such as "VSQL:NAME" or "VDB:NAME"): the file is
 * known by the row of its DCB in the DCB table (see isamsql.DCBFactory). Open mode 137 deletes
 * the file.
 */
public class idxFile {

	/** The open mode that deletes the file. */
	public static final int OPEN_DELETE = 137;

	protected String assignTo;

	/**
	 * SELECT ... ASSIGN TO assignTo; the other clauses (optional, reserve, file status, access,
	 * key, block and record sizes) do not bear on deleting the file.
	 */
	public synchronized idxFile declare(boolean optional, String assignTo, int reserve, Variable fileStatus,
			int accessMode, Variable recordKey, int blockFrom, int blockTo, boolean isRecords, int recordFrom,
			int recordTo, Variable dependingOn) {
		if (assignTo != null && this.assignTo == null) {
			this.assignTo = assignTo.trim();
		}
		return this;
	}

	public synchronized idxFile endDeclare() {
		return this;
	}

	/** Opens the file in the mode; true when done. Only OPEN_DELETE is served here. */
	public synchronized boolean open(int mode) {
		if (mode != OPEN_DELETE) {
			return false;
		}
		String name = assignTo.substring(assignTo.indexOf(':') + 1);
		return DCBFactory.getInstance(name, null, false).deleteDCB();
	}
}
