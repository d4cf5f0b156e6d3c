package com.welbenex.ecs.exec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Base mapper that translates SQL states, error codes and messages from one database to another.
 */
public abstract class SqlStatesAbstractMapper implements SqlStatesMapper {


	/**
	 * List order is lookup order; every lookup returns the first matching row.
	 */
	protected ArrayList<SqlStateMap> sqlStatesMap = new ArrayList<SqlStateMap>();
	
	@Override
	abstract public void initialize();
	
	@Override
	public SqlStateMap getStateMap(String sqlState) {
		for (SqlStateMap ssm : sqlStatesMap) {
			// Matches on the target state, exactly and case-sensitively.
			if (ssm.getTargetState().equals(sqlState))  return ssm;
		}
		return null;
	}
 
	/*
	 * An error code may appear in more than one mapping; the first mapping with a matching source error code is returned.
	 */
	public SqlStateMap getStateMap(int sqlErrorCode) {
		for (SqlStateMap ssm : sqlStatesMap) {
			if (ssm.getSourcecode() != null && ssm.getSourcecode().intValue() == sqlErrorCode)  return ssm;
		}
		return null;
	}

	@Override
	public SqlStateMap getSqlStateMapFromSqlState(String targetState) {
		return getStateMap(targetState);
	}
	
	@Override
	public SqlStateMap getSqlStateMapFromSqlState(String targetState, SQLException e, String stmtType) {
		// A missing exception or message counts as "", which only rows with an empty pattern can
		// match.
		String actualMsg = (e!=null && e.getMessage() != null) ? e.getMessage() : "";
		for (SqlStateMap ssm : sqlStatesMap) {
			if (!ssm.getTargetState().equalsIgnoreCase(targetState)) continue;
			String rowStmtType = ssm.getStmtType();
			// A row with a statement type applies only when the caller's type equals it, ignoring
			// case. A null caller type skips such rows, and rows with no type match any caller.
			if (rowStmtType!=null && !rowStmtType.isEmpty() && (stmtType == null || !rowStmtType.equalsIgnoreCase(stmtType))) continue;
			if (messagePrefixMatches(ssm.getTargetMessage(), actualMsg)) return ssm;
		}
		// no match: fall back to the plain state lookup
		return getSqlStateMapFromSqlState(targetState); 
	}

	/**
	 * Determines if the {@link SQLException} message matches the expected message pattern.
	 * A match occurs if the expected message or the portion of the expected message before placeholders
	 * is contained within the actual message, ignoring case. Trailing quotes are stripped
	 * from the expected message prior to comparison.
	 *
	 * @param expectedMessage the message pattern used to match the {@link SQLException}
	 * @param actualMessage the message of the {@link SQLException} to be matched
	 * @return true if the SQLException message matches the message pattern; false otherwise
	 */
	protected boolean messagePrefixMatches(final String expectedMessage, final String actualMessage) {
	    if(expectedMessage == null || expectedMessage.isEmpty()) return true;
	    // the expected message might contain placeholders that will not exist in the final sql exception
	    // process any placeholders
	    String messageToUse = expectedMessage;
	    // Only the text before the first placeholder is compared. For example, "unique \"${1}\""
	    // becomes "unique" after truncating, trimming and stripping the quote.
	    int index = messageToUse.indexOf("${");
	    if(index >= 0) {
	       // truncate at the first placeholder
	       messageToUse = messageToUse.substring(0 , index);
	    }
	    // strip trailing quotes, if any
	    messageToUse = messageToUse.trim();
	    while(messageToUse.endsWith("\"") || messageToUse.endsWith("'")) {
	       messageToUse = messageToUse.substring(0 , messageToUse.length() - 1).trim();
	    }
	    // A pattern that starts with a placeholder leaves nothing to compare, so it matches any
	    // message.
	    if (messageToUse.isEmpty()) return true;
	    // a reported message matches if it contains the expected text
	    if (actualMessage == null) return false;
	    // Containment ignoring case, so "UNIQUE" matches "ora: unique constraint".
	    return actualMessage.toUpperCase().contains(messageToUse.toUpperCase());
	}
	
