package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.xio.RedisUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;

public class TBCALL implements ICallableProgramGiving {

	final static String HOST;
	final static String PORT;
	final static boolean LOG_ENABLED;
	final static RedisUtil REDIS_UTIL;

	/**
	 * Fetch state persists across calls on the same instance: FG fills the result list and index
	 * that GN, GP, GF and GL then use.
	 */
	List<String> resultsFromFetchKey = null;
	String resTableName = "";
	int fetchKeyIndex = -1;
	Variable firstKey = null;

	static {
		// Each setting falls back to a default when findProperty finds nothing. A PORT that is not
		// numeric makes class initialization fail. Logging is on only for "true", in any case.
		String host = findProperty("tblbase.host");
		HOST = host != null ? host : "redis://localhost";
		String port = findProperty("tblbase.port");
		PORT = port != null ? port : "6379";
		String logredis = findProperty("logredis");
		LOG_ENABLED = logredis != null ? Boolean.valueOf(logredis) : false;
		REDIS_UTIL = new RedisUtil(HOST, Integer.parseInt(PORT), LOG_ENABLED);
	}

	/**
	 * method to perform the call of a Callable program.
	 * 
	 * @return 1
	 */
	public Object callGiving() {
		return new Numeric(1);
	}

	/**
	 * method to perform the call of a Callable program.
	 * 
     */
	public void call() {
		// Do nothing here.
	}

	@Override
	public Object callGiving(parameterList param) {
		// Always returns an empty Numeric; results reach the caller only through the parameter
		// areas.
		call(param) ;
		return new Numeric();
	}
	
