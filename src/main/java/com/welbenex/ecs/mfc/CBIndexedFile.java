/*
 * Implements an indexed file as a client of a remote VSAM service: each operation builds a
 * VsamRequest, posts it as JSON to the "/vsam" resource through the HostWsAgt made in the
 * constructor, and maps the parsed Response onto a file status. declare() must come first to set
 * assignTo and the status variable. open() then obtains the file handle and session id that read,
 * readNext, start and close send back on every later call. Keys go out and records come back as
 * hex text, with CBL_TRANSFORM converting between ISO-8859-1 and IBM1047 on this side. Every
 * outcome funnels through setIOStatus, which keeps the last error number and writes it into
 * fileStatus when one is declared.
 */
package com.welbenex.ecs.mfc;

import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.UnbufferedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.idxFile;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.libcall.CBL_TRANSFORM;
import com.welbenex.ecs.util.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Indexed file whose records live in a remote VSAM data set, reached through
 * the host web service agent ({@link HostWsAgt}).
 */
public class CBIndexedFile extends idxFile {
	/**
	 * Last error number as stored by setIOStatus: zero or positive, e.g. 10 after end of file;
	 * getPriorError reports it negated.
	 */
	private int priorErrorCode = 0;
    public Variable filenameVariable = null;
	public boolean optional=false;
	public Variable fileStatus = null;
    public enum ACCESSMODE {UNKNOWN, SEQUENTIAL, RANDOM, DYNAMIC }
    public ACCESSMODE accessMode = ACCESSMODE.UNKNOWN;
	public int blockFrom  =0;
	public int blockTo = 0;
	
	public boolean isRecords = false;
	public int  recordFrom = 0;
	public int  recordTo = 0;
	public Variable dependingOn = null;
	
	public int   numberOfKeys = 0;
	/**
	 * Fixed 256 slots; read(intoRecord, waitMode, timeout) uses slot 0 as its key, and when that
	 * slot is null the read sends no key at all.
	 */
	public Variable[] keyArray = new Variable[256];
	
	/**
	 * Holds the bits of the last wait or start mode above its low byte, e.g. 0x0203 gives 2.
	 */
	private int readMode;
	/**
	 * File handle taken from the open reply, -1 after an open that got no usable reply, and echoed
	 * in every later request.
	 */
	private int fileHandle;
	/**
	 * Host session id taken from the open reply whenever it carries one; sent with every later
	 * request.
	 */
	private int sessionId;
	/**
	 * Web service agent built once in the constructor and used by every call on this file.
	 */
	private HostWsAgt hwa;
	
	public CBIndexedFile() {
		super();
		// Handle and read mode start at zero; open() resets the handle to -1 before it asks the
		// host.
		setFileHandle(0);
		setReadMode(0);
		// Resolves the service URL here, so the system property or properties file is read once
		// per instance.
		setHwa();
	}
	
	/**
	 * Returns cburl from deploy.properties on the classpath, or null when the file is absent,
	 * lacks the key or cannot be read; an IOException is only logged.
	 */
	private String getUrlProperty() {
		String url = null;
		try (InputStream input = CBIndexedFile.class.getClassLoader().getResourceAsStream("deploy.properties")) {
            Properties prop = new Properties();
            if (input == null) {
                System.err.println("Unable to find deploy.properties on classpath");
            } else {
            	prop.load(input);
            	url = prop.getProperty("cburl");
            }
		} catch (IOException ex) {
			LogSetup.LOGGER.log(Level.WARNING,ex.getMessage(),ex);
		}
		return url;
	}
	
	/**
	 * Drops reserveModes and forwards to the twelve-argument Variable form.
	 */
	public synchronized idxFile declare(boolean selectOptional, Variable filenameVar, int associateReserve, Variable fileStatusVar, int accOption, Variable keyVar, int blkLow, int blkHigh, boolean recOrBytes, int minRec, int maxRec, Variable depend,  int reserveModes) {
		return declare(selectOptional, filenameVar, associateReserve, fileStatusVar, accOption, keyVar, blkLow, blkHigh, recOrBytes, minRec, maxRec, depend);
	}
	public synchronized idxFile declare(boolean selectOptional, Variable filenameVar,
			int associateReserve, 
			Variable fileStatusVar, int accOption, Variable keyVar, int blkLow,
			int blkHigh, boolean recOrBytes, 
			int minRec, int maxRec, Variable depend) {
		// Records the filename Variable, then declares with its current text as the name.
		this.filenameVariable = filenameVar; 
		String filename=filenameVar.toString();
		return declare(selectOptional, filename, associateReserve, 
				fileStatusVar, accOption, keyVar, 
				blkLow, blkHigh, recOrBytes, 
				minRec, maxRec, depend);
	}
	