	@Override
	public String getMappedMessageFromState(String sqlState, SQLException e) {
		// Without an exception or message, the row's source message is returned unfilled.
		String givenMessage = (e != null && e.getMessage() != null) ? e.getMessage().trim() : "";
		for (SqlStateMap ssm : sqlStatesMap) {
			// This matches on the source state, unlike the target-state lookups, and uses only the
			// first matching row.
			if (!ssm.getSourceState().equalsIgnoreCase(sqlState)) continue;
			// if have a ${n} we will pass the statemap to be built out further based on the given message
			SqlStateMap ssmCopy = new SqlStateMap(ssm); // work on a copy so the shared mapping is not changed
			if (ssmCopy!=null && givenMessage!=null) {
				transferMessageVariables(ssmCopy,givenMessage);  
				return ssmCopy.getSourceMessage();
			}
		}
		return null;
	}

	@Override
	public SqlStateMap getMessage(SQLException e) {
		// The exception's state is matched against the target state.
		SqlStateMap ssm = getStateMap(e.getSQLState());		
		if (ssm!=null) {
			// if have a ${n} we will pass the statemap to be built out further based on the given message
			SqlStateMap ssmCopy = new SqlStateMap(ssm); // work on a copy so the shared mapping is not changed
			// With no message, the copy is returned without substitution.
			String givenMessage = e.getMessage()!=null?e.getMessage().trim():"";
			if (ssmCopy!=null && givenMessage!=null) {
				return transferMessageVariables(ssmCopy,givenMessage);  	
			}
		}
		return null;
	}

	
	@Override
	public SqlStateMap getMessage(SQLException e, String stmtType) {
		if (e==null) return null;
		SqlStateMap ssm = getSqlStateMapFromSqlState(e.getSQLState(), e, stmtType);		
		if (ssm!=null) {
			// if have a ${n} we will pass the statemap to be built out further based on the given message
			SqlStateMap ssmCopy = new SqlStateMap(ssm); // work on a copy so the shared mapping is not changed
			// With no message, the copy is returned without substitution.
			String givenMessage = e.getMessage()!=null?e.getMessage().trim():null;
			if (givenMessage!=null) {
				return transferMessageVariables(ssmCopy,givenMessage);  	
			}
			else return ssmCopy;
		}
		return null;
	}
	@Override
	public String getMappedMessageFromState(String sqlState, SQLException e, String stmtType) {
		if (e == null) return getMappedMessageFromState(sqlState, e);  // default value
		SqlStateMap ssm = getSqlStateMapFromSqlState(sqlState, e, stmtType);
		if (ssm==null) return null;
		SqlStateMap ssmCopy = new SqlStateMap(ssm); // work on a copy so the shared mapping is not changed
		String givenMessage = e.getMessage()!=null?e.getMessage().trim():null;   // though this could be empty
		if (givenMessage!=null) {
			transferMessageVariables(ssmCopy,givenMessage);
		}
		// Returns the source-side message, with placeholders filled in only if values could be
		// read from the exception message.
		return ssmCopy.getSourceMessage();
	}

	// Helpers that temporarily replace parentheses and double quotes with control characters.
	protected String hideParenthesis(String input) {
		// hideParenthesis and recoverParenthesis are inverses only for input that does not already
		// contain characters 27 or 28.
		String output = input.replace('(', (char) 27); // Esc
		output = output.replace(')', (char) 28);  // file separator
		return output;
	}

	
	protected String recoverParenthesis(String input) {
		String output = input.replace((char) 27, '(');
		output = output.replace((char) 28, ')');
		return output;
	}

