package com.welbenex.ecs.exec;

/**
 * A numeric DISPLAY item: zoned decimal digits, one a byte.
 */
public class Display extends Numeric {

	private static final long serialVersionUID = 1L;

	/** The figurative constant ZERO: a 0 that fills whatever it is moved to. */
	public static Display createZeroDisplay() {
		Display zero = new Display();
		zero.pointerMemory = new Memory(new byte[] { '0' });
		zero.itemSize = 1;
		zero.allValue = true;
		return zero;
	}
}
