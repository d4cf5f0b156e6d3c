package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.IDatatype;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A COBOL data item: itemSize bytes of a Memory at pointerAddress. This base class is the
 * alphanumeric item; numeric items extend it. Text is one character a byte (ISO-8859-1), so
 * every byte value 0-255 stands for itself.
 */
public class Variable implements IDatatype, Serializable {

	private static final long serialVersionUID = 1L;

	/** The declare() flag of a JUSTIFIED RIGHT item. */
	public static final int JUSTIFIED = 0x2000000;
	/** The figurative constants ZEROES and SPACES: they fill whatever they are moved to. */
	public static final Variable ZEROES = Display.createZeroDisplay();
	public static final Variable SPACES = all(" ", 1);
	/** The byte of a space in the data (ISO-8859-1). */
	public static final byte SPACE_BYTE = (byte) ' ';

	protected Memory pointerMemory;
	protected int pointerAddress;
	protected int itemSize;
	/** Where a numeric item keeps its sign; 0 for an unsigned or alphanumeric item. */
	protected byte signPosition = 0;
	protected String name;
	protected VarInit picture;
	protected Variable parent;
	protected Variable child;
	protected Variable sibling;
	protected int flags;
	/** Set for a figurative constant or ALL literal: a move repeats it across the target. */
	protected boolean allValue = false;

	public Variable() {
	}

