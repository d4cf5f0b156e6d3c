/*
 * Reads database connection settings into a per-name map of SqlConnectionInfo, then opens,
 * describes and closes JDBC connections built from such settings. storeConnectionInfo fills the
 * instance map from "sql.<name>.<setting>" keys, and addConnection and removeConnection edit it
 * afterward. openConnections is static and works from a sorted map passed in by the caller. It
 * writes its failures into a static error text that getConnectionErrors returns. Opening
 * connections can also change the global system properties "jdbc.drivers" and the batch insert
 * ones.
 */
package com.welbenex.ecs.isamsql;

import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.PropertiesUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

public class SqlConnections {
	



	/**
	 * Null until storeConnectionInfo, setConnections or addConnection sets it, so removeConnection
	 * needs one of those to have run first.
	 */
	private HashMap<String, SqlConnectionInfo> connections = null;
	/**
	 * Static and shared by every caller; openConnections resets it to an empty string at the start
	 * of each call.
	 */
	private static String connectionErrors;
	/**
	 * Never reset, so error numbers keep counting up across calls to openConnections.
	 */
	private static int numberOfConnectionErrors = 0;
	
	public void storeConnectionInfo()  {


	
		// Also serves as the name shown in the log, so it holds whichever file name was tried
		// last.
		String filename = "deploy.properties";
		SqlConnectionInfo conInfo = null;

		// Try the possible locations of the settings:
		// 1) 'deploy.properties', then 'deploy_settings', through PropertiesUtil
		// 2) 'deploy.properties', then 'deploy_settings', in the current directory
		Properties props = null;
		try {
			props = PropertiesUtil.loadProperties(filename);
		} catch(IllegalArgumentException err) {
			filename = "deploy_settings";
			try {
				props = PropertiesUtil.loadProperties(filename);
			}  catch(IllegalArgumentException e) { 

				// Reached only when PropertiesUtil rejected both names; props is then a fresh,
				// non-null set, which stays empty if neither file opens.
				try {
					props = new Properties();
					filename = "deploy.properties";
					FileInputStream fis = new FileInputStream(filename);
					props.load(fis);
				} catch(FileNotFoundException e1) {
					filename = "deploy_settings";
					try {
						FileInputStream fis = new FileInputStream(filename);
						props.load(fis);
					} catch(FileNotFoundException ee) {
						// eat this error and continue
					} catch(IOException ee) { }
				} catch(IOException ee) { }
			}
		}
		// The load is logged only when at least one property was read.
		if (! props.isEmpty()) {
			if (LogSetup.IS_LOGGING) {
				LogSetup.LOGGER.info( "Loaded properties file:" + filename );
			}
		}
		props = PropertiesUtil.swapProperties(props);
		
		// If there were any system sql "properties", that were set on the
		// command line, add them into the properties.  They do not override
		// values already loaded from the file.
		Enumeration<?> e=System.getProperties().keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// Values from the file win: with -Dsql.main.user=x on the command line and
			// sql.main.user in the file, the file value is kept.
			if (key.startsWith("sql.") && props.getProperty(key) == null) {
				props.setProperty(key, System.getProperty(key));
			}
		}


		if (LogSetup.IS_LOGGING) {
			// A copy is shown, with the passwords masked.
			Properties shown = new Properties();
			shown.putAll(props);
			// Any key ending in "password", in any case, such as "sql.main.Password", is shown as
			// stars; the list output goes to standard output.
			shown.replaceAll((k, v) -> k.toString().toLowerCase().endsWith("password") ? "********" : v);
			LogSetup.LOGGER.fine( " displays properties file: " );
			shown.list(System.out);
			LogSetup.LOGGER.fine( shown.toString() + "\n" );
		}