	@Override
	public void call(parameterList param) 
	{
		Variable commandArea = null;
		Variable parm2 = null;
		Variable ioArea = null;
		Variable keyInfo = null;
		Variable tableList = null;
		Variable defineArea = null;
		Variable statusArea = null;
		Variable baseName = null;
		Variable altDefArea = null;
		
		if (param != null) {
			// See the various TBCALL config in the table below. Not all of
			// these can be supported.
			//
			// Various CALL styles; OS2200-ASM vs OSD/UX
			// (a) CALL 'TBCALL' USING S-COMMAND-AREA, S-ALTERNATE-DEFINITION,
			// S-IO-AREA. "Most versatile"
			// (a1) CALL 'TBCALL' USING S-COMMAND-AREA, fill-area, fill-area OR CALL
			// 'TBCALL' USING S-COMMAND-AREA, fill-area
			// (b) CALL FUNCTION USING S-COMMAND-AREA, fill-area
			// (b1) CALL FUNCTION USING S-COMMANDAREA
			//
			// by object-module layout, we infer that S-ALTERNATE-DEFINITION==PK-KEY-INFO
			// Since "S-IO-AREA" is never used, in OSD/UX; infer it means
			// "fill-area"
			//
			// I/O Areas
			int plength = param.getLength();
			// One parameter sets only the command area. With two, the second is mapped below by
			// command code. With three, they are the I/O area and key. Any other count maps
			// nothing.
			if (plength == 1) {
				commandArea = param.getVariable(0); // S-COMMAND-AREA 
			} else if (plength == 2) {
				commandArea = param.getVariable(0); // S-COMMAND-AREA 
				parm2 = param.getVariable(1); 		// S-IO-AREA 
			} else if (plength == 3) {
				commandArea = param.getVariable(0); // S-COMMAND-AREA 
				ioArea = param.getVariable(1);      // S-IO-AREA
				keyInfo = param.getVariable(2);     // (a1) 'S-ALTERNATE-DEFINITION': PK-KEY-INFO
			}

			Variable commandCode = null;
			Variable tableName = null;
			Variable tableFound = null;
			Variable errorCode = null;
			Variable count = null;

			if (null != commandArea) {
				commandCode = commandArea.getChild(); // S-COMMAND-CODE
				tableName = commandCode.getSibling(); // S-TABLE-NAME
				tableFound = tableName.getSibling();  // S-TABLE-FOUND
				errorCode = commandArea.getChild(4);  // S-ERROR-CODE
				count = commandArea.getChild(5);      // S-COUNT
			}

			String commandCodeStr = null;
			if(commandCode != null){
				commandCodeStr = commandCode.toText();  
			}else{
				commandCodeStr = "";
			}
			// map the second parameter to its area according to the command code
			if (null != parm2) {
				switch (commandCodeStr) {
				case "CS": // CLOSE SCHEMA
				case "LS": // LIST TABLE(S)
					statusArea = parm2; // call 'TBCALL' using S-COMMAND-AREA
					break;
				case "SK": // SKIP RECORDS
				case "FK": // FETCH BY KEY
				case "FC": // FETCH BY PART OF A KEY 
				case "FG": // FETCH BY GENERIC KEY
				case "GF": // GET THE FIRST MATCHING RECORD
				case "GL": // GET THE LAST MATCHING RECORD
				case "GN": // GET THE NEXT MATCHING RECORD
				case "GP": // GET THE PREVIOUS MATCHING RECORD
					ioArea = parm2; // call 'TBCALL' using S-COMMAND-AREA fill-area
					break;
				case "GD": // GET TABLE DEFINITION
					defineArea = parm2; // call 'TBCALL' using S-COMMAND-AREA, fill-area
					if (defineArea != null) {
						defineArea.getChild(1).fromText("S");
						defineArea.getChild(24).fromText("R");   			// Set to Redis
						defineArea.getChild(25).fromText("N");
						tableFound.fromText("Y");
					}
					break;
				case "CA":
					baseName = parm2;
					altDefArea = keyInfo;
					break;
				case "IA":
				case "OR":
					baseName = parm2;
					break;
				}
			}
			// A repeated FG whose key text matches the remembered key becomes GN, so identical FG
			// calls walk the result list. A different key replaces the remembered one (a copy, so
			// that a new key in the same field is seen) and is fetched anew; any other command
			// forgets it, so the next FG is fetched anew too.
			if ("FG".equalsIgnoreCase(commandCodeStr)) {
				if(firstKey!=null && keyInfo!=null){
					if(!firstKey.toText().equals(keyInfo.toText())){
						firstKey.fromText(keyInfo.toText());
						resultsFromFetchKey = null;
					}else{
						System.out.println("Fetch NEXT Generic");
						commandCodeStr = "GN";
					}
				}else if(firstKey==null && keyInfo!=null){
					firstKey = new Variable(keyInfo.toText());
					resultsFromFetchKey = null;
				}else{
					firstKey = null;
				}
			}else{
				firstKey = null;
			}

			// Trailing blanks are removed, and a key of leading blanks then "*" becomes "*", e.g.
			// "   *  " gives "*". With fewer than three parameters key is null.
			String key = keyInfo != null ? keyInfo.toText().replaceAll("\\s+$", "") : null;
			key = key !=null ? key.replaceAll("^(\\s+)(\\*)$", "$2") : null;

			if (!(commandCodeStr.contains("LS") || commandCodeStr.contains("CS"))) {
				// A blank table name is only logged; the command still runs.
				if (tableName.toText().trim().length() == 0) {
					log("** TableName is blank");
				}
			}

			List<String> resultList = resultsFromFetchKey;
			if (tableName.toText().trim().length()!=0 && resultList != null) {
				// Switching tables empties the cached list in place, so the next FG fetches anew.
				// The comparison uses the untrimmed name.
				if(resTableName.compareTo(tableName.toText())!=0){
					resultList.clear();
					resTableName = tableName.toText();
				}
			}
			switch (commandCodeStr) {
			// These commands only print a message; LS and unknown codes do nothing.
			case "OR": //OPEN TABLE FOR READ
				System.out.println("Open For Read"); 
				break;
			case "CL": //CLOSE TABLE
				System.out.println("Close Table"); 
				break;
			case "RL": //RELEASE TABLE(S)
				System.out.println("Release Table"); 
				break;
			case "ST": //STORE TABLE
				System.out.println("Store Table"); 
				break;
			case "MT": //BULK DELETE OF CONTENTS
				System.out.println("Empty Table"); 
				break;
			case "XT": //MARK AS OBSOLETE
				System.out.println("Eliminate Table"); 
				break;
			case "DT": //SET TABLE DEFINITION
				System.out.println("Define Table"); 
				break ;
			case "OW": //OPEN TABLE FOR UPDATE
				System.out.println("Open For Write"); 
				break;
			case "VS": //VIRTUAL SYSTEM
				System.out.println("Virtual System"); 
				break;
			case "FK": // FETCH BY KEY
				fetchByKey(ioArea, key, tableName, tableFound, errorCode, count);
				break;
			case "FG": // FETCH BY GENERIC KEY
				fetchByGeneric(ioArea, tableName, tableFound, errorCode, count, key, resultList);
				break;
			case "GF": // GET THE FIRST MATCHING RECORD
				getFirst(ioArea, tableFound, errorCode);
				break;
			case "GL": // GET THE LAST MATCHING RECORD
				getLast(ioArea, tableFound, errorCode);
				break;
			case "GN": // GET THE NEXT MATCHING RECORD
				getNext(ioArea, tableFound, errorCode, count);
				break;
			case "GP": // GET THE PREVIOUS MATCHING RECORD
				getPrevious(ioArea, tableFound, errorCode, count);
				break;
			case "LS": // LIST SCHEMA
				break; 
			default:
				break;
			}
		}
	}

