package com.welbenex.ecs.exec;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The value of a numeric item: a decimal number of any size, over java.math.BigDecimal.
 */
public class Bignum implements Serializable {

	private static final long serialVersionUID = 1L;

	protected BigDecimal value;

	public Bignum(BigDecimal value) {
		this.value = value;
	}

	public Bignum(long value) {
		this(BigDecimal.valueOf(value));
	}

	public BigDecimal toBigDecimal() {
		return value;
	}

	public long longValue() {
		return value.longValue();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}

	public Bignum movePointRight(int n) {
		return new Bignum(value.movePointRight(n));
	}

	public Bignum movePointLeft(int n) {
		return new Bignum(value.movePointLeft(n));
	}

	/** The value as a whole number of place decimal places: 1.23 at place 2 is 123. */
	public long toLongAtPlace(int place) {
		return value.movePointRight(place).longValue();
	}

	/**
	 * Moves the decimal point of a value read at place by the scale P positions: left when place
	 * is above 0 (PIC VPP9), else right (PIC 9PP).
	 */
	public void movingPoint(int scale, int place) {
		value = place > 0 ? value.movePointLeft(scale) : value.movePointRight(scale);
	}
}
