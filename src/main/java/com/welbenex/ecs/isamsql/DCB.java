/*
 * Stores one data file's control block as a row of the DCB table in the database of the dcbdb
 * connection. The setters only fill fields in memory, and nothing reaches the database until
 * saveDCB runs. saveDCB creates the table when it is missing, updates the row by DSNAME, and
 * inserts it only for a DCB made with create true. deleteDCB removes the row instead. Both open a
 * fresh connection through openDcbdb, do nothing in DCBCache's no-update mode, commit when
 * autocommit is off, and keep DCBCache in step with the table.
 */
package com.welbenex.ecs.isamsql;

import com.welbenex.ecs.exec.LogSetup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * The data control block of one data file, saved as a row of the "DCBDB" + ext table (see
 * DCBFactory). The first key is the primary key (KEYOFF, KEYLEN); further keys are the alternate
 * keys (ALTKEYOFFS, ALTKEYLENS, comma separated).
 */
public class DCB {

	public enum RecordFormat { VB, FB }

	public enum Organization { PS }

	public static class InvalidDCBException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidDCBException(String message) {
			super(message);
		}
	}

	/**
	 * Column order matters: table creation cuts off the leading "DSNAME, " (8 characters) and the
	 * trailing UPDATE_TS, and the cache SELECT reads the row in this order.
	 */
	static final String COLUMNS = "DSNAME, LRECL, DSORG, ORIENTATION, PROTOTYPE, RECFM, RECMIN, RECAVG, CHARSET, "
			+ "BLKSIZE, GDG_LIMIT, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, ALTKEYDUPS, ALTKEYGROUPS, LABEL, EXPDT, "
			+ "REUSE, RELATE, ASSOCIATES, PATH, UPDATE_USER, UPDATE_TS";

	private final String dsname;
	private final String path;
	private final boolean create;
	private RecordFormat recordFormat;
	private Organization organization;
	private String protocol;
	/**
	 * Index 0 is the primary key and later entries are the alternate keys, paired by index with
	 * keyLength.
	 */
	private Integer[] keyOffset;
	private Integer[] keyLength;
	private Integer lrecl;

	DCB(String dsname, String path, boolean create) {
		this.dsname = dsname;
		this.path = path;
		this.create = create;
	}

	public void setRecordFormat(RecordFormat recordFormat) {
		this.recordFormat = recordFormat;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/** The file protocol (the name before ':' in a file name): letters and digits only. */
	public void setProtocol(String protocol) throws InvalidDCBException {
		// A name such as "VSQL" passes, while "V-SQL", an empty string or null throws.
		if (protocol == null || !protocol.matches("[A-Za-z0-9]+")) {
			throw new InvalidDCBException("invalid protocol '" + protocol + "' for " + dsname);
		}
		this.protocol = protocol;
	}

	public void setKeyOffset(Integer[] keyOffset) {
		this.keyOffset = keyOffset;
	}

	public void setKeyLength(Integer[] keyLength) {
		this.keyLength = keyLength;
	}

	public void setLrecl(int lrecl) {
		this.lrecl = lrecl;
	}

	/**
	 * Writes the DCB's row (the table is created when missing). Failures are logged: the DCB is
	 * then not saved.
	 */
	public void saveDCB() {
		Connection opened = DCBCache.isNoUpdateMode() ? null : openDcbdb("saved");
		if (opened == null) {
			return;
		}
		String table = "\"DCBDB" + DCBFactory.getDcbTableNameExt() + "\"";
		try (Connection conn = opened) {
			try (ResultSet rs = conn.getMetaData().getTables(null, null, "DCBDB" + DCBFactory.getDcbTableNameExt(), null)) {
				if (!rs.next()) {
					try (Statement st = conn.createStatement()) {
						// Every column between DSNAME and UPDATE_TS becomes VARCHAR(255): the ","
						// in "LRECL, DSORG" turns into "LRECL VARCHAR(255), DSORG", and the last
						// one, PATH, gets its type from the appended text.
						st.executeUpdate("CREATE TABLE " + table + " (DSNAME VARCHAR(255) PRIMARY KEY, "
								+ COLUMNS.substring(8, COLUMNS.lastIndexOf(", UPDATE_TS")).replace(",", " VARCHAR(255),")
								+ " VARCHAR(255), UPDATE_TS TIMESTAMP)");
					}
				}
			}
			// The order follows the SET list with DSNAME last for the WHERE, and the INSERT lists
			// its columns in the same order, so one array binds both statements; a change to any
			// of the three lists must be made to all of them.
			Object[] values = { lrecl == null ? null : lrecl.toString(),
					organization == null ? null : organization.name(), protocol,
					recordFormat == null ? null : recordFormat.name(), first(keyLength), first(keyOffset),
					rest(keyOffset), rest(keyLength), path, System.getProperty("user.name"),
					new Timestamp(System.currentTimeMillis()), dsname };
			String sets = "LRECL=?, DSORG=?, PROTOTYPE=?, RECFM=?, KEYLEN=?, KEYOFF=?, ALTKEYOFFS=?, ALTKEYLENS=?, "
					+ "PATH=?, UPDATE_USER=?, UPDATE_TS=?";
			int rows;
			try (PreparedStatement ps = conn.prepareStatement("UPDATE " + table + " SET " + sets + " WHERE DSNAME=?")) {
				rows = bind(ps, values).executeUpdate();
			}
			// An existing row is updated whatever create is; a new row is added only when create
			// is true, so a DCB made with false never adds an entry.
			if (rows == 0 && create) {
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (LRECL, DSORG, PROTOTYPE, "
						+ "RECFM, KEYLEN, KEYOFF, ALTKEYOFFS, ALTKEYLENS, PATH, UPDATE_USER, UPDATE_TS, DSNAME) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
					bind(ps, values).executeUpdate();
				}
			}
			// The cache is refilled from the stored row rather than from these fields, so columns
			// this DCB does not set also appear in the entry.
			if (DCBCache.isCacheEnabled()) {
				try (PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + table + " WHERE DSNAME=?");
						ResultSet rs = bind(ps, new Object[] { dsname }).executeQuery()) {
					if (rs.next()) {
						DCBCache.putCacheEntry(dsname, new DCBCacheEntry(rs));
					}
				}
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			LogSetup.LOGGER.log(Level.WARNING, "DCB of " + dsname + " not saved: " + e.getMessage(), e);
		}
	}

	/** Deletes the DCB's row, which deletes the file from the SQL file layer; true when a row went. */
	public boolean deleteDCB() {
		Connection opened = DCBCache.isNoUpdateMode() ? null : openDcbdb("deleted");
		if (opened == null) {
			return false;
		}
		try (Connection conn = opened;
				PreparedStatement ps = conn.prepareStatement(
						"DELETE FROM \"DCBDB" + DCBFactory.getDcbTableNameExt() + "\" WHERE DSNAME=?")) {
			ps.setString(1, dsname);
			int rows = ps.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			// The cache entry is removed even when no row was deleted.
			DCBCache.removeCacheEntry(dsname);
			return rows > 0;
		} catch (SQLException e) {
			LogSetup.LOGGER.log(Level.WARNING, "DCB of " + dsname + " not deleted: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Opens the connection named dcbdb of the SQL settings (sql.dcbdb.url ...), which holds the DCB
	 * table; null, logged, when it is not set or does not open.
	 */
	private Connection openDcbdb(String action) {
		SqlConnections settings = new SqlConnections();
		settings.storeConnectionInfo();
		SqlConnectionInfo info = settings.getConnections().get("dcbdb");
		if (info == null) {
			LogSetup.LOGGER.warning("DCB of " + dsname + " not " + action + ": no DCB database (settings sql.dcbdb.*)");
			return null;
		}
		// A one-entry map, so openConnections opens only the DCB connection.
		TreeMap<String, SqlConnectionInfo> dcbdb = new TreeMap<>();
		dcbdb.put(info.getName(), info);
		Connection conn = SqlConnections.openConnections(dcbdb).get(info.getName());
		if (conn == null) {
			LogSetup.LOGGER.warning("DCB of " + dsname + " not " + action + ":" + SqlConnections.getConnectionErrors());
		}
		return conn;
	}

	private static PreparedStatement bind(PreparedStatement ps, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	/**
	 * For keyOffset {0, 10, 20} this gives "0" and rest gives "10,20"; with a single key, rest
	 * gives null.
	 */
	private static String first(Integer[] values) {
		return values == null || values.length == 0 || values[0] == null ? null : values[0].toString();
	}

	private static String rest(Integer[] values) {
		return values == null || values.length < 2 ? null
				: Arrays.stream(values, 1, values.length).map(String::valueOf).collect(Collectors.joining(","));
	}
}
