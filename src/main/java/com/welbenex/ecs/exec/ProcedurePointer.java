package com.welbenex.ecs.exec;

import java.io.Serializable;

/**
 * A PROCEDURE-POINTER: a paragraph of a program instance, with the Context it runs in.
 */
public class ProcedurePointer implements Serializable {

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
}
