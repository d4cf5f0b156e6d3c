/*
 * Loads a fixed table of Oracle error codes and states, paired with DB2 codes, states and
 * messages, into the inherited list that the base class searches. Each row becomes one
 * SqlStateMap, added in table order, so lookups that stop at the first match prefer earlier rows.
 */
package com.welbenex.ecs.exec;

import java.util.logging.Level;

// Maps Oracle error codes and states to their DB2 equivalents.
public class SqlStateOracle2DB2Mapper extends SqlStatesAbstractMapper {

	@Override
	public void initialize() {}
	
	/**
	 * Columns per row: source code, source state, source message (may hold ${n} placeholders),
	 * target code, target state, target message.
	 */
	String[][] mappings = {
			{	"00002","02000",	"C5:${1}",							"100",	"02000",				"No data found"}	// translates to DB2 positive SQLCODE 100
			,{	"01403",	"02000",		"",				"100",	"02000",		"No data found"}
			
			,{	"02291",	"23000",		"",				"-530",	"23503",		""}	// parent key not found
			,{	"02292",	"23000","constraint (${1}) violated | - ${2}",				"-532",	"23504",		"Child not found (delete)"}	// child record found on parent delete 

			,{	"20980",	"",		"",				"-551",	"42501",		"User does not have package privilege for operation"}
			,{	"20982",	"",		"",				"-551",	"42501",		"User does not have package privilege for operation"}
			
			
			,{	"01031",	"",		"",				"-551",	"42501",		"Insufficient privilege to perform operation on object"}	// insufficient privileges

			
			,{	"00001",	"23000",		"",				"-803",	"23505",		"Unique constraint violation"}
			
			,{	"01422",	"",	"",				"-811",	"21000",		"Exact fetch returns more than requested number of rows"}
			,{	"01427",	"",	"",				"-811",	"21000",		"Single-row subquery returns more than one row"}
			
			// date conversion errors
			,{	"01830",	"22008",	"",				"-181",	"22007",		"Date format picture ends before converting entire input string"}
			,{	"01841",	"22008",	"",				"-181",	"22007",		"(Full) year must be between -4713 and +9999, and not 0"}
			,{	"01843",	"22008",	"",				"-181",	"22007",		"Bad month"}
			,{	"01847",	"22008",	"",				"-181",	"22007",		"Bad year"}
			,{	"01858",	"22008",	"",				"-181",	"22007",		"not numeric where numeric expected in date"}

		};
	
	/**
	 * Field initializers run before this body, so mappings is already filled when the loop reads
	 * it.
	 */
	public SqlStateOracle2DB2Mapper() {
		try {
			for (int i = 0; i < mappings.length; i++) {
				// Codes are parsed as integers, so "00002" becomes 2 and "-530" stays -530; an
				// empty code becomes null.
				SqlStateMap ssm = new SqlStateMap(mappings[i][0].length()>0?Integer.parseInt(mappings[i][0]):null, mappings[i][1], mappings[i][2], mappings[i][3].length()>0?Integer.parseInt(mappings[i][3]):null, mappings[i][4], mappings[i][5]);
				sqlStatesMap.add(ssm);
		    }
		} catch (Exception err) {
			// A row that fails to parse is logged and ends loading; rows added before it stay in
			// the list.
			LogSetup.LOGGER.log(Level.WARNING, err.getMessage(), err);
		}
		
	}
}
