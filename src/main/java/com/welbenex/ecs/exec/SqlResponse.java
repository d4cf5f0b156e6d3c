/*
 * Carries the outcome of one SQL call back to the generated program: code, state, message,
 * row-count array and warning fields are caller-supplied objects held by reference, alongside
 * label numbers for the not-found, warning and error branches. It also holds per-statement
 * switches for cursors, statements, rollback and custom state mapping, plus optional fetch and
 * timeout hints that clearSqlCodes resets to -1. Most setters return this, so a response can be
 * configured in one chained expression. Profiling needs setProfiler and setProfileIdx to be called
 * before addToProfiler.
 */
package com.welbenex.ecs.exec;

import java.sql.Savepoint;

public class SqlResponse {

	private BignumType sqlcode;
	private Variable sqlstate;
	private BignumType sqlerrml;
	private Variable sqlerrmc;
	/**
	 * Starts as six Numeric(0) entries, but setSqlErrd replaces the whole array, so its length and
	 * contents follow whatever the caller passes.
	 */
	public Numeric[] sqlerrd = { new Numeric(0), new Numeric(0), new Numeric(0), new Numeric(0), new Numeric(0),
			new Numeric(0) };
	private Variable sqlwarn;
	/**
	 * Each label stays -1 until the three-argument constructor or a setter supplies one.
	 */
	private int notFoundLabel = -1;
	private int warningLabel = -1;
	private int errorLabel = -1;
	private String programId;
	private Context context;
	private boolean flagSqlReturnCodeZero = false;
	private boolean flagPostgres = false;
	private boolean flagStoredProcedureDb2 = false;
	/**
	 * Stays -1 until setProfilerSqlStart records a start value.
	 */
	private long sqlStart = -1;
	private boolean isCloseStmt = false;
	/**
	 * Defaults to true, unlike the other switches here, so cursor closing applies unless
	 * setCloseCursor(false) is called.
	 */
	private boolean isCloseCursor = true;
	private boolean isForceCloseCursor = false;
	private boolean isFlagProfiler = false;
	private boolean isReUsePrepStmt = false;
	private boolean isSimulateDb2CloseRollback = false;
	private boolean isRollbackOnException = false;
	private boolean isCustomStateCodes = false;
	private String customStateMapperClass = null;
	protected boolean isMapperClassLoaded = false;
	private Savepoint savepoint = null;
	/**
	 * Rows are selected by profileIdx, and addToProfiler adds only into column 1 of the selected
	 * row.
	 */
	long[][] sqlCntrProfiler = null;
	int profileIdx = -1;
	/**
	 * All four hints use -1 for unset, and their is* checks test >= 0, so 0 counts as a supplied
	 * value.
	 */
	int prefetchSize = -1;
	int suggestedMaxRows = -1;
	int suggestedQueryTimeout = -1;
	int suggestedFetchSize = -1;
	public SqlResponse() {
		
	}
	
	/**
	 * clearSqlCodes runs before any result field is attached, so at this point it only zeroes
	 * sqlerrd and resets the hints.
	 */
	public SqlResponse( int _notFoundLabel, int _warningLabel, int _errorLabel) {
		clearSqlCodes();
		notFoundLabel = _notFoundLabel;
		warningLabel = _warningLabel;
		errorLabel = _errorLabel;
	}

	/**
	 * Each field is checked for null because the caller may attach only some of them; sqlstate is
	 * set to "00000" and sqlcode to 0.
	 */
	public void clearSqlCodes () {
		if( sqlcode != null)
			sqlcode.move( 0);
		if( sqlstate != null)
			sqlstate.move( "00000");
		if( sqlwarn != null)
			sqlwarn.moveSpaces(); 
		if( sqlerrmc != null)
			sqlerrmc.moveSpaces();
		if( sqlerrml != null)
			sqlerrml.moveZeroes();
		// The array itself can be null after setSqlErrd(null), but its entries are not checked.
		if( sqlerrd != null) {
			for(int i = 0; i < sqlerrd.length; i++)
				sqlerrd[i].move( 0);
		}
		// Resetting the hints here means a hint from an earlier call is not reported for the next
		// one.
		prefetchSize = -1;
		suggestedMaxRows = -1;
		suggestedQueryTimeout = -1;
		suggestedFetchSize = -1;
	}
	