	/**
	 * Same as the String overload below; reserveModes is dropped.
	 */
	public synchronized idxFile declare(boolean selectOptional, String filenameVar, 
			int associateReserve, 
			Variable fileStatusVar, int accOption, Variable keyVar, int blkLow,
			int blkHigh, boolean recOrBytes, 
			int minRec, int maxRec, Variable depend, int reserveModes) {
		return declare(selectOptional, filenameVar, 
				associateReserve,
				fileStatusVar, accOption, keyVar, 
				blkLow, blkHigh, recOrBytes, 
				minRec, maxRec, depend);
	}
	public synchronized idxFile declare(boolean selectOptional, String filenameVar, 
			int associateReserve, 
			Variable fileStatusVar, int accOption, Variable keyVar, int blkLow,
			int blkHigh, boolean recOrBytes, 
			int minRec, int maxRec, Variable depend) {
		String func=".declare()";
		this.optional = selectOptional;
		// An assignTo already set is kept, otherwise the name goes through aliasFilename; open()
		// strips a prefix from assignTo, so it must be set before open().
		if (filenameVar != null && this.assignTo==null) {
			this.assignTo = this.aliasFilename(filenameVar,true);
		}
		fileStatus = fileStatusVar;
		// Access codes: 1 SEQUENTIAL, 2 RANDOM, 4 DYNAMIC; any other value, such as 3, gives
		// UNKNOWN.
		if (accOption==1) {
			accessMode = ACCESSMODE.SEQUENTIAL;
		} else if (accOption==2) {
			accessMode = ACCESSMODE.RANDOM;
		} else if (accOption==4) {
			accessMode = ACCESSMODE.DYNAMIC;
		} else accessMode = ACCESSMODE.UNKNOWN;
		
		blockFrom = blkLow;
		blockTo = blkHigh;
		isRecords = recOrBytes;
		recordFrom = minRec;
		recordTo = maxRec;
		dependingOn = depend;
		return this;
	}

	/**
	 * Returns true only when the reply has a vsamresp, a session and rc 0. On a non-zero rc the
	 * handle and session are still kept and the status becomes that rc; any missing or unreadable
	 * reply gives status 90.
	 */
	public synchronized boolean open(int mode)
      throws RuntimeException {
		VsamRequest vsamRequest = new VsamRequest();
		
		// Cleared first so that an open with no usable reply leaves handle and session at -1
		// rather than values from an earlier open.
		setFileHandle(-1);
		setSessionId(-1);
		vsamRequest.cmd = "open";
		// strip off prefix if any
		vsamRequest.dsn = assignTo.replaceFirst("^CB:", "").replaceFirst("^cb:", "");  
		vsamRequest.mode = "rb,type=record";

		HostWsAgt hwa = getHwa();
        // callMfZ does not throw: on an HTTP error or exception it returns JSON with only rc and
        // message, which parses to a Response with session -1 and no vsamresp, so such failures
        // end in status 90.
        String respStr = hwa.callMfZ(vsamRequest,"/vsam");
        Response respObj = null;
        try {
			// A parse failure is only logged; respObj stays null and the status becomes 90 below.
			respObj = hwa.wsmap.readValue(respStr,Response.class);
		} catch (IOException e) {
			LogSetup.LOGGER.log(Level.WARNING,e.getMessage(),e);
		}
        if (respObj == null) {
        	LogSetup.LOGGER.warning("CBIndexedFile.open: respObj is null");
		} else {
			if (respObj.vsamresp == null) {
				LogSetup.LOGGER.warning("CBIndexedFile.open: respObj.vsamresp is null");
			} else {
				if (respObj.session == -1) {
					LogSetup.LOGGER.warning("CBIndexedFile.open: respObj.session is -1");
				} else {
					setFileHandle(respObj.vsamresp.fh);
					setSessionId(respObj.session);
					if (respObj.vsamresp.rc != 0) {
						// The host rc is passed negated because setIOStatus treats only negative
						// values as errors, e.g. rc 35 becomes file status 35.
						this.setIOStatus(-respObj.vsamresp.rc);
						return false;
					}
					this.setIOStatus(0);
					return true;
				}
			}
		}
		// Reached for every null, incomplete or sessionless reply.
		this.setIOStatus(-90);
		return false;
	}
	