	/** A literal holding the text. */
	public Variable(String text) {
		this(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A literal holding the number as text. */
	public Variable(int value) {
		this(String.valueOf(value));
	}

	/** A literal holding the bytes. */
	public Variable(byte[] data) {
		pointerMemory = new Memory(data.clone());
		itemSize = data.length;
	}

	/** An item over length bytes of memory at address. */
	public Variable(Memory memory, int address, int length) {
		pointerMemory = memory;
		pointerAddress = address;
		itemSize = length;
	}

	/** A figurative constant: it fills whatever it is moved to with the character its name stands for. */
	public Variable(String name, String picture, String value) {
		this(switch (name) {
		case "HIGH-VALUES" -> String.valueOf(Memory.HIGH);
		case "LOW-VALUES" -> "\0";
		case "QUOTES" -> CobolBaseExt.QUOTES_STRING;
		case "AQUOTES" -> CobolBaseExt.AQUOTES_STRING;
		default -> CobolBaseExt.SPACES_STRING;
		});
		allValue = true;
		this.name = name;
		this.picture = new VarInit(itemSize, value).setPictureString(picture).setName(name);
	}

	/** The text repeated across whatever it is moved to (ALL literal). */
	public static Variable all(String text, int size) {
		Variable v = new Variable(text.length() > size && size > 0 ? text.substring(0, size) : text);
		v.allValue = true;
		return v;
	}

	/**
	 * Places this item on memory at address with length bytes; digits and place are for
	 * numeric items, parent, child and sibling link the group structure.
	 */
	public Variable declare(Memory memory, int address, int length, String name, Integer digits, Integer place,
			Variable parent, Variable child, Variable sibling, int flags) {
		this.pointerMemory = memory;
		this.pointerAddress = address;
		this.itemSize = length;
		this.name = name;
		this.parent = parent;
		this.child = child;
		this.sibling = sibling;
		this.flags = flags;
		memory.addNotify(this);
		return this;
	}

	/** Places this item over the same bytes as another. */
	public Variable declare(Variable over) {
		pointerMemory = over.pointerMemory;
		pointerAddress = over.pointerAddress;
		itemSize = over.itemSize;
		return this;
	}

	/** Moves this item, at the same offset, onto another memory. */
	public Variable declare(Memory memory) {
		if (pointerMemory != null) {
			pointerMemory.removeNotify(this);
		}
		pointerMemory = memory;
		memory.addNotify(this);
		return this;
	}

	/**
	 * True when the run unit's binary data follow the Micro Focus layout (the DATATYPE-MF
	 * setting): a routine then reads its binary parameter fields low byte first (BinaryRev).
	 */
	public static boolean isDataTypeMF() {
		return RuntimeEnvironment.isGlobalParameter("DATATYPE-MF");
	}

	/** INITIALIZE: an alphanumeric item is filled with spaces; a group initializes each of its items. */
	public void init() {
		pointerMemory.fill(pointerAddress, itemSize, SPACE_BYTE);
		for (Variable item = child; item != null; item = item.sibling) {
			item.init();
		}
	}

	/** The item's bytes as an unsigned big-endian number (a COMP-X view of the storage). */
	public java.math.BigInteger toBigInteger() {
		return new java.math.BigInteger(1, getBytes());
	}

	/**
	 * STRING source DELIMITED BY delimiter (null: BY SIZE) INTO this item WITH POINTER pointer:
	 * the characters go in from the pointer's position (1 the first byte) until the item is full;
	 * the pointer is left at the position after the last one filled.
	 */
	public void string(String source, Variable delimiter, Index pointer) {
		if (delimiter != null && source.indexOf(delimiter.toText()) >= 0) {
			source = source.substring(0, source.indexOf(delimiter.toText()));
		}
		int position = pointer.toInt();
		byte[] bytes = source.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < bytes.length && position >= 1 && position <= itemSize; i++, position++) {
			pointerMemory.setByte(pointerAddress + position - 1, bytes[i]);
		}
		pointer.setTo(position);
	}

	/** Nothing is queued for a later reset of this item's value. */
	public void pollResetQueue() {
	}

	public void clearResetVar() {
	}

	public VarInit getPicture() {
		if (picture == null) {
			picture = new VarInit(itemSize);
		}
		return picture;
	}

	public Memory getMemory() {
		return pointerMemory;
	}

	public int getAddress() {
		return pointerAddress;
	}

	public int length() {
		return itemSize;
	}

	public int getLength() {
		return itemSize;
	}

	public int getSize() {
		return itemSize;
	}

	/** The charset the items' bytes are read and written in as text. */
	public static String getByteEncoding() {
		return StandardCharsets.ISO_8859_1.name();
	}

	/** The item's COBOL name. */
	public String getIdentifier() {
		return name;
	}

	/** The first item of this group, or null for an elementary item. */
	public Variable getChild() {
		return child;
	}

	/** The name qualified by the groups that hold the item: "A OF B OF C". */
	public String getQualifiedCobolName() {
		return parent == null ? name : name + " OF " + parent.getQualifiedCobolName();
	}

	/** The next item of the same group, or null for the last. */
	public Variable getSibling() {
		return sibling;
	}

	/** A national item holds two bytes a character; this runtime's items hold one. */
	public boolean isInternational() {
		return false;
	}

	public boolean isTypeNumeric() {
		return false;
	}

	public String getTypeName() {
		return "ALPHANUMERIC";
	}

	public boolean isJustRight() {
		return (flags & JUSTIFIED) != 0;
	}

	/** The index-th item of this group (0 the first), or null when it has fewer. */
	public Variable getChild(int index) {
		Variable item = child;
		for (int i = 0; i < index && item != null; i++) {
			item = item.sibling;
		}
		return item;
	}

	/** The items of this group; a table here holds its elements as items declared one by one. */
	public java.util.List<Variable> getChildrenWithArrayElementsAsItems() {
		java.util.List<Variable> items = new java.util.ArrayList<>();
		for (Variable item = child; item != null; item = item.sibling) {
			items.add(item);
		}
		return items;
	}

	/**
	 * Sets the level-88 condition of that name to the status. Conditions (Level88) are left out
	 * of this build, so an item holds none and nothing is set; answers whether one was set.
	 */
	public boolean setConditionalStatusByName(String conditionName, boolean status) {
		return false;
	}

	// ---------------------------------------------------------------- raw bytes

	public byte[] getBytes() {
		return pointerMemory.getBytes(pointerAddress, itemSize);
	}

	protected void setBytes(byte[] bytes, byte pad) {
		int n = Math.min(bytes.length, itemSize);
		pointerMemory.copy(bytes, 0, pointerAddress, n);
		if (n < itemSize) {
			pointerMemory.fill(pointerAddress + n, itemSize - n, pad);
		}
	}

	/** Fills the item by repeating the bytes. */
	protected void fillRepeated(byte[] bytes) {
		if (bytes.length == 0) {
			return;
		}
		for (int i = 0; i < itemSize; i++) {
			pointerMemory.setByte(pointerAddress + i, bytes[i % bytes.length]);
		}
	}

	// ---------------------------------------------------------------- moves

	/** Alphanumeric MOVE: left-justified, padded with spaces or cut on the right. */
	public void move(String text) {
		setBytes(text.getBytes(StandardCharsets.ISO_8859_1), SPACE_BYTE);
	}

	public void move(byte[] bytes) {
		setBytes(bytes, SPACE_BYTE);
	}

	public void move(int value) {
		move(String.valueOf(value));
	}

	/** Moves the first length characters as text. */
	public void move(char[] chars, int length) {
		move(new String(chars, 0, length));
	}

	/** MOVE SPACES. */
	public void moveSpaces() {
		setBytes(new byte[0], SPACE_BYTE);
	}

	public void move(Variable source) {
		if (source.allValue) {
			fillRepeated(source.getBytes());
		} else if (source instanceof Binary) {
			// A binary item's digits go, as many as its picture has, without the sign.
			Binary binary = (Binary) source;
			binary.getValue();
			String digits = binary.unscaled().abs().toString();
			int width = binary.digits > 0 ? binary.digits : digits.length();
			digits = "0".repeat(width) + digits;
			move(digits.substring(digits.length() - width));
		} else if (source instanceof Numeric) {
			// The digits go without the sign a signed item carries in its last one ('p' to 'y').
			byte[] digits = source.toText().getBytes(StandardCharsets.ISO_8859_1);
			int last = digits.length - 1;
			if (digits[last] >= 'p' && digits[last] <= 'y') {
				digits[last] -= 'p' - '0';
			}
			move(digits);
		} else {
			move(source.getBytes());
		}
	}

	/** null blanks the item. */
	public void fromText(String text) {
		move(text != null ? text : "");
	}

	public String getString() {
		return toText();
	}

	/** The value as the initial value of another item. */
	public String toValueString() {
		return toText();
	}

	@Override
	public String toString() {
		return toText();
	}

	// ---------------------------------------------------------------- case and bit operations

	public void toUpperCase(int length) {
		for (int i = 0; i < length; i++) {
			byte b = pointerMemory.getByte(pointerAddress + i);
			if (b >= 'a' && b <= 'z') {
				pointerMemory.setByte(pointerAddress + i, (byte) (b - 'a' + 'A'));
			}
		}
	}

	public void toLowerCase(int length) {
		for (int i = 0; i < length; i++) {
			byte b = pointerMemory.getByte(pointerAddress + i);
			if (b >= 'A' && b <= 'Z') {
				pointerMemory.setByte(pointerAddress + i, (byte) (b - 'A' + 'a'));
			}
		}
	}

	private interface ByteOp {
		int apply(int source, int target);
	}

	private void mask(Variable source, int length, ByteOp op) {
		for (int i = 0; i < length; i++) {
			int s = source == null ? 0 : source.pointerMemory.getByte(source.pointerAddress + i);
			int t = pointerMemory.getByte(pointerAddress + i);
			pointerMemory.setByte(pointerAddress + i, (byte) op.apply(s, t));
		}
	}

	public void maskAnd(Variable source, int length) {
		mask(source, length, (s, t) -> s & t);
	}

	public void maskOr(Variable source, int length) {
		mask(source, length, (s, t) -> s | t);
	}

	public void maskXor(Variable source, int length) {
		mask(source, length, (s, t) -> s ^ t);
	}

	public void maskEq(Variable source, int length) {
		mask(source, length, (s, t) -> ~(s ^ t));
	}

	public void maskImp(Variable source, int length) {
		mask(source, length, (s, t) -> (s & t) | ~s);
	}

	public void maskNot(int length) {
		mask(null, length, (s, t) -> ~t);
	}

	// ---------------------------------------------------------------- IDatatype

	@Override
	public String toText() {
		if (pointerMemory == null) {
			return "";
		}
		return new String(getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public byte[] toByteArray() {
		return getBytes();
	}

	@Override
	public void fromByteArray(byte[] bytes) {
		move(bytes);
	}

	/** The leading number in the text (spaces around it allowed), or 0 without one. */
	@Override
	public long toLong() {
		String text = toText().trim();
		int end = 0;
		if (end < text.length() && (text.charAt(0) == '-' || text.charAt(0) == '+')) {
			end++;
		}
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		try {
			return Long.parseLong(text.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public Object[] getElements() {
		return child == null ? null : getChildrenWithArrayElementsAsItems().toArray();
	}

	@Override
	public int toInt() {
		return (int) toLong();
	}

	@Override
	public boolean toBoolean() {
		return toLong() != 0;
	}

	@Override
	public void fromInt(int value) {
		move(value);
	}

	@Override
	public void fromLong(long value) {
		move(String.valueOf(value));
	}

	/** SET ADDRESS OF this item TO pointer: the item then lies over the storage addressed. */
	public void setAddressToPointer(DataPointer pointer) {
		Variable target = pointer.target(itemSize);
		pointerMemory = target.pointerMemory;
		pointerAddress = target.pointerAddress;
	}

	/** SET this POINTER item to new storage holding the bytes, held until DataPointer.free releases it. */
	public void setPointerToBytes(byte[] bytes) {
		DataPointer.store(this, DataPointer.allocate(new Memory(bytes)));
	}
}