	public SqlResponse setSqlCode( BignumType _sqlCode) {
		sqlcode = _sqlCode;
		return this;
	}
	
	public BignumType getSqlCode () {
		return sqlcode;
	}	
	
	public SqlResponse setSqlState( Variable _sqlState) {
		sqlstate = _sqlState;
		return this;
	}
	
	public Variable getSqlState () {
		return sqlstate;
	}	
	
	public SqlResponse setSqlErrml( BignumType _sqlErrml) {
		sqlerrml = _sqlErrml;
		return this;
	}
	
	public BignumType getSqlErrml() {
		return sqlerrml;
	}

	public SqlResponse setSqlErrmc( Variable  _sqlErrmc) {
		sqlerrmc = _sqlErrmc;
		return this;
	}
	
	public Variable getSqlErrmc() {
		return sqlerrmc;
	}

	public SqlResponse setSqlErrd( Numeric[]  _sqlErrd) {
		sqlerrd = _sqlErrd;
		return this;
	}
	
	public Numeric[] getSqlErrd() {
		return sqlerrd;
	}
	
	public SqlResponse setSqlWarn( Variable  _sqlWarn) {
		sqlwarn = _sqlWarn;
		return this;
	}
	
	public Variable getSqlWarn() {
		return sqlwarn;
	}
	
	public SqlResponse setErrorLabel( int  _errorLabel) {
		errorLabel = _errorLabel;
		return this;
	}
	
	public int getErrorLabel() {
		return errorLabel;
	}

	public SqlResponse setNotFoundLabel( int  _notFoundLabel) {
		notFoundLabel = _notFoundLabel;
		return this;
	}
	
	public int getNotFoundLabel() {
		return notFoundLabel;
	}
	
	public SqlResponse setWarnLabel( int  _warningLabel) {
		warningLabel = _warningLabel;
		return this;
	}
	
	public int getWarningLabel() {
		return warningLabel;
	}
	
	public SqlResponse setProgramId( String  _programId) {
		programId = _programId;
		return this;
	}
	
	public String getProgramId() {
		return programId;
	}
	
	public SqlResponse setContext( Context _context) {
		context = _context;
		return this;
	}

	public Context getContext() {
		return context;
	}
	
	public SqlResponse setflagSqlReturnCodeZero(boolean flag) {
		flagSqlReturnCodeZero = flag;
		return this;
	}

	public boolean isFlagPostgres() {
		return flagPostgres;
	}
	
	public SqlResponse setFlagPostgres(boolean flag) {
		flagPostgres = flag;
		return this;
	}
	
	public boolean isflagSqlReturnCodeZero() {
		return flagSqlReturnCodeZero;
	}
	
	public SqlResponse setFlagStoredProcedureDb2(boolean flag) {
		flagStoredProcedureDb2 = flag;
		return this;
	}
	
	public boolean isFlagStoredProcedureDb2() {
		return flagStoredProcedureDb2;
	}

	protected void setPrefetchSize(int _prefetchSize) {
		prefetchSize = _prefetchSize;
	}
	
	protected int getPrefetchSize() {
		return prefetchSize;
	}
	
	/**
	 * For example, a value of 0 makes this true, while the -1 left by clearSqlCodes makes it
	 * false.
	 */
	protected boolean isPrefetchSize() {
		return prefetchSize >= 0;
	}
	
	protected void setSuggestedMaxRows(int _suggestedMaxRows) {
		suggestedMaxRows = _suggestedMaxRows;
	}
	
	protected int getSuggestedMaxRows() {
		return suggestedMaxRows;
	}
	
	protected boolean isSuggestedMaxRows() {
		return suggestedMaxRows >= 0;
	}

	protected void setSuggestedQueryTimeout(int _suggestedQueryTimeout) {
		suggestedQueryTimeout = _suggestedQueryTimeout;
	}
	
	protected int getSuggestedQueryTimeout() {
		return suggestedQueryTimeout;
	}

	protected boolean isSuggestedQueryTimeout() {
		return suggestedQueryTimeout >= 0;
	}

	protected void setSuggestedFetchSize(int _suggestedFetchSize) {
		suggestedFetchSize = _suggestedFetchSize;
	}
	
	protected int getSuggestedFetchSize() {
		return suggestedFetchSize;
	}

	protected boolean isSuggestedFetchSize() {
		return suggestedFetchSize >= 0;
	}