	/**
	 * Format and null-map arguments are ignored; forwards to the keyed read.
	 */
	public synchronized boolean read(String format, Variable nullKeyMap,Variable nullMap, Variable intoRecord, Variable keyspec, int _waitMode, Numeric timeOutOption) {
		return read(intoRecord,keyspec,_waitMode,timeOutOption);
	}
	/**
	 * Reads one record and, unlike open(), returns false on success and true on any failure, with
	 * the cause in the file status. A null keyspec sends no key.
	 */
	public boolean read(Variable intoRecord,Variable keyspec, int _waitMode, Numeric timeOut) {
		String func=".read()";
		// Bits above the low byte carry the read mode
		this.setReadMode(_waitMode >> 8);
		// Only the low byte is the wait mode, e.g. 0x0203 leaves readMode 2 and wait mode 3.
		_waitMode = 0xFF&_waitMode;

		VsamRequest vsamRequest = new VsamRequest();
		vsamRequest.cmd = "read";
		vsamRequest.session = getSessionId();
		vsamRequest.fh = getFileHandle();
		if (keyspec != null) {
			// The key is sent in EBCDIC (IBM1047), as start() sends it; keyspec itself is left as it is.
			vsamRequest.key = HexUtils.printHexBinary(new String(keyspec.getBytes(), StandardCharsets.ISO_8859_1).getBytes(Charset.forName("IBM1047")));
			// Decoding as ISO-8859-1 maps each byte to one char, and IBM1047 is single-byte, so
			// the hex holds one EBCDIC byte per key byte.
			vsamRequest.keyfmt = "HEX";
		}
		vsamRequest.recfmt = "HEX";
		// Asks for exactly one record, which is taken from data[0] below.
		vsamRequest.count = 1;
		
		HostWsAgt hwa = getHwa();
        String respStr = hwa.callMfZ(vsamRequest,"/vsam");
        Response respObj = null;
        try {
			respObj = hwa.wsmap.readValue(respStr,Response.class);
		} catch (IOException e) {
			LogSetup.LOGGER.log(Level.WARNING,e.getMessage(),e);
		}
        if (respObj == null) {
        	LogSetup.LOGGER.warning("CBIndexedFile.read: respObj is null");
    		this.setIOStatus(-90);
    		return true;
		} else {
			if (respObj.vsamresp == null) {
				LogSetup.LOGGER.warning("CBIndexedFile.read: respObj.vsamresp is null");
				this.setIOStatus(-90);
				return true;
			} else {
				if (respObj.session == -1) {
					LogSetup.LOGGER.warning("CBIndexedFile.read: respObj.session is -1");
					this.setIOStatus(-90);
					return true;

				} else {
					Object[] dataRecs = null;
					String rec = "";
					// End of file is checked before rc, so an eof reply gives status 10 whatever
					// rc it carries.
					if ("yes".equalsIgnoreCase(respObj.vsamresp.eof)) {
						this.setIOStatus(-10);
						return true;	
					}
					if (respObj.vsamresp.rc != 0) {
						this.setIOStatus(-respObj.vsamresp.rc);
						return true;
					}
					this.setIOStatus(0);
					dataRecs = respObj.vsamresp.data;
					// A non-string first element leaves rec empty, so an empty byte array is
					// written into the record.
					if (dataRecs[0] instanceof String) {
						rec = (String)dataRecs[0];
					}
					// got hex string...
					intoRecord.fromByteArray(HexUtils.parseHexBinary(rec));
			
					// Fresh 256-byte work area for each read, declared as ERRMESSG and passed as
					// the transform's second parameter.
					Memory _memory = new UnbufferedMemory(256, "cbindexfile.wk"); 
					Variable errmessg = new Variable();
					errmessg.declare(_memory, 0, 256, "ERRMESSG",null, null, null, null, null, 0);
		    		CBL_TRANSFORM tform = new CBL_TRANSFORM();
		    		parameterList parms = new parameterList();
		    		parms.add(intoRecord);
		    		parms.add(errmessg);
		    		parms.add("CONV(EBC2ASC)");
		    		parms.add("FROMCHAR(IBM1047)");
		    		parms.add("TOCHAR(ISO-8859-1)"); 
					// Converts intoRecord in place from IBM1047 to ISO-8859-1, per the CONV,
					// FROMCHAR and TOCHAR parameters, after the raw host bytes were stored.
					tform.call(parms);
					return false;
				}
			}	
		}
 	}