	/**
	 * Found: Y, error 0, count 1, record in ioArea. Not found: N, count 0, error 100, ioArea
	 * unchanged.
	 */
	private void fetchByKey(Variable ioArea, String keyInfo, Variable tableName, Variable tableFound,
			Variable errorCode, Variable count) {
		String fetchedRecordByKey = REDIS_UTIL.fetchByKey(tableName.toText().trim(), keyInfo);
		if (Objects.nonNull(fetchedRecordByKey)) {
			log("FK: Record found by key(" + fetchedRecordByKey + ")");
			tableFound.fromText("Y");
			errorCode.fromInt(0);
			count.fromInt(1);
			ioArea.fromText(fetchedRecordByKey);
		} else {
			log("FK: No record found!");
			tableFound.fromText("N");
			count.fromInt(0);
			errorCode.fromInt(100);
		}
	}

	private void fetchByGeneric(Variable ioArea, Variable tableName, Variable tableFound, Variable errorCode,
			Variable count, String key, List<String> resList) {
		// A non-empty cached list is reused with its index kept; otherwise the list is fetched
		// again and the index reset to 0.
		if (resList != null && !resList.isEmpty()) {
			resultsFromFetchKey = resList;
		} else {
			resultsFromFetchKey = REDIS_UTIL.getFetchByGeneric(tableName.toText().trim(), key);
			resTableName = tableName.toText();
			fetchKeyIndex = 0;
		}
		if (Objects.nonNull(resultsFromFetchKey) && !resultsFromFetchKey.isEmpty()) {
			log("FG: Records found. size(" + resultsFromFetchKey.size() +")");
			log("FG: Records index: " + String.valueOf(fetchKeyIndex));
			// Past the end, the index is clamped to the last entry and N is reported with count
			// set to the list size; the error code is left as it was.
			if(fetchKeyIndex>=resultsFromFetchKey.size()){
				fetchKeyIndex = resultsFromFetchKey.size() -1;
				log("FG: Ran out of records");
				tableFound.fromText("N");
				count.fromInt(resultsFromFetchKey.size());
				return;
			}
			tableFound.fromText("Y");
			errorCode.fromInt(0);
			String nextRecord = REDIS_UTIL.fetchByKey(resultsFromFetchKey.get(fetchKeyIndex));
			// count is 1-based: index 0 gives count 1. The index stays on the record returned, as
			// GN and GP expect.
			count.fromInt(fetchKeyIndex + 1);
			log("FG: Fetch By Generic record (" + nextRecord + ")");
			ioArea.fromText(nextRecord);
		} else {
			log("FG: No record found!");
			tableFound.fromText("N");
			count.fromInt(0);
			errorCode.fromInt(100);
		}
	}

	private void getPrevious(Variable ioArea, Variable tableFound, Variable errorCode, Variable count) {
		ioArea.fromText(null);
		if (resultsFromFetchKey != null && !(resultsFromFetchKey.isEmpty())) {
			String prevKey;
			// The index stops at 0, so GP at the start rereads the first record.
			fetchKeyIndex = (fetchKeyIndex - 1) < 0 ? 0 : fetchKeyIndex - 1;
			prevKey = resultsFromFetchKey.get(fetchKeyIndex);
			String prevRecord = REDIS_UTIL.fetchByKey(prevKey);
			log("GP: Get Previous prevKey(" + prevKey + ") prevRecord(" + prevRecord + ")");
			count.fromInt(fetchKeyIndex + 1);
			tableFound.fromText("Y");
			errorCode.fromInt(0);
			ioArea.fromText(prevRecord);
		} else {
			log("GP: No record found!");
		}
	}