	/**
	 * Recording a start value also switches profiling on; a later setFlagProfiler(false) can
	 * switch it off again without clearing sqlStart.
	 */
	protected SqlResponse setProfilerSqlStart(long val) {
		sqlStart = val;
		isFlagProfiler = true;
		return this;
	}

	protected long getProfilerSqlStart() {
		return sqlStart;
	}

	protected boolean isCloseStmt() {
		return isCloseStmt;
	}

	protected SqlResponse setCloseStmt(boolean isClose) {
		isCloseStmt = isClose;
		return this;
	}

	public boolean isForceCloseCursor() {
		return isForceCloseCursor;
	}

	public SqlResponse setForceCloseCursor(boolean isForceClose) {
		isForceCloseCursor = isForceClose;
		return this;
	}

	protected boolean isFlagProfiler() {
		return isFlagProfiler;
	}

	public SqlResponse setFlagProfiler(boolean _isFlagProfiler) {
		isFlagProfiler = _isFlagProfiler;
		return this;
	}
	public SqlResponse setReUsePrepStmt(boolean _reUsePrepStmt) {
		isReUsePrepStmt = _reUsePrepStmt;
		return this;
	}

	protected boolean isReUsePrepStmt() {
		return isReUsePrepStmt;
	}

	protected boolean isSimulateDb2CloseRollback() {
		return isSimulateDb2CloseRollback;
	}

	protected SqlResponse setSimulateDb2CloseRollback(boolean isSimulateDb2CloseRollback) {
		this.isSimulateDb2CloseRollback = isSimulateDb2CloseRollback;
		return this;
	}

	protected boolean isCloseCursor() {
		return isCloseCursor;
	}

	public SqlResponse setCloseCursor(boolean isCloseCursor) {
		this.isCloseCursor = isCloseCursor;
		return this;
	}

	protected boolean isRollbackOnException() {
		return isRollbackOnException;
	}

	public SqlResponse setRollbackOnException(boolean isRollbackOnException) {
		this.isRollbackOnException = isRollbackOnException;
		return this;
	}
	
	protected boolean isCustomStateCodes() {
		return isCustomStateCodes;
	}

	public void setCustomStateCodes(boolean _isCustomStateCodes) {
		this.isCustomStateCodes = _isCustomStateCodes;
	}
	
	protected SqlResponse setProfiler( long[][] _sqlCntrProfiler) {
		sqlCntrProfiler = _sqlCntrProfiler;
		return this;
	}
		
	public Savepoint getSavepoint() {
		return savepoint;
	}

	public void setSavepoint(Savepoint savepoint) {
		this.savepoint = savepoint;
	}
	public String getCustomStateMapperClass() {
		return customStateMapperClass;
	}

	/**
	 * An empty string is ignored and the previous class name is kept; a null argument throws
	 * NullPointerException from length().
	 */
	public void setCustomStateMapperClass(String _customStateMapperClass) {
		if (_customStateMapperClass.length()>0)
			this.customStateMapperClass = _customStateMapperClass;
	}

	public boolean isCustomMapperClassLoaded() {
		return isMapperClassLoaded;
	}

	public void setCustomMapperClassLoaded(boolean _isMapperClassLoaded) {
		this.isMapperClassLoaded = _isMapperClassLoaded;
	}
	
	/**
	 * Becomes true after the first non-empty name is set, and no setter shown here can reset it to
	 * null.
	 */
	public boolean isCustomStateMapperClass() {
		return customStateMapperClass != null;
	}	
	
	protected void setProfileIdx(int idx) {
		profileIdx = idx;
	}
	
	/**
	 * Both setProfiler and setProfileIdx must be called first. For example, with index 3,
	 * addToProfiler(250) adds 250 to sqlCntrProfiler[3][1]. The default index of -1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void addToProfiler( long value) {
		sqlCntrProfiler[ profileIdx][ 1] += value;
	}
	
	/**
	 * Replaces the first character of the warning text and writes the string back. For example,
	 * "XYZ" with 'W' becomes "WYZ". The call needs sqlwarn to be attached and its text to have at
	 * least one character.
	 */
	public SqlResponse setSqlWarn0( char w) {
		char[] chars = sqlwarn.toString().toCharArray();
		chars[0] = w;
		sqlwarn.move(new String(chars));
		return this;
	}
}
