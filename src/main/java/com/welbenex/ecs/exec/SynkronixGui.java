/*
 * Static wrappers that forward GUI requests for a Variable to SynkronixGuiImpl; any Throwable from
 * the forwarded call is passed to CobolException.runtimeError with a message about the missing GUI
 * subsystem.
 */
package com.welbenex.ecs.exec;

/**
 * Entry points to the GUI subsystem; reports a runtime error when it is not deployed
 * 
 *
 */
public class SynkronixGui implements Cloneable {
	
	private static void log(Throwable t) {
		CobolException.runtimeError("Deployed without GUI subsystem required by program",t);
	}
	
	public static final void show(Variable node)
    {
		try {
			SynkronixGuiImpl.show(node);
		} catch (Throwable t) {
			log(t);
		}
    }
	
	public static final void hide(Variable node)
    {
		try {
			SynkronixGuiImpl.hide(node);
		} catch (Throwable t) {
			log(t);
		}
    }
	
	/**
	 * Failures are discarded here rather than reported, so a failing print returns normally.
	 */
	public static final void print(Variable node)
    {
		try {
			SynkronixGuiImpl.print(node);
		} catch (Throwable t) {
		}
    }
	
	public static final void buildQuiet(Variable node)
    {		
		try {
			SynkronixGuiImpl.updateQuiet(node);
		} catch (Throwable t) {
			log(t);
		}
    }
    
	public static final void build(Variable node)
    {
		try {
			SynkronixGuiImpl.update(node);
		} catch (Throwable t) {
			log(t);
		}
    }	
		
	/**
	 * Unlike the other methods, this call is not wrapped, so any Throwable from the forwarded call
	 * reaches the caller.
	 */
	public static final void mapVariableToProgram(Variable cobolVar, ICobolInterface program)
	{
		SynkronixGuiImpl.mapVariableToProgram(cobolVar,program);
	}
}
