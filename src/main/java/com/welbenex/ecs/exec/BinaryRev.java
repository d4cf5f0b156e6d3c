/*
 * Maps a numeric item onto memory at pointerAddress in pointerMemory, stored through the Memory
 * "Reverse" accessors. The Bignum value lives in memory as a long of 1 to 8 bytes.
 * flushToMemoryNow turns the value into a scaled long and writes it with the accessor that fits
 * itemSize. fillFromMemoryNow reads the long back, widens unsigned values when signPosition is 0,
 * and rebuilds value at the item's decimal place. Any failure in either direction is reported
 * through CobolException.runtimeError along with the item's qualified name.
 */
package com.welbenex.ecs.exec;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class BinaryRev extends Binary
	implements Cloneable, comparableByteArray {
	private static final long serialVersionUID = 1;

	final public String getClassName() {
		return "com.welbenex.ecs.exec.BinaryRev";
	}

	/**
	 * Starts with an 8-byte item size; the VarInit constructor replaces it with the size the
	 * picture gives.
	 */
	public BinaryRev() {
		itemSize=8;
	}
	public BinaryRev(Handle item) {
		super(item);
	}
	/**
	 * Builds a standalone item backed by its own fresh Memory of size bytes at address 0. A signed
	 * item gets signPosition 3 and an unsigned one gets 0. A negative digits count is normalised
	 * to -1 before calcStoreSize derives the store size.
	 */
	public BinaryRev(long value, boolean signed, int size, int digits) {
		super(value);
		valid = true;
		dirty = true;
		signPosition = (byte)(signed ? 3 : 0);
		itemSize = size;
		pointerMemory = new Memory(itemSize);
		pointerAddress = 0;
		storeSize = (digits < 0) ? -1 : digits;
		calcStoreSize();
	}

	/**
	 * Without doBlankInit, only the item size changes and the rest comes from the Handle. With it,
	 * the value is built from the handle number and backed by a private 6-byte memory block.
	 */
	public BinaryRev(Handle item, boolean doBlankInit) {
		super(item);
		itemSize=6;
		if (doBlankInit) {
			value = BignumUtils.newBignum(item.getHandleNumber());
			dirty = true;
			signPosition = 0;
			pointerMemory = new Memory(itemSize);
			pointerAddress = 0;
			storeSize = 14;
		}
	}
	public BinaryRev(VarInit pic) {
		this();
		// The picture must be applied before the size is read, because picLength comes from
		// getStoreSize as the picture leaves it.
		setPicture(pic);
		itemSize = pic.getItemSize();
		picLength = getStoreSize();
		pic.usageSize(8);
	}
	@Override
	public int getUsageNumber() {
		return 3;
	}
	@Override
	final public void flushToMemoryNow() {
		try {
			// With a positive scale and a positive place, the value is shifted right by scale and
			// the place is lowered by scale. Otherwise it is shifted left, and the long is then
			// taken at the adjusted place.
			if (scale > 0) {
				byte tmpPlace = place;
				Bignum storeval = value;
				if (place>0) {
					storeval = value.movePointRight(scale);
					tmpPlace -= scale;
				} else {
					storeval = value.movePointLeft(scale);
				}
				long temp;
				if (tmpPlace == 0) {
					temp = storeval.longValue();
				} else {
					temp = storeval.toLongAtPlace(tmpPlace);
				}
				// Narrowing casts keep only the low bytes. For example, temp 300 written to a
				// 1-byte item stores 44.
				switch (itemSize) {
				case (1):
					pointerMemory.setByteReverse(pointerAddress,(byte)temp);
					return;
				case (2):
					pointerMemory.setShortReverse(pointerAddress,(short)temp);
					return;
				case (3):
				case (5): case (6): case (7):
					pointerMemory.setDataReverse(pointerAddress,temp, itemSize);
					return;
				case (4):
					pointerMemory.setIntReverse(pointerAddress,(int)temp);
					return;
				case (8):
					pointerMemory.setLongReverse(pointerAddress,temp);
					return;
				}
			} else {
				long temp;
				if (place == 0) {
					temp = value.longValue();
				} else {
					temp = value.toLongAtPlace(place);
				}
				switch (itemSize) {
				case (1):
					pointerMemory.setByteReverse(pointerAddress,(byte)temp);
					return;
				case (2):
					pointerMemory.setShortReverse(pointerAddress,(short)temp);
					return;
				case (3):
				case (5): case (6): case (7):
					pointerMemory.setDataReverse(pointerAddress,temp, itemSize);
					return;
				case (4):
					pointerMemory.setIntReverse(pointerAddress,(int)temp);
					return;
				case (8):
					pointerMemory.setLongReverse(pointerAddress,temp);
					return;
				}
			}
		} catch (Exception e) {
			CobolException.runtimeError("Error in BINARY-REV storage of "+getQualifiedCobolName(), e);
		}
	}

	// masks for reading unsigned values of each item size
	private static final long MAX_BYTE = 0xFFL;
	private static final long MAX_SHORT = 0xFFFFL;
	private static final long MAX_BIN24 = 0xFFFFFFL;
	private static final long MAX_INT = 0xFFFFFFFFL;
	private static final long MAX_BIN40 = 0xFFFFFFFFFFL;
	private static final long MAX_BIN48 = 0xFFFFFFFFFFFFL;
	private static final long MAX_BIN56 = 0xFFFFFFFFFFFFFFL;
	@Override
	final public void fillFromMemoryNow() {
		try {
			long temp;
			if (scale > 0) {
				// Same place adjustment as the store path, so a stored value reads back at the
				// place it was written with.
				byte tmpPlace = place;
				if (place>0) {
					tmpPlace -= scale;
				}
				temp=0;
				switch (itemSize) {
				case (1):
					temp = pointerMemory.getByteReverse(pointerAddress);
					break;
				case (2):
					temp = pointerMemory.getShortReverse(pointerAddress);
					break;
				case (3): case (5): case (6): case (7):
					temp = pointerMemory.getDataReverse(pointerAddress, itemSize);
					break;
				case (4):
					temp = pointerMemory.getIntReverse(pointerAddress);
					break;
				case (8):
					temp = pointerMemory.getLongReverse(pointerAddress);
					break;
				default :
					CobolException.runtimeError("Unknown size of BINARY-REV data.", null);
				}
				value = null;
				// An unsigned item that reads back negative was sign-extended by the getter, so it
				// is masked to its own width. For example, a 2-byte read of -1 becomes 65535.
				if ((signPosition == 0) && (temp<0)) {
					switch (itemSize) {
					case (1):
						temp&=MAX_BYTE;
						break;
					case (2):
						temp&=MAX_SHORT;
						break;
					case (3):
						temp&=MAX_BIN24;
						break;
					case (4):
						temp&=MAX_INT;
						break;
					case (5):
						temp&=MAX_BIN40;
						break;
					case (6):
						temp&=MAX_BIN48;
						break;
					case (7):
						temp&=MAX_BIN56;
						break;
					case (8):
						// No long mask can hold an unsigned 8-byte value of 2^63 or more. It is
						// therefore rebuilt as a BigDecimal from the unsigned decimal string,
						// scaled to tmpPlace.
						value = new Bignum(new BigDecimal(new BigInteger(Long.toUnsignedString(temp)), tmpPlace));
						break;
					}
				}
				if (value == null) {
					value = BignumUtils.newBignum(temp, tmpPlace);
				}
				// Clears numericString so text cached from the old value is not reused.
				numericString = null;
				value.movingPoint(scale,tmpPlace);
			} else {
				temp=0;
				switch (itemSize) {
				case (1):
					temp = pointerMemory.getByteReverse(pointerAddress);
					break;
				case (2):
					temp = pointerMemory.getShortReverse(pointerAddress);
					break;
				case (3): case (5): case (6): case (7):
					temp = pointerMemory.getDataReverse(pointerAddress, itemSize);
					break;
				case (4):
					temp = pointerMemory.getIntReverse(pointerAddress);
					break;
				case (8):
					temp = pointerMemory.getLongReverse(pointerAddress);
					break;
				default :
					CobolException.runtimeError("Unknown size of BINARY-REV data.", null);
				}
				value = null;
				if ((signPosition == 0) && (temp<0)) {
					switch (itemSize) {
					case (1):
						temp&=MAX_BYTE;
						break;
					case (2):
						temp&=MAX_SHORT;
						break;
					case (3):
						temp&=MAX_BIN24;
						break;
					case (4):
						temp&=MAX_INT;
						break;
					case (5):
						temp&=MAX_BIN40;
						break;
					case (6):
						temp&=MAX_BIN48;
						break;
					case (7):
						temp&=MAX_BIN56;
						break;
					case (8):
						value = new Bignum(new BigDecimal(new BigInteger(Long.toUnsignedString(temp)), place));
						break;
					}
				}
				if (value == null) {
					value = BignumUtils.newBignum(temp, place);
				}
				numericString = null;
			}
		} catch (Exception e) {
			CobolException.runtimeError("Error in BINARY-REV retrieval of "+getQualifiedCobolName(), e);
		}
	}
	/** Returns the basic type code of a BINARY-REV item.
	*/
	@Override
	public int getType() {
		return getBasicType(176);
	}
}
