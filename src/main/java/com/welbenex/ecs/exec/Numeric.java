package com.welbenex.ecs.exec;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * A numeric item. Without memory it is a value alone (a literal or a result); declared on memory
 * it keeps its value there as zoned decimal digits, one a byte, the sign of a signed item
 * carried in the last digit ('p' to 'y' for a negative 0 to 9). Subclasses store other forms.
 */
public class Numeric extends BignumType {

	private static final long serialVersionUID = 1L;

	/** The declare() flag of a signed item. */
	public static final int SIGNED = 0x4000000;

	protected Bignum value = new Bignum(0);
	/** Digits after the decimal point. */
	protected byte place = 0;
	/** Declared digits; 0 means as many as the item holds. */
	protected int digits = 0;
	/** P positions of the picture: the stored digits stand scale places off the decimal point. */
	protected byte scale = 0;
	/** value has been read from memory (kept for the item classes that track it). */
	protected boolean valid = false;
	/** value is set but not yet stored in memory: the next read stores it first. */
	protected boolean dirty = false;
	/** The value's text as last shown; null when the value changed since. */
	protected String numericString = null;

	public Numeric() {
	}

	public Numeric(int value) {
		this((long) value);
	}

	public Numeric(long value) {
		this.value = new Bignum(value);
	}

	/** A numeric item laid out like the other (length, digits, scale, sign), over its storage. */
	public Numeric(Variable like) {
		declare(like);
		signPosition = like.signPosition;
		if (like instanceof Numeric) {
			digits = ((Numeric) like).digits;
			place = ((Numeric) like).place;
		}
	}

	/** INITIALIZE: a numeric item is set to zero. */
	@Override
	public void init() {
		setToValue(0);
	}

	@Override
	public BigInteger toBigInteger() {
		return getValue().toBigDecimal().toBigInteger();
	}

	@Override
	public Variable declare(Memory memory, int address, int length, String name, Integer digits, Integer place,
			Variable parent, Variable child, Variable sibling, int flags) {
		super.declare(memory, address, length, name, digits, place, parent, child, sibling, flags);
		this.digits = digits == null ? 0 : digits;
		this.place = place == null ? 0 : place.byteValue();
		this.signPosition = (byte) ((flags & SIGNED) != 0 ? 1 : 0);
		return this;
	}

	@Override
	public boolean isTypeNumeric() {
		return true;
	}

	@Override
	public String getTypeName() {
		return "NUMERIC";
	}

	/** ADD amount TO this item. */
	public void add(int amount) {
		setValue(getValue().toBigDecimal().add(BigDecimal.valueOf(amount)));
	}

	protected boolean isSigned() {
		return signPosition != 0;
	}

	/** The current value, read from memory when the item lives there. */
	public Bignum getValue() {
		if (pointerMemory != null) {
			if (dirty) {
				dirty = false;
				flushToMemoryNow();
			}
			fillFromMemoryNow();
		}
		return value;
	}

	protected void setValue(BigDecimal newValue) {
		value = new Bignum(newValue);
		if (pointerMemory != null) {
			flushToMemoryNow();
		}
	}

	/** The value as an integer of digits, the decimal point removed. */
	protected BigInteger unscaled() {
		return value.toBigDecimal().movePointRight(place).toBigInteger();
	}

	protected void setUnscaled(BigInteger raw) {
		value = new Bignum(new BigDecimal(raw, place));
	}

	/** Reads the value from the zoned digits in memory. */
	public void fillFromMemoryNow() {
		BigInteger raw = BigInteger.ZERO;
		boolean negative = false;
		for (int i = 0; i < itemSize; i++) {
			int b = pointerMemory.getByte(pointerAddress + i) & 0xFF;
			int d = 0;
			if (b >= '0' && b <= '9') {
				d = b - '0';
			} else if (b >= 'p' && b <= 'y') {
				d = b - 'p';
				negative = true;
			}
			raw = raw.multiply(BigInteger.TEN).add(BigInteger.valueOf(d));
		}
		setUnscaled(negative ? raw.negate() : raw);
	}

	/** Writes the value as zoned digits, keeping the rightmost digits that fit. */
	public void flushToMemoryNow() {
		BigInteger raw = unscaled();
		boolean negative = raw.signum() < 0 && isSigned();
		String text = raw.abs().toString();
		int width = digits > 0 ? Math.min(digits, itemSize) : itemSize;
		if (text.length() > width) {
			text = text.substring(text.length() - width);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = text.length(); i < itemSize; i++) {
			sb.append('0');
		}
		sb.append(text);
		if (negative) {
			sb.setCharAt(sb.length() - 1, (char) ('p' + (sb.charAt(sb.length() - 1) - '0')));
		}
		pointerMemory.copy(sb.toString().getBytes(StandardCharsets.ISO_8859_1), 0, pointerAddress, itemSize);
	}

	/** Compares the value with a number: negative, 0 or positive as it is less, equal or greater. */
	public int compare(int other) {
		return getValue().toBigDecimal().compareTo(BigDecimal.valueOf(other));
	}

	// ---------------------------------------------------------------- moves

	public void setToValue(int newValue) {
		setValue(BigDecimal.valueOf(newValue));
	}

	@Override
	public void move(int newValue) {
		setToValue(newValue);
	}

	/** Numeric MOVE of a text: its number, or zero when it holds none. */
	@Override
	public void move(String text) {
		BigDecimal parsed;
		try {
			parsed = new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			parsed = BigDecimal.valueOf(new Variable(text).toLong());
		}
		setValue(parsed);
	}

	@Override
	public void move(byte[] bytes) {
		move(new String(bytes, StandardCharsets.ISO_8859_1));
	}

	@Override
	public void move(Variable source) {
		if (source instanceof Numeric) {
			setValue(((Numeric) source).getValue().toBigDecimal());
		} else {
			move(source.toText());
		}
	}

	// ---------------------------------------------------------------- IDatatype

	/** The digits in memory as they stand, or the value's own text without memory. */
	@Override
	public String toText() {
		if (pointerMemory == null) {
			return value.toString();
		}
		return super.toText();
	}

	@Override
	public long toLong() {
		return getValue().longValue();
	}

	@Override
	public void fromLong(long newValue) {
		setValue(BigDecimal.valueOf(newValue));
	}

	@Override
	public void fromInt(int newValue) {
		setToValue(newValue);
	}

	/** Takes the picture with its decimal places and P positions, where it gives them. */
	public void setPicture(VarInit pic) {
		picture = pic;
		if (pic.getPlace() >= 0) {
			place = pic.getPlace();
		}
		if (pic.getScale() >= 0) {
			scale = pic.getScale();
		}
	}

	/** The number of the item's USAGE; the classes with a storage form of their own answer theirs. */
	public int getUsageNumber() {
		return 0;
	}

	/** The type code of the item. */
	public int getType() {
		return getBasicType(0);
	}

	/** The type code of an item of the class whose basic code is given. */
	protected int getBasicType(int basicType) {
		return basicType;
	}
}
