package com.welbenex.ecs.exec;

//----------------------------------------------------------------------------
//
//    interface for Cobol Program and SubProgram
//
//----------------------------------------------------------------------------

public interface ICobolInterface extends ICallableProgram {

	/**
	 * Both run and perform take the same int pair S and E and may throw any Throwable.
	 */
	public void run(int S, int E) throws Throwable;

	public void perform(int S, int E) throws Throwable;

	public Context setup(Context ctx);
}
