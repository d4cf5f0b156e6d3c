package com.welbenex.ecs.exec;

//----------------------------------------------------------------------------
//
//    interface for Cobol Program and SubProgram
//
//----------------------------------------------------------------------------

public interface ICobolInterface extends ICallableProgram {

	/**
	 * Both run and perform take an int pair and may throw any Throwable.
	 */
	public void run(int thread, int phase) throws Throwable;

	public void perform(int entryNumber, int endNumber) throws Throwable;

	public Context setup(Context ctx);
}
