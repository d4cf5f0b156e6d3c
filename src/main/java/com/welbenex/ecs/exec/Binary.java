package com.welbenex.ecs.exec;

import java.math.BigInteger;

/**
 * A BINARY (COMP) item: a big-endian two's-complement integer of itemSize bytes, scaled by place.
 */
public class Binary extends Numeric {

	private static final long serialVersionUID = 1L;

	/** Digits the item stores; below 0, as many as its bytes hold (see calcStoreSize). */
	protected int storeSize = 0;
	/** Digits of the picture. */
	protected int picLength = 0;

	public Binary() {
	}

	/** A value alone, not yet on memory. */
	public Binary(long value) {
		super(value);
	}

	/** An item holding the handle's number. */
	public Binary(Handle item) {
		this((long) item.getHandleNumber());
	}

	/** Without a digit count, the digits that any value of itemSize bytes fits in. */
	protected void calcStoreSize() {
		if (storeSize < 0) {
			storeSize = BigInteger.ONE.shiftLeft(8 * itemSize - 1).toString().length() - 1;
		}
	}

	public int getStoreSize() {
		return storeSize;
	}

	@Override
	public void fillFromMemoryNow() {
		byte[] bytes = getBytes();
		setUnscaled(isSigned() ? new BigInteger(bytes) : new BigInteger(1, bytes));
	}

	@Override
	public void flushToMemoryNow() {
		byte[] raw = (isSigned() ? unscaled() : unscaled().abs()).toByteArray();
		byte[] bytes = new byte[itemSize];
		byte fill = (byte) (raw[0] < 0 ? 0xFF : 0);
		for (int i = 0; i < itemSize; i++) {
			int from = raw.length - itemSize + i;
			bytes[i] = from >= 0 ? raw[from] : fill;
		}
		pointerMemory.copy(bytes, 0, pointerAddress, itemSize);
	}

	/** A binary item shows its value, not its bytes. */
	@Override
	public String toText() {
		return getValue().toString();
	}
}