	private void getNext(Variable ioArea, Variable tableFound, Variable errorCode, Variable count) {
		ioArea.fromText(null);
		List<String> resultList = resultsFromFetchKey;
			if (resultList != null && !(resultList.isEmpty())) {
				String nextKey;
				String nextRecord;
				// The index advances before the read and is clamped as in fetchByGeneric.
				fetchKeyIndex = fetchKeyIndex + 1; 
				if(fetchKeyIndex >= resultList.size()){
					fetchKeyIndex = resultList.size() - 1;
					
					log("GN: Ran out of records");
					tableFound.fromText("N");
					count.fromInt(resultList.size()); 
					return;
				}
				nextKey = resultList.get(fetchKeyIndex);
				nextRecord = REDIS_UTIL.fetchByKey(nextKey);
				log("GN: Get Next nextKey(" + nextKey + ") nextRecord(" + nextRecord + ")");
				count.fromInt(fetchKeyIndex + 1); 
				tableFound.fromText("Y");
				errorCode.fromInt(0);
				ioArea.fromText(nextRecord);
			} else {
				log("GN: No record found!");
				tableFound.fromText("N");
				count.fromInt(0);
			}
	}

	/**
	 * tableFound starts as N so an empty list reports not found. GF and GL do not move the index.
	 */
	private void getFirst(Variable ioArea, Variable tableFound, Variable errorCode) {
		ioArea.fromText(null);
		tableFound.fromText("N");
		if (resultsFromFetchKey != null && !(resultsFromFetchKey.isEmpty())) {
			new RedisUtil(HOST, Integer.parseInt(PORT),LOG_ENABLED);
			String firstKey = resultsFromFetchKey.get(0);
			String firstRecord = REDIS_UTIL.fetchByKey(firstKey);

			log("GF: Get First firstKey(" + firstKey + ") firstRecord(" + firstRecord + ")");

			tableFound.fromText("Y");
			errorCode.fromInt(0);
			ioArea.fromText(firstRecord);
		} else {
			log("GF: No record found!");
		}
	}

	private void getLast(Variable ioArea, Variable tableFound, Variable errorCode) {
		ioArea.fromText(null);
		List<String> resultList = resultsFromFetchKey;
			if (resultList != null && !(resultList.isEmpty())) {
				RedisUtil redisUtil = new RedisUtil(HOST, Integer.parseInt(PORT), LOG_ENABLED);
				String lastKey = resultList.get(resultList.size() - 1);
				String lastRecord = redisUtil.fetchByKey(lastKey);
				log("GL: Get Last lastKey(" + lastKey + ") lastRecord(" + lastRecord + ")");
				tableFound.fromText("Y");
				errorCode.fromInt(0);
				ioArea.fromText(lastRecord);
			} else {
				log("GL: No record found!");
			}
	}

    /**
     * method that performs clean-up on the class instance.
     * does nothing.
     */
	public void cancel() 
	{
		// does not have to do anything
	}

    /** 
     * method that redirects calls or returns null.
     */
	public String redirectCall() 
	{
		return null;
	}
	
	private static void log(String message){
		if(LOG_ENABLED){
			System.out.println(message);
		}
	}
	/**
	 * Lookup order: system property, runtime global parameter, then deploy.properties on the
	 * classpath, reread on each lookup. Returns null when none has the key.
	 */
	private static String findProperty(String prop){
		String propValue = System.getProperty(prop);
		if(propValue == null){
			propValue = RuntimeEnvironment.getGlobalParameter(prop);
			if(propValue == null){
				try (InputStream input = TBCALL.class.getClassLoader().getResourceAsStream("deploy.properties")) {
					Properties properties = new Properties();
					if (input == null) {
						System.err.println("Unable to find deploy.properties on classpath");
					} else {
						properties.load(input);
						propValue = properties.getProperty(prop);
					}
				}catch (IOException ex) {
					LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
				}
			}
		}
		return propValue;
	}
}
