package com.welbenex.ecs.exec;

import java.math.BigDecimal;

/**
 * Makes the values of numeric items.
 */
public class BignumUtils {

	public static Bignum newBignum(long value) {
		return new Bignum(value);
	}

	/** The whole number unscaled read at place decimal places: 123 at place 2 is 1.23. */
	public static Bignum newBignum(long unscaled, int place) {
		return new Bignum(BigDecimal.valueOf(unscaled, place));
	}
}
