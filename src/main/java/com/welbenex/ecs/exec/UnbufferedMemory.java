/*
 * Each constructor passes its arguments to the matching Memory constructor and then sets
 * alwaysFlush. The three notify hooks are final no-ops, setODOSlideMode returns this for chaining,
 * and toString tags the instance with its program name, when set, and its identity hash.
 */
package com.welbenex.ecs.exec;

/**
 * This code is identical to Memory, except that it always flushes
 * changes immediately.
 * @see Memory
 */
public class UnbufferedMemory extends Memory {

	/**
	 * alwaysFlush is assigned after super returns, so it is not yet in effect while Memory's
	 * constructor runs.
	 */
	public UnbufferedMemory () { alwaysFlush = true; }
	public UnbufferedMemory (int size) { super (size, new String[0]); alwaysFlush = true; }
	public UnbufferedMemory (int size, boolean decimalIsComma) { super (size, decimalIsComma); alwaysFlush = true; }
	public UnbufferedMemory (int size, String initFields) { super (size, initFields); alwaysFlush = true; }
	public UnbufferedMemory (int size, String program, boolean decimalIsComma) { super (size, program, decimalIsComma); alwaysFlush = true; }
	public UnbufferedMemory (int size, String... initFields) { super (size, initFields); alwaysFlush = true; }
	public UnbufferedMemory (boolean decimalIsComma) { super (decimalIsComma); alwaysFlush = true; }
	public UnbufferedMemory (byte[] data) { super (data); alwaysFlush = true; }
	public UnbufferedMemory (byte[] data, boolean decimalIsComma) { super (data, decimalIsComma); alwaysFlush = true; }
	
	
	/**
	 * These Memory hooks become final no-ops, so no subclass can restore their behaviour.
	 */
	public final void removeNotify (Variable var) {}
	public final void addNotifyChildren (Variable var) {}
	public final void addNotify (Variable var) {}
	
	public UnbufferedMemory setODOSlideMode () { odoSlideMode = true; return this; }
	
	/**
	 * The identity hash tells apart instances that belong to the same program.
	 */
	public String toString () {
		if (programName != null) return "UnbufferedMemory (" + programName + ": " + System.identityHashCode (this) + ")";
		return "UnbufferedMemory (" + System.identityHashCode (this) + ")";
		}
	
	}
