package com.welbenex.ecs.exec;

/**
 * A PROCEDURE-POINTER: a paragraph of a program instance, with the Context it runs in. It is a
 * data item, so it can stand in a USING list or a group.
 */
public class ProcedurePointer extends Variable {

	private static final long serialVersionUID = 1L;

	private transient Object program;
	private transient Context context;
	private int paragraph;

	public ProcedurePointer(Object program, Context context, int paragraph) {
		this.program = program;
		this.context = context;
		this.paragraph = paragraph;
	}

	public Object getProgramObject() {
		return program;
	}

	public Context getContext() {
		return context;
	}

	public int getParagraph() {
		return paragraph;
	}

	/** Whether the pointer names a paragraph of a program that can be performed. */
	public boolean hasValidProgram() {
		return program instanceof ICobolInterface;
	}

	/** PERFORMs the paragraph in its program. */
	public void perform() {
		try {
			((ICobolInterface) program).perform(paragraph, paragraph);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new IPCException(t);
		}
	}
}
