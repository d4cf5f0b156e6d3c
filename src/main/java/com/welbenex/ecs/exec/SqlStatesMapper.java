package com.welbenex.ecs.exec;

import java.sql.SQLException;

/**
 * SQL States and error code mapping interface
 * 
 *
 */
public interface SqlStatesMapper {

	/**
	 * Initialize mapper
	 */
	void initialize();
	
	/**
	 * Look for SQLStateMap by SQL Code in string format
	 * 
	 * @param sqlCode		SQLCODE, or null to map SQL State
	 */
	SqlStateMap getStateMap(String sqlCode);

	/**
	 * Retrieve appropriate SQLState based on SQLCODE
	 * 
	 * @param sqlCode		SQLCODE
	 */
	SqlStateMap getStateFromErrorCode(int sqlCode);
	
	/**
	 * Retrieve SqlStateMap based on SQL state
	 * 
	 * @param sqlState					SQL STATE
	 * @return							SQL state map
	 */
	SqlStateMap getSqlStateMapFromSqlState(String sqlState);

	/**
	 * Retrieve SqlStateMap based on SQL state
	 * 
	 * @param sqlState					SQL STATE
	 * @param e							SQLException
	 * @return							SQL state map
	 */
	default SqlStateMap getSqlStateMapFromSqlState(String sqlState, SQLException e, String sqlVerb) {
		// This default ignores the exception and the verb. Implementations that need them must
		// override this overload.
		return getSqlStateMapFromSqlState(sqlState);
	}

	/**
	 * Retrieve mapped message from SqlException
	 * 
	 * @param e									SQLException
	 * @return									SqlStateMap, or null
	 */
	SqlStateMap getMessage(SQLException e);
	
	/**
	 * Retrieve mapped message from SqlException
	 * 
	 * @param e									SQLException
	 * @return									SqlStateMap, or null
	 */
	default SqlStateMap getMessage(SQLException e, String sqlVerb) {
		// This default drops the verb and delegates to the single-argument form, so overriding
		// only that form still covers both calls.
		return this.getMessage(e);
	}

	/**
	 * Retrieve mapped message based on SQL state
	 * 
	 * @param sqlState							Input SQL state
	 * @param e									JDBC exception
	 * @return									Mapped message
	 */
	String getMappedMessageFromState(String sqlState, SQLException e);

	/**
	 * Retrieve mapped message based on SQL state
	 * 
	 * @param sqlState							Input SQL state
	 * @param e									JDBC exception
	 * @return									Mapped message
	 */
	default String getMappedMessageFromState(String sqlState, SQLException e, String sqlVerb) {
		// This default drops the verb. Mappers whose messages depend on the SQL verb must override
		// this overload.
		return getMappedMessageFromState(sqlState, e);
	}
}
