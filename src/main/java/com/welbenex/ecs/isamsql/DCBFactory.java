package com.welbenex.ecs.isamsql;

import com.welbenex.ecs.exec.RuntimeEnvironment;

/**
 * Makes the DCB (data control block: record format, organisation, protocol, keys, record length)
 * of a data file. DCBs are kept in the table "DCBDB" + getDcbTableNameExt() of the database of the
 * connection named dcbdb in the SqlConnections settings (sql.dcbdb.url, sql.dcbdb.user,
 * sql.dcbdb.password ...); DCBCache reads the same table.
 */
public class DCBFactory {

	/**
	 * The DCB of the file baseFileName in the folder basePathName. With create true, saveDCB
	 * adds the file's row when the table has none; with false it only updates an existing row.
	 */
	public static DCB getInstance(String baseFileName, String basePathName, boolean create) {
		return new DCB(baseFileName, basePathName, create);
	}

	/** The suffix of the DCB table's name (setting dcbdb.tablenameext, empty when not set). */
	public static String getDcbTableNameExt() {
		String ext = RuntimeEnvironment.getGlobalParameter("dcbdb.tablenameext");
		return ext == null ? "" : ext.trim();
	}
}