	protected String recoverDoubleQuote(String input) {
		return input.replace((char) 30, '\"'); 
	}
	/**
	 * Reversed by recoverDoubleQuote, provided the input holds no character 30.
	 */
	protected String hideDoubleQuote(String input) {
		return input.replace('\"',(char) 30);  // Record Separator as part of ASCII to 31
	}

	
	protected class MessageVariable {
		private String preAmble="";
		private String variable = "";
		private String postAmble = "";
	}
		
	/**
	 * Uses the target message as a template to read ${n} values out of the current database
	 * message, then writes them into the copy's source message. For example, template "Key ${1} in
	 * ${2}.", message "Key 42 in T1." and source "dup ${1}/${2}" give "dup 42/T1", processing ${1}
	 * and then ${2}.
	 */
	private SqlStateMap transferMessageVariables(SqlStateMap statemap, String curDbMessage) {
		String srcMsg = statemap.getSourceMessage().trim();
		final int ERRBUFFER_SIZE = 270;
		if (srcMsg == null || srcMsg.length() == 0 || curDbMessage.length() == 0) {
			return statemap; // because we have no parms information, or the message given no replacable string info
		}
		else if (statemap.getSourceMessage().indexOf("${") < 0) {
			return statemap; // nothing to substitute in the source message
		}

		// double-quote-delimited strings (or in Sybase the ' delimited string constants)
		String CHARS = hideDoubleQuote("[()a-zA-Z0-9_/:\\.\\-=\" ]*" );
		String CHARSGROUP = "(" + CHARS + ")";
		
		// compiled but not used for the substitution below
		Pattern.compile(CHARSGROUP + "\\$\\{(\\d)}" + CHARSGROUP);

		
		try {
			MessageVariable mv = null;

			// Kept in the order the placeholders appear in the target message, the order their values are read in.
			HashMap<Integer, MessageVariable> hmap = new LinkedHashMap<Integer, MessageVariable>();

			/*
			 * Finds ${0}..${9} in the target message and records, for each, the text preceding and following it
			 */
		
			char [] outBuffer = new char[ERRBUFFER_SIZE];    
			Arrays.fill( outBuffer, ' ' );
			
			String tgtMessage = statemap.getTargetMessage();
			int varStart=0;
			int postAmbleStrt=0;
			// the state lists contain vars as ${1}, ${2} that map to values in the database message
			for (int i = 0; i < tgtMessage.length(); i++) {
				char charAt = tgtMessage.charAt(i);
				// Only single-digit placeholders are recognised.
				if (charAt == '$' && i+3 < tgtMessage.length() && tgtMessage.charAt(i+1) == '{' && tgtMessage.charAt(i+3) == '}' && tgtMessage.charAt(i+2) >= '0' && tgtMessage.charAt(i+2) <= '9') {
					// collect any selected strings for post-amble and seed the pre-Amble
					if (mv != null) {
						mv.postAmble = tgtMessage.substring(postAmbleStrt,i); // text between the previous variable and this one
						// Later variables therefore get an empty preamble; the text between two
						// placeholders is kept as the previous variable's postamble.
						varStart = i;
					}
					mv = new MessageVariable();
					mv.preAmble = tgtMessage.substring(varStart,i); // text before this variable
					mv.variable = null; // the value, once read from the database message
					int varnbr = Integer.parseInt(tgtMessage.substring(i+2,i+3));
					// Moves to the '}', and the loop increment then steps past it.
					i=i+3; // $ 0 }
					postAmbleStrt=i+1;
					// If a number repeats, the first occurrence's surrounding text is kept.
					if (!hmap.containsKey(varnbr)) hmap.put(varnbr, mv);
					else SqlContext.log("Duplicate error message substutition value, first occurance value will be used");
				}
			}
			if (mv != null) {
				mv.postAmble = tgtMessage.substring(postAmbleStrt); // text after the last variable
			}

			
				if (hmap.size() > 0) {
					int idxStart = 0;
					int preIdx = 0;
					int idxEnd = 0;
					String msg;
					msg = curDbMessage.replaceAll("(\\r|\\n)",""); // drop line breaks
					// A single pass, so four spaces become two, not one.
					msg = msg.replaceAll("  "," "); // fold double spaces to single spaces
					for (int key : hmap.keySet()) {
						mv = hmap.get(key);
						if (mv.preAmble.length() >= 0) {
							if (mv.preAmble.length() > 0) { // front end matching up to here
								preIdx = msg.indexOf(mv.preAmble);
							}
							if (preIdx >= idxStart) {  //subsequent steps must match
								// look for postamble
								if (mv.postAmble.length() == 0) mv.variable = msg.substring(preIdx + mv.preAmble.length());  //to end of message
								else {
									idxEnd = msg.indexOf(mv.postAmble, preIdx + mv.preAmble.length()); // back end matching after the preamble
									if (idxEnd > preIdx) {
										mv.variable = msg.substring(preIdx + mv.preAmble.length(), idxEnd); 
									}
								}							
							}
						}
						// Cuts off the consumed text so the next variable is searched for after
						// it. In the example, "Key 42 in T1." becomes "T1.". A value not read ends
						// the reading, as the text after it can no longer be placed.
						if (mv.variable == null) break;
						msg = msg.substring(preIdx + mv.preAmble.length() + mv.variable.length() + mv.postAmble.length()); // step forward past the preamble, value and postamble
                        idxStart = 0; // start this off with
                        preIdx = 0; // start this off with
				    }
				
					Pattern allrep = Pattern.compile("(\\$\\{(\\d)})");
					Matcher m = allrep.matcher(statemap.getSourceMessage());

					StringBuilder sb = new StringBuilder ();
					int start = 0;
					// Every ${n} in the source message is replaced by the value captured for n; a
					// ${n} whose value could not be read stays as it is.
					while (m.find()) {
						if (m.groupCount() == 2) {
							sb.append(statemap.getSourceMessage().substring(start, m.start()));
							start = m.end();
							int varnbr = Integer.parseInt(m.group(2));
							// >>> this can raise a NPE exception
							sb.append(hmap.get(varnbr).variable != null ? hmap.get(varnbr).variable : m.group(1)); 
						}
					}
					sb.append(statemap.getSourceMessage().substring(start)); // capture the tail of the string
					statemap.setSourceMessage(sb.toString());
				}
		} catch (Exception e){
			// On any exception the source message is left unchanged, because it is only set after
			// substitution completes.
			SqlContext.log(e);
		}
		return statemap;
	}


	
	@Override
	public SqlStateMap getStateFromErrorCode(int errorCode) {
		for (SqlStateMap ssm : sqlStatesMap) {
			// Rows without a source code are skipped, and the first row with an equal code wins.
			if (ssm.getSourcecode() != null && ssm.getSourcecode().equals(errorCode)) return ssm;
		}
		// If no table row matches, the state is derived from the numeric code.
		return getStatesFromOriginalErrorCode(errorCode);
	}
	
	
	/**
	 * Returns a new map with only the target state set, or null for codes outside every case and
	 * range. Explicit cases are checked before ranges, so 1001 gives 24000 while 1050 falls in
	 * 1000-1099 and gives 72000.
	 */
	public SqlStateMap getStatesFromOriginalErrorCode(int errorCode) {
		SqlStateMap stm = new SqlStateMap();
		switch (errorCode) {
			case 0:		return stm.setTargetState("00000");
			case 1:		return stm.setTargetState("23000");
			case 22:	return stm.setTargetState("42000");
			case 251:	return stm.setTargetState("42000");
			case 911:	return stm.setTargetState("22019");
			case 1001:	return stm.setTargetState("24000");
			case 1002:	return stm.setTargetState("24000");
			case 1003:	return stm.setTargetState("24000");
			case 1024:	return stm.setTargetState("22023");
			case 1031:	return stm.setTargetState("42000");
			case 1095:	return stm.setTargetState("02000");
			case 1401:	return stm.setTargetState("22001");
			case 1402:	return stm.setTargetState("44000");
			case 1403:	return stm.setTargetState("02000");
			case 1405:	return stm.setTargetState("22002");
			case 1406:	return stm.setTargetState("22001");
			case 1410:	return stm.setTargetState("24000");
			case 1411:	return stm.setTargetState("22022");
			case 1424:	return stm.setTargetState("22025");
			case 1425:	return stm.setTargetState("22019");
			case 1426:	return stm.setTargetState("22003");
			case 1427:	return stm.setTargetState("21000");
			case 1438:	return stm.setTargetState("22003");
			case 1455:	return stm.setTargetState("22003");
			case 1457:	return stm.setTargetState("22003");
			case 1476:	return stm.setTargetState("22012");
			case 1479:	return stm.setTargetState("22024");
			case 1480:	return stm.setTargetState("22024");
			case 1488:	return stm.setTargetState("22023");
			case 1490:	return stm.setTargetState("42000");
			case 1491:	return stm.setTargetState("42000");
			case 1492:	return stm.setTargetState("42000");
			case 1493:	return stm.setTargetState("42000");
			case 2091:	return stm.setTargetState("40000");
			case 2092:	return stm.setTargetState("40000");
			case 2100:	return stm.setTargetState("82100");
			case 2101:	return stm.setTargetState("82101");
			case 2102:	return stm.setTargetState("82102");
			case 2103:	return stm.setTargetState("82103");
			case 2104:	return stm.setTargetState("82104");
			case 2105:	return stm.setTargetState("82105");
			case 2106:	return stm.setTargetState("82106");
			case 2107:	return stm.setTargetState("82107");
			case 2108:	return stm.setTargetState("82108");
			case 2109:	return stm.setTargetState("82109");
			case 2110:	return stm.setTargetState("82110");
			case 2111:	return stm.setTargetState("82111");
			case 2112:	return stm.setTargetState("21000");
			case 2113:	return stm.setTargetState("82112");
			case 2114:	return stm.setTargetState("24000");
			case 2115:	return stm.setTargetState("82113");
			case 2116:	return stm.setTargetState("82114");
			case 2117:	return stm.setTargetState("24000");
			case 2118:	return stm.setTargetState("24000");
			case 2119:	return stm.setTargetState("82115");
			case 2120:	return stm.setTargetState("82116");
			case 2121:	return stm.setTargetState("08003");
			case 2122:	return stm.setTargetState("24000");
			case 2123:	return stm.setTargetState("82118");
			case 2124:	return stm.setTargetState("22002");
			case 2125:	return stm.setTargetState("82119");
			case 2126:	return stm.setTargetState("07008");
			case 2127:	return stm.setTargetState("81120");
			case 2129:	return stm.setTargetState("82121");
			case 2130:	return stm.setTargetState("82122");
			default:
				// Ranges are tested in this order and the first one that contains the code wins.
				// For example, 1850 gives 22008.
				if (3000 <= errorCode && errorCode <= 3099)	return stm.setTargetState("0A000");
				if (1800 <= errorCode && errorCode <= 1899)	return stm.setTargetState("22008");
				if (4000 <= errorCode && errorCode <= 4019)	return stm.setTargetState("22023");
				if (2290 <= errorCode && errorCode <= 2299)	return stm.setTargetState("23000");
				if (900  <= errorCode && errorCode <= 999 )	return stm.setTargetState("42000");
				if (1700 <= errorCode && errorCode <= 1799)	return stm.setTargetState("42000");
				if (1900 <= errorCode && errorCode <= 2099)	return stm.setTargetState("42000");
				if (2140 <= errorCode && errorCode <= 2289)	return stm.setTargetState("42000");
				if (2420 <= errorCode && errorCode <= 2424)	return stm.setTargetState("42000");
				if (2450 <= errorCode && errorCode <= 2499)	return stm.setTargetState("42000");
				if (3276 <= errorCode && errorCode <= 3299)	return stm.setTargetState("42000");
				if (4040 <= errorCode && errorCode <= 4059)	return stm.setTargetState("42000");
				if (4070 <= errorCode && errorCode <= 4099)	return stm.setTargetState("42000");
				if ( 370 <= errorCode && errorCode <= 429 )	return stm.setTargetState("60000");	
				if ( 600 <= errorCode && errorCode <= 899 )	return stm.setTargetState("60000");	
				if (6430 <= errorCode && errorCode <= 6449)	return stm.setTargetState("60000");
				if (7200 <= errorCode && errorCode <= 7999)	return stm.setTargetState("60000");	
				if (9700 <= errorCode && errorCode <= 9999)	return stm.setTargetState("60000");
				if (  18 <= errorCode && errorCode <= 35  )	return stm.setTargetState("61000");
				if (  50 <= errorCode && errorCode <= 68  )	return stm.setTargetState("61000");	
				if (2376 <= errorCode && errorCode <= 2399)	return stm.setTargetState("61000");	
				if (4020 <= errorCode && errorCode <= 4039)	return stm.setTargetState("61000");
				if ( 100 <= errorCode && errorCode <= 120 )	return stm.setTargetState("62000");	
				if ( 440 <= errorCode && errorCode <= 569 )	return stm.setTargetState("62000");
				if ( 150 <= errorCode && errorCode <= 159 )	return stm.setTargetState("63000");	
				if ( errorCode == 2128 )					return stm.setTargetState("63000");
				if (2700 <= errorCode && errorCode <= 2899)	return stm.setTargetState("63000");	
				if (3100 <= errorCode && errorCode <= 3199)	return stm.setTargetState("63000");
				if (6200 <= errorCode && errorCode <= 6249)	return stm.setTargetState("63000");	
				if ( 200 <= errorCode && errorCode <= 369)	return stm.setTargetState("64000");	
				if (1100 <= errorCode && errorCode <= 1250)	return stm.setTargetState("64000");
				if (6500 <= errorCode && errorCode <= 6599)	return stm.setTargetState("65000");	
				if (6000 <= errorCode && errorCode <= 6149)	return stm.setTargetState("66000");	
				if (6250 <= errorCode && errorCode <= 6429)	return stm.setTargetState("66000");
				if (6600 <= errorCode && errorCode <= 6999)	return stm.setTargetState("66000");	
				if (12100 <= errorCode && errorCode <= 12299)	return stm.setTargetState("66000");	
				if (12500 <= errorCode && errorCode <= 12599)	return stm.setTargetState("66000");
				if ( 430 <= errorCode && errorCode <= 439 )	return stm.setTargetState("67000");
				if ( 570 <= errorCode && errorCode <= 599 )	return stm.setTargetState("69000");	
				if (7000 <= errorCode && errorCode <= 7199)	return stm.setTargetState("69000");
				if (1000 <= errorCode && errorCode <= 1099)	return stm.setTargetState("72000");
				if (1400 <= errorCode && errorCode <= 1489)	return stm.setTargetState("72000");
				if (1495 <= errorCode && errorCode <= 1499)	return stm.setTargetState("72000");
				if (1500 <= errorCode && errorCode <= 1699)	return stm.setTargetState("72000");
				if (2400 <= errorCode && errorCode <= 2419)	return stm.setTargetState("72000");
				if (2425 <= errorCode && errorCode <= 2449)	return stm.setTargetState("72000");
				if (4060 <= errorCode && errorCode <= 4069)	return stm.setTargetState("72000");
				if (8000 <= errorCode && errorCode <= 8190)	return stm.setTargetState("72000");	
				if (12000 <= errorCode && errorCode <= 12019)	return stm.setTargetState("72000");	
				if (12300 <= errorCode && errorCode <= 12499)	return stm.setTargetState("72000");	
				if (12700 <= errorCode && errorCode <= 21999)	return stm.setTargetState("72000");
				if (10000 <= errorCode && errorCode <= 10999)	return stm.setTargetState("90000");	
				return null;
		}
	}

}
