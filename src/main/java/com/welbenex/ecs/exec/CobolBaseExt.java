/*
 * Base for programs run through a Context: it supplies shared figurative constants and routes
 * every run and call entry point into the abstract perform and call methods. A call with a Context
 * goes through setup, then callGiving, then call(), then run(-1, 0), which sets the active
 * context, runs perform from the chosen phase, and closes files. The result is the Context's
 * return code, so _context must be set up before any entry that reads it.
 */
package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.ICancelTarget;

import java.sql.PreparedStatement;
import java.util.HashMap;

public abstract class CobolBaseExt extends CobolBase implements ICobolProgram, ICallTarget, ICancelTarget{

    /**
     * Basic constants
     */
    public static final Variable ZEROES = Display.createZeroDisplay();
    /**
     * Each alias refers to the same instance as its plural constant rather than a copy.
     */
    public static final Variable ZERO = ZEROES;
    public static final Variable ZEROS = ZEROES;
    public static final Variable SPACES = new Variable("SPACES", "X", "%");
    public static final Variable SPACE = SPACES;
    public static final Variable HIGH_VALUES = new Variable("HIGH-VALUES", "9", "3");
    public static final Variable HIGH_VALUE = HIGH_VALUES;
    public static final Variable LOW_VALUES = new Variable("LOW-VALUES", "S9", "-7");
    public static final Variable LOW_VALUE = LOW_VALUES;
    public static final Variable QUOTES = new Variable("QUOTES", "X", "i");
    public static final Variable QUOTE = QUOTES;
    public static final Variable AQUOTES = new Variable("AQUOTES", "X", "j");
    public static final Variable AQUOTE = AQUOTES;
    public static final String ALL = "ALL";
    /**
     * Equivalent constants
     */
    public static final String HIGH_VALUES_STRING = new String(new char[]{Memory.HIGH});
    public static final String LOW_VALUES_STRING = new String(new char[]{(char) 0});
    public static final String QUOTES_STRING = "\"";
    public static final String AQUOTES_STRING = "'";
    public static final String SPACES_STRING = " ";
    public static final String ZEROES_STRING = "0";
    /**
     * Cache of prepared statements
     */
    protected HashMap<String, PreparedStatement> prepStmtStash = new HashMap<>();

    protected boolean _nextSentence = false;

    /**
     * Null until setup runs; transient, so it is not serialized with the program.
     */
    public transient Context _context;

    /**
     * Sets the call context; without one, the program gets a Context of its own.
     */
    @Override
    public Context setup(Context passContext) {
        _context = passContext != null ? passContext : new Context(null, getClass().getSimpleName());
        // Registers this program with the context, whether that context was passed in or newly
        // created.
        _context.setProgram(this);
        return _context;
    }

    public void perform(int entryNumber) {
        // A single entry number is performed as a range that starts and ends at that entry.
        perform(entryNumber, entryNumber);
    }

    @Override
    public abstract void perform(int entryNumber, int endNumber);

    @Override
    public void run() {
		try {
			run(-1, -1);
		} catch (UnwindException _unwindException) {
			return;
		} catch (Throwable _anyException) {
			CobolException.runtimeError(_context, _anyException);
		}
	}

	@Override
	public void run(int thread, int phase) {
		if (this._context == null) {
			// Without a context, a negative phase starts at 0. With one, it starts at the
			// context's entry paragraph, which is then reset to 0 so a later run does not reuse
			// it. For example, run(-1, -1) with entry paragraph 5 calls perform(5, -1).
			if (phase < 0)
				phase = 0;
			setup(null);
		} else {
			if (phase < 0)
				phase = this._context.getEntryParagraph();
			this._context.setEntryParagraph(0);
		}
		try {
			Context.setActiveContext(_context);
			perform(phase, -1);
			// Files are closed both on a normal finish and on ExitProgramException; any other
			// exception leaves this method before _closeFiles runs.
			_closeFiles(null, _context);
		} catch (ExitProgramException _exitProgramException) {
			_closeFiles(null, _context);
		}
	}
    
    @Override
    public String redirectCall () {
    	return null;
    }
    
    @Override
    public abstract void call(parameterList param);

	@Override
	public Object callGiving() {
		call();
		return _context.getReturnCode();
	}
	
	@Override
	public Object call(boolean[] _byRef, Object[] _param) {
		return callGiving(new parameterList(_byRef,_param));
	}

	@Override
	public Object callGiving(parameterList _param) {
		call(_param);
		return _context.getReturnCode();
	}

	@Override
	public Object call(Context _passContext) {
		setup(_passContext);
		return callGiving();
	}

	@Override
	public Object call(Context _passContext, parameterList _param) {
		setup(_passContext);
		return callGiving(_param);
	}

	@Override
	public void call() {
		if (this._context == null) {
			// Here _context is null, so setup creates a fresh Context.
			setup(this._context);
		}
		this._context.setProgramCalled();
		// Phase 0 is not negative, so the run starts at phase 0 and the context's stored entry
		// paragraph is reset without being used.
		this.run(-1, 0);
	}
	@Override
	public void cancel() {
	}
	public void close() {
		// Cursors are closed only if an SQL context already exists on the context.
		if (_context.getExistingSqlContext() != null) {
			_context.getExistingSqlContext().getCursors().closeAll();
		}
	}

	/**
	 * Holds a group entry from the static section.
	 */
	public Group _grp = null;

	public void print(String dispStr) {
		_context.system().display(_context, dispStr);
	}

	public void print(Variable dispStr) {
		_context.system().display(_context, dispStr);
	}

	private boolean prettier = false;

	public void setPrettier(boolean value) {
		prettier = value;
	}

	public boolean isPrettier(boolean value) {
		return prettier;
	}

}
