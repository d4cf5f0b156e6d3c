package com.welbenex.ecs.exec;

/**
 * One mapping row between a source database and a target database: state, optional numeric code
 * and message on each side, plus an optional statement verb.
 */
public class SqlStateMap {

	
	Integer sourceErrCode;
	String sourceState="", sourceMsg="";

	Integer targetErrCode;
	// this is really all about the state, thus mapping a source state to a target state... also possibly some messages...
	String targetState="", targetMsg="";
	
	String stmtType = ""; // optional statement verb; when set, the mapping only applies to statements of that type

	public SqlStateMap() {
		
	}

	/**
	 * Copy constructor
	 * @param ssm - the object being duplicated
	 */
	public SqlStateMap(SqlStateMap ssm) {
		// Field values are copied one by one, so the copy's messages can be rewritten without
		// touching the original row.
		sourceState = ssm.getSourceState();
		sourceErrCode = ssm.getSourcecode();
		sourceMsg = ssm.getSourceMessage();
		targetState = ssm.getTargetState();
		targetErrCode = ssm.getTargetcode();
		targetMsg = ssm.getTargetMessage();
		stmtType = ssm.getStmtType();
	}

	public SqlStateMap(Integer srcCode, String srcState, String srcMsg, Integer tgtCode, String tgtState, String tgtMsg) {
		// An empty verb means the row applies to every statement type.
		this(srcCode, srcState, srcMsg, tgtCode, tgtState, tgtMsg, "");
	}
	/**
	 * Different data bases map states to different statuses, but maybe not all or the same.  If a similar set is desired, the row insert should provide that.
	 * @param srcCode
	 * @param srcState
	 * @param srcMsg
	 * @param tgtCode
	 * @param tgtState
	 * @param tgtMsg
	 * @param cmdVerb statement type the mapping is limited to; null is treated as empty
	 */
	public SqlStateMap(Integer srcCode, String srcState,  String srcMsg, Integer tgtCode, String tgtState, String tgtMsg, String cmdVerb) {
		sourceState = srcState;
		sourceErrCode = srcCode;
		sourceMsg = srcMsg;
		targetState = tgtState;
		targetErrCode = tgtCode;
		targetMsg = tgtMsg;
		// Null is stored as "", so getStmtType never yields null from this path.
		stmtType = (cmdVerb==null?"":cmdVerb);
	}
	
	public String getSourceState() {
		return sourceState;
	}
	
	public String getSourceMessage() {
		return sourceMsg;
	}
	public void setSourceMessage(String message) {
			sourceMsg = message;
	}
	public Integer getSourcecode() {
		return sourceErrCode;
	}
	public String getTargetState() {
		return targetState;
	}
	
	public String getTargetMessage() {
		return targetMsg;
	}
	
	public Integer getTargetcode() {
		return targetErrCode;
	}

	/**
	 * Returns this so a new map can be built and returned in one expression.
	 */
	public SqlStateMap setTargetState(String tgtState) { targetState = tgtState; return this; }

	public boolean hasSourceErrorCode() {
		return sourceErrCode != null;
	}
	public boolean hasTargetErrorCode() {
		return targetErrCode != null;
	}

	protected void setTargetMessage(String targetMessage) {
		targetMsg = targetMessage;
	}

	public String getStmtType() { return stmtType==null?"":stmtType; }
	public void setStmtType(String stmtTypeString) {
		stmtType = (stmtTypeString==null?"":stmtTypeString);
	}
	
	
}