	public synchronized boolean read(String format, Variable nullKeyMap,Variable nullMap, Variable intoRecord, int _waitMode, Numeric timeOutOption) {
		return read(intoRecord, _waitMode, timeOutOption);
	}

 /**
  * Reads by the first declared key, keyArray[0].
  */
 public synchronized boolean read(Variable intoRecord, int _waitMode, Numeric timeOutOption) {
	Variable key = keyArray[0];
	return read(intoRecord, key, _waitMode,timeOutOption);
 }

	public synchronized boolean read(String format, Variable nullKeyMap,Variable nullMap, Variable intoRecord, Variable keyspec) {
		return read(intoRecord, keyspec);
	}

 public synchronized boolean read(Variable intoRecord, Variable keyspec) {
	 return read(intoRecord, keyspec, 0, null);
 }

	/**
	 * Keyed read by keyArray[0] with wait mode 0 and no timeout.
	 */
	public synchronized boolean read(Variable intoRecord) {
		return read(intoRecord, 0, null);
	}

	public synchronized boolean readNext(String format, Variable nullKeyMap, Variable nullMap, Variable intoRecord, int _waitMode, Numeric timeOutOption) {
		return readNext(intoRecord, _waitMode, timeOutOption);
	 }

	/**
	 * Same as the keyed read() except that the request carries no key; the status mapping and the
	 * false-on-success return are the same.
	 */
	public synchronized boolean readNext(Variable intoRecord, int _waitMode, Numeric timeOutoption) {
		 String func=".readNext()";
		 	// Bits above the low byte carry the read mode
		 	this.setReadMode(_waitMode >> 8);
		    _waitMode = 0xFF&_waitMode;
			
			VsamRequest vsamRequest = new VsamRequest();
			vsamRequest.cmd = "read";
			vsamRequest.session = getSessionId();
			vsamRequest.fh = getFileHandle();
			vsamRequest.recfmt = "HEX";
			vsamRequest.count = 1;

		
		HostWsAgt hwa = getHwa();
        String respStr = hwa.callMfZ(vsamRequest,"/vsam");
        Response respObj = null;
        try {
			respObj = hwa.wsmap.readValue(respStr,Response.class);
		} catch (IOException e) {
			LogSetup.LOGGER.log(Level.WARNING,e.getMessage(),e);
		}
        if (respObj == null) {
        	LogSetup.LOGGER.warning("CBIndexedFile.readNext: respObj is null");
        	this.setIOStatus(-90);
        	return true;
		} else {
			if (respObj.vsamresp == null) {
				LogSetup.LOGGER.warning("CBIndexedFile.readNext: respObj.vsamresp is null");
				this.setIOStatus(-90);
				return true;
			} else {
				if (respObj.session == -1) {
					LogSetup.LOGGER.warning("CBIndexedFile.readNext: respObj.session is -1");
					this.setIOStatus(-90);
					return true;
				} else {
					Object[] dataRecs = null;
					String rec = "";
					if ("yes".equalsIgnoreCase(respObj.vsamresp.eof)) {
						this.setIOStatus(-10);
						return true;	
					}
					if (respObj.vsamresp.rc != 0) {
						this.setIOStatus(-respObj.vsamresp.rc);
						return true;
					}
					this.setIOStatus(0);
					dataRecs = respObj.vsamresp.data;
					if (dataRecs[0] instanceof String) {
						rec = (String)dataRecs[0];
					}
					// got hex string...
					intoRecord.fromByteArray(HexUtils.parseHexBinary(rec));
			
					Memory _memory = new UnbufferedMemory(256, "cbindexfile.wk"); 
					Variable errmessg = new Variable();
					errmessg.declare(_memory, 0, 256, "ERRMESSG",null, null, null, null, null, 0);
		    		CBL_TRANSFORM tform = new CBL_TRANSFORM();
		    		parameterList parms = new parameterList();
		    		parms.add(intoRecord);
		    		parms.add(errmessg);
		    		parms.add("CONV(EBC2ASC)");
		    		parms.add("FROMCHAR(IBM1047)");
		    		parms.add("TOCHAR(ISO-8859-1)"); 
					tform.call(parms);
					return false;
				}
			}
		}	
	}

