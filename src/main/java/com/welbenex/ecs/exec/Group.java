/*
 * Collects a group's Variables and tracks the largest size or offset seen. initialize lays all of
 * them over one new memory block of that size, then sets their initial values.
 */
package com.welbenex.ecs.exec;

import java.util.ArrayList;

public class Group extends UnbufferedMemory {

	/**
	 * Field initializers run before this body, so the 0 given to maxGroupSize below does not undo
	 * this length.
	 */
	public Group(int length) {
		maxGroupSize = length;
	}

	private ArrayList<Variable> variables = new ArrayList<Variable>();
	private Variable resetVariable = null;
	private int maxGroupSize = 0;

	/**
	 * Keeps the larger of the current maximum and offset and returns it: with a maximum of 10,
	 * offset 12 gives 12.
	 */
	protected int addElement(Variable item, int offset) {

		variables.add(item);
		if (offset > maxGroupSize)
			maxGroupSize = offset;
		return maxGroupSize;
	}

	protected void add(Variable item) {
		if (item.getSize() > maxGroupSize)
			maxGroupSize = item.getSize();
		variables.add(item);
	}

	/******************************************************************************************************************
	 * Initialize Group
	 *******************************************************************************************************************/
	public void initialize() {

		Memory memory = new UnbufferedMemory(maxGroupSize);

		for (Variable var : variables) {
			var.pollResetQueue();
			var.declare(memory);
			VarInit varInit = var.getPicture();
			// An array ALL value wins over a string one; otherwise a figurative constant is
			// applied if there is one.
			if (var.getPicture().hasAllValue()) {
				if (varInit.hasArrayAllValue())
					var.move(varInit.getArrayAllValue());
				else
					var.move(Variable
							.all(varInit.getStringAllValue(), varInit.getStringAllSize()));
			} else if (varInit.hasFigConstant()) {
				var.move(varInit.getFigConstant());
			}
		}
		if (resetVariable != null)
		{
			resetVariable.clearResetVar();
			resetVariable = null;
		}
	}
}
