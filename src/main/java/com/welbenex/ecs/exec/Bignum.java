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

	public int intValue() {
		return value.intValue();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