	public synchronized boolean readNext(String format, Variable nullKeyMap, Variable nullMap, Variable intoRecord) {
		return readNext(intoRecord);
	 }

	public synchronized boolean readNext(Variable intoRecord) {
		return readNext(intoRecord, 0, null);
	}
	
	public synchronized boolean start(String format, Variable nullKeyMap, int mode, int keyOffset, byte[] replacementData) {
		return start(mode,keyOffset,replacementData);
	}
	
	public synchronized boolean start(String format, Variable nullKeyMap, int mode, int keyOffset) {
		return start(mode,keyOffset);
	}

	public synchronized boolean start(String format, Variable nullKeyMap, int mode, Variable key) {
		return start(mode,key);
	}

	/**
	 * Positions the file through a host "locate" command and, like read(), returns false on
	 * success and true on failure. The key Variable is converted for the request but ends with its
	 * original bytes.
	 */
	public synchronized boolean start(int mode, Variable key) {
		setReadMode(mode >> 8);
	 	// High bits go to readMode and the low byte picks the locate option, e.g. 0x0102 gives
	 	// readMode 1 and KEY_GT.
	 	mode = 0xFF&mode;
	 	VsamRequest vsamRequest  = new VsamRequest();
	 	
	 	vsamRequest.cmd = "locate";
	 	vsamRequest.session = getSessionId();
	 	vsamRequest.fh = getFileHandle();
	 	
        // 0 means equal, 1 not less than, 2 greater than; any other low byte falls back to KEY_GE.
        switch (mode) {
        case -2:
		case -1:
			break;
		case 0: // EQ
			vsamRequest.locopt = "KEY_EQ";
			break;
		case 1: // NLT
			vsamRequest.locopt = "KEY_GE";
			break;
		case 2: // GT
			vsamRequest.locopt = "KEY_GT";
			break;
		default:
			vsamRequest.locopt = "KEY_GE";
			break;
        }
        
        // Convert the key to EBCDIC in place before sending it to the host, then put it back
	    byte[] keyBytes = key.getBytes();
	    // keyBytes, taken just above, holds the ISO-8859-1 key so it can be put back after the
	    // in-place conversion.
	    Memory _memory = new UnbufferedMemory(256, "cbindexfile.wk"); 
		Variable errmessg = new Variable();
		errmessg.declare(_memory, 0, 256, "ERRMESSG",null, null, null, null, null, 0);
	    CBL_TRANSFORM tform = new CBL_TRANSFORM();
	    parameterList parms = new parameterList();
	    // key must not be null, because getBytes() is called on it after the
	    // transform.
	    parms.add(key);
	    parms.add(errmessg);
	    parms.add("CONV(ASC2EBC)");
	    parms.add("FROMCHAR(ISO-8859-1)");
	    parms.add("TOCHAR(IBM1047)"); 
		tform.call(parms);
		
		// Hex of the converted bytes, e.g. "A" (41) becomes C1 in IBM1047.
		vsamRequest.key = HexUtils.printHexBinary(key.getBytes());
		// Restores the caller's key so that its value is unchanged by start().
		key.fromByteArray(keyBytes);
        vsamRequest.keyfmt = "HEX";
        
        HostWsAgt hwa = getHwa();
        String respStr = hwa.callMfZ(vsamRequest,"/vsam");
        Response respObj = null;
        try {
			respObj = hwa.wsmap.readValue(respStr,Response.class);
		} catch (IOException e) {
			LogSetup.LOGGER.log(Level.WARNING,e.getMessage(),e);
		}
        if (respObj == null) {
        	LogSetup.LOGGER.warning("CBIndexedFile.start: respObj is null");
        	this.setIOStatus(-90);
        	return true;
		} else {
			if (respObj.vsamresp == null) {
				LogSetup.LOGGER.warning("CBIndexedFile.start: respObj.vsamresp is null");
				this.setIOStatus(-90);
				return true;
			} else {
				if (respObj.session == -1) {
					LogSetup.LOGGER.warning("CBIndexedFile.start: respObj.session is -1");
					this.setIOStatus(-90);
					return true;
				} else {
					if (respObj.vsamresp.rc != 0) {
						this.setIOStatus(-respObj.vsamresp.rc);
						return true;
					}
					this.setIOStatus(0);
					return false; 
				}
			}
		}
	}