		// Skip over extraneous information and find out only the "sql." settings
		connections = new HashMap<String, SqlConnectionInfo>();
		e = props.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			if (key.startsWith("sql.")) {
				
				// The search starts at index 4, just past "sql.". For
				// "sql.main.useBatchInsert.batchSize" the name is "main" and the setting is
				// "useBatchInsert.batchSize"; "sql.main" has no second dot and is skipped.
				int idxOfDot2 = key.indexOf('.', 4);
				if (idxOfDot2 < 0) {
					// no "sql.<name>.<setting>" form
					continue;
				}
				String conname = key.substring( 4, idxOfDot2) ;
				conInfo = connections.get(conname);
				// The first key seen for a name creates its entry, so a name whose settings are
				// all unknown still gets an entry holding only its name.
				if (conInfo == null) {
					conInfo = new SqlConnectionInfo();
					conInfo.setName(conname);
					connections.put(conname, conInfo);
				}
				String setting = key.substring(idxOfDot2+1);
				// Setting names match in any case, so "URL" and "url" set the same field.
				if ("user".equalsIgnoreCase(setting))
					conInfo.setUser( props.getProperty(key) );
				else if ("password".equalsIgnoreCase(setting))
					conInfo.setPassword( props.getProperty(key) );
				else if ("dataSource".equalsIgnoreCase(setting))
					conInfo.setDataSource(props.getProperty(key) );
				else if ("driver".equalsIgnoreCase(setting))
					conInfo.setDriver(props.getProperty(key) );
				else if ("url".equalsIgnoreCase(setting))
					conInfo.setUrl(props.getProperty(key) );
				else if ("autocommit".equalsIgnoreCase(setting))
					conInfo.setAutoCommit(props.getProperty(key));
				else if ("isolation".equalsIgnoreCase(setting)) 
					conInfo.setIsolation(props.getProperty(key));
				else if ("readonly".equalsIgnoreCase(setting)) 
					conInfo.setReadOnly(props.getProperty(key));
				else if ("useBatchInsert".equalsIgnoreCase(setting))
					conInfo.setUseBatchInsert(props.getProperty(key)); 
				else if ("useBatchInsert.batchSize".equalsIgnoreCase(setting))
					conInfo.setBatchInsertSize(props.getProperty(key));
			} 
		}
		
		// Debugging - log entire map of connections
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.fine(  "connections are: \n" + connections.toString() );
		}
	}
	
	
	
	public HashMap<String,SqlConnectionInfo> getConnections() {
		return this.connections;
	}
	
	public void setConnections(HashMap<String,SqlConnectionInfo> connections ) {
		this.connections = connections;
	}
	
	
	
	/**
	 * Every part is read from the connection's metadata, and any SQLException replaces the whole
	 * text with a placeholder.
	 */
	public static String toString(Connection aConn) {
		
		if (aConn != null) {
			try {
				return "DB Connection for product='" + aConn.getMetaData().getDatabaseProductName() +  "', "
					+ "version='" + aConn.getMetaData().getDatabaseProductVersion() +  "', "
					+ "driver='" + aConn.getMetaData().getDriverName() +  "', "
					+ "version='" + aConn.getMetaData().getDriverVersion() +  "', "
					+ "URL='" + aConn.getMetaData().getURL() +  "', "
					+ "user='" + aConn.getMetaData().getUserName() +  "' "
					;
			} catch (SQLException e) {
				// Metadata not available; return a placeholder description
				return "[DB Connection info unavailable]";
			}
		} else {
			
			return "[DB Connection is null]";
		}
		
		
	}
	

	/**
	 * Returns the opened connections keyed by name and sorted by it. An entry that is invalid or
	 * fails to connect is left out, and its reason is added to connectionErrors.
	 */
	public static TreeMap<String, Connection> openConnections(
			TreeMap<String, SqlConnectionInfo> conInfos) {
		
		TreeMap<String, Connection> conns = new  TreeMap<String, Connection>();

		Connection conn = null;
		
		connectionErrors = "";
		
		Collection<SqlConnectionInfo> c = conInfos.values();
		Iterator<SqlConnectionInfo> it = c.iterator();
		while (it.hasNext()) {
			
			SqlConnectionInfo conInfo = it.next();
			if (LogSetup.IS_LOGGING) {
				LogSetup.LOGGER.fine(  "conInfo is: \n" + conInfo );
			}

			if (! conInfo.isSqlConnectionInfoValid()) {
				// Only this message has no leading newline, so an invalid entry that comes first
				// starts the text without a line break.
				connectionErrors += "   (" + ++numberOfConnectionErrors + ") " + conInfo.getName() + " connection information '" + conInfo.toString() + "' invalid or missing.";
				if (LogSetup.IS_LOGGING) {
					LogSetup.LOGGER.warning( "Missing connection information, skipping: \n" + conInfo );
				}
			} else {
			
				String driver = conInfo.getDriver();
				if (driver != null) {
					// A global property, so it is left holding the driver of the last entry that
					// names one.
					System.setProperty("jdbc.drivers", driver);
					try {
						Class.forName( driver );
					} catch (ClassNotFoundException e) {
						// Add in a description on which VDB is having this driver error
						
						connectionErrors += "\n   (" + ++numberOfConnectionErrors + ") " + conInfo.getName() + " driver '" + driver + "' not found on classpath or could not be loaded";
						// A missing driver class is recorded, but the connection is still tried
						// below and may add a second error for the same entry.
						if (LogSetup.IS_LOGGING) {
							LogSetup.LOGGER.warning( "Could not find database driver, skipping: \n" + conInfo );
						}
					}
				}
			
				// Open the actual connection here:
				try {
					// Construct new connection from the URL settings
					conn = DriverManager.getConnection( conInfo.getUrl(), conInfo.getUser(), conInfo.getPassword() );
					if (LogSetup.IS_LOGGING) {
						LogSetup.LOGGER.fine( "Opening " + toString( conn ) );
					}
					
					String setting = conInfo.getAutoCommit();
					if (setting != null) {
						// Only "true", "yes" or "on" in any case, or "1", turn it on; any other
						// value, such as "Y", turns it off.
						conn.setAutoCommit(  "true".equalsIgnoreCase(setting) || "yes".equalsIgnoreCase(setting) || "on".equalsIgnoreCase(setting) || "1".equals(setting) );
					}
					
					setting = conInfo.getIsolation();
					if (setting != null) {
						if ("UR".equalsIgnoreCase(setting) || "UNCOMMITTED".equalsIgnoreCase(setting)) {
							conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
						} else if ("CR".equalsIgnoreCase(setting) || "COMMITTED".equalsIgnoreCase(setting)) {
							conn.setTransactionIsolation( Connection.TRANSACTION_READ_COMMITTED );
						} else if ("RR".equalsIgnoreCase(setting) || "REPEATABLE".equalsIgnoreCase(setting)) {
							conn.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ );
						} else if ("CC".equalsIgnoreCase(setting) || "SERIALIZABLE".equalsIgnoreCase(setting)) {
							conn.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
						} else {
							// An unrecognised value, such as "RC", falls through to
							// TRANSACTION_NONE; an exception from any of these steps goes to the
							// catch below.
							conn.setTransactionIsolation( Connection.TRANSACTION_NONE );
						}
					}
			
					// Added only after the settings have been applied, so a failure while applying
					// them keeps the entry out of the result.
					conns.put( conInfo.getName(), conn );
					
					String isBatchInsertUsed = conInfo.getUseBatchInsert();
					
					// Only "true", in any case, counts here, unlike the wider set of values
					// autocommit accepts.
					if ("true".equalsIgnoreCase(isBatchInsertUsed)) {
						// These are global system properties, so the last entry with batch insert
						// on sets the batch size for all. A value other than "true" leaves them
						// untouched, and a missing batch size leaves the size as it was.
						System.setProperty("sql.file.useBatchInsert", isBatchInsertUsed);
						if (conInfo.getBatchInsertSize() != null) {
							System.setProperty("sql.file.useBatchInsert.batchSize", conInfo.getBatchInsertSize());
						}
					}
				} catch (Exception e ) {
					// Catches any exception, including a failure to connect or to apply a setting.
					connectionErrors += "\n   (" + ++numberOfConnectionErrors + ") " + conInfo.getName() + " could not connect to database: '" + e.getMessage() + "'";
					if (LogSetup.IS_LOGGING) {
						LogSetup.LOGGER.warning( "Could not connect to database (" + e.getMessage() + "), skipping: \n" + conInfo );
					}
				}
			} // end else of isSqlConnectionInfoValid()
		} // end of while loop through connection infos

		
		
		return conns;
	}

	
	/**
	 * Closes each connection that is still open, ignoring close errors, and then empties the
	 * caller's list.
	 */
	public static void closeConnections(ArrayList<Connection> conns) {
		for (Connection conn : conns) {
			try {
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				// ignore this error on the close.  
			}
		
		}
		while (conns.size() > 0) {
			conns.remove( 0 );
		}
	}



	/**
	 * Null before the first call to openConnections, and an empty string after a call with no
	 * failures.
	 */
	public static String getConnectionErrors() {
		return connectionErrors;
	}


	public void removeConnection(String aConnName) {
		connections.remove( aConnName);
	}

	/**
	 * Creates the map on first use; an entry with the same name is replaced, so the last call for
	 * a name wins.
	 */
	public void addConnection(String name, String user, String password,
			String driver, String url, String dataSource, String autocommit,
			String isolation, String readonly, String useBatchInsert,
			String batchInsertSize) {
		if (connections == null) { connections = new HashMap<String, SqlConnectionInfo>(); }
		else { connections.remove(name); }
		
		SqlConnectionInfo connInfo = new SqlConnectionInfo(name, user,  password,  driver,  url,  dataSource);
		connInfo.setAutoCommit(autocommit);
		connInfo.setIsolation(isolation);
		connInfo.setReadOnly(readonly);
		connInfo.setUseBatchInsert(useBatchInsert);
		connInfo.setBatchInsertSize(batchInsertSize);
		connections.put(name, connInfo);
	}

	
	
}
