package com.welbenex.ecs.exec;

/**
 * A numeric item whose value is a Bignum (see Numeric, which extends it): the type of numeric
 * fields such as a program's SQLCODE.
 */
public abstract class BignumType extends Variable {

	private static final long serialVersionUID = 1L;

	/** MOVE ZEROES. */
	public void moveZeroes() {
		move(0);
	}
}