	public synchronized boolean close() {
		return close(0);
	}
	/**
	 * Closes the host file using the stored handle and session. Returns true on success and false
	 * on any failure, the opposite sense of read() and start().
	 */
	public synchronized boolean close(int wkmode) {
		
		VsamRequest vsamRequest = new VsamRequest();
		vsamRequest.cmd = "close";
		vsamRequest.session = getSessionId();
		vsamRequest.fh = getFileHandle();
		
		HostWsAgt hwa = getHwa();
        String respStr = hwa.callMfZ(vsamRequest,"/vsam");
        Response respObj = null;
        try {
			respObj = hwa.wsmap.readValue(respStr,Response.class);
		} catch (IOException e) {
			LogSetup.LOGGER.log(Level.WARNING,e.getMessage(),e);
		}
        if (respObj == null) {
        	LogSetup.LOGGER.warning("CBIndexedFile.close: respObj is null");
        	this.setIOStatus(-90);
        	return false;
		} else {
			if (respObj.vsamresp == null) {
				LogSetup.LOGGER.warning("CBIndexedFile.close: respObj.vsamresp is null");
				this.setIOStatus(-90);
				return false;
			} else {
				if (respObj.session == -1) {
					LogSetup.LOGGER.warning("CBIndexedFile.close: respObj.session is -1");
					this.setIOStatus(-90);
					return false;
				} else {	
					if (respObj.vsamresp.rc != 0) {
						this.setIOStatus(-respObj.vsamresp.rc);
						return false;
					}
					this.setIOStatus(0);
					return true;
				}
			}
		}
	}

	public synchronized int priorError() {
		return getPriorError();
	}
	/**
	 * Returns the stored code negated, e.g. 10 gives -10; zero stays zero.
	 */
	public final int getPriorError() {
		if (priorErrorCode > 0) return -priorErrorCode;
		else return priorErrorCode;
	}
	public final void setPriorError(int priorError) {
		this.priorErrorCode = priorError;
	}
	/**
	 * Negative codes give their absolute value, zero or positive gives 0, and 9 also counts as
	 * success. A declared fileStatus gets zeroes for 0, two padded digits below 10 (-5 gives
	 * "05"), else the number itself (-35 gives 35). Returns the resulting code.
	 */
	public final int setIOStatus(int errCode) {
		char[] smallChar= {'0','0'};
		// Negative codes are errors; anything else counts as success
		if (errCode < 0) errCode = -errCode;
		else errCode = 0;
		// Code 9 is mapped to success, so both the stored code and fileStatus read as zero.
		if (errCode==9) errCode=0;
		//errCode is now the error number
		setPriorError(errCode);
		// With no status variable declared, only priorErrorCode records the outcome.
		if (fileStatus != null) {
			if (errCode==0) fileStatus.moveZeroes();
			else if (errCode < 10) {
				smallChar[1]=(char)('0'+errCode);
				fileStatus.move(smallChar);
			} else  {
				fileStatus.move(errCode);
			}
		}
		return errCode;
	}
	/**
	 * Integer.decode accepts "35" and "0x23", both giving 35, which is negated because the int
	 * form treats only negative values as errors. A null or unparsable string counts as 0, i.e.
	 * success.
	 */
	public final int setIOStatus(String errCode) {
		int code = 0;
		try {
			code = Integer.decode(errCode).intValue();
		} catch (Exception e) {
			// unparsable codes are treated as 0
		}
		return setIOStatus(-code);
	}

	/***
	 * 
	 * @return true when the last status lies strictly between -10 and 10
	 */
	public synchronized boolean isOK() {
		// getPriorError is zero or negative, so this is true for codes 0 through 9 and false from
		// 10 on, e.g. after end of file.
		int status = this.getPriorError();
	    return (status > -10 && status < 10);
	}

	public int getFileHandle() {
		return fileHandle;
	}

	public void setFileHandle(int fileHandle) {
		this.fileHandle = fileHandle;
	}

	public int getReadMode() {
		return readMode;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	private HostWsAgt getHwa() {
		return hwa;
	}

	/**
	 * The cburl system property wins over deploy.properties; when neither has it, the agent gets a
	 * null URL.
	 */
	private void setHwa() {
		HostWsAgt hwa = null;
		String url = System.getProperty("cburl");
		if (url != null) {
			hwa = new HostWsAgt(url);
		} else {
			url = getUrlProperty();
			hwa = new HostWsAgt(url);
		}
		this.hwa = hwa;
	}

	private int getSessionId() {
		return sessionId;
	}

	private void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

}
