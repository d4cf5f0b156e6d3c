/*
 * Gathers everything needed to set up one Variable: its size, an initial value in string, long or
 * byte-array form, a repeated "all" value, a figurative constant, and its links to parent, child,
 * sibling and redefined items. It also holds bounds, digit and picture data. Constructors turn
 * numeric initial values into strings. Two setters that take an initial value also reset itemSize
 * to that value's length. Several setters return this, so a definition can be built up in a chain.
 */
package com.welbenex.ecs.exec;

public class VarInit {

	
	/**
	 * Only the two constructors that take a boolean flag set this.
	 */
	private boolean isAll;

	public VarInit() {

	}

	public VarInit( int size) {
		itemSize = size;
	}

	public VarInit( int size, String initialValue) {
		itemSize = size;
		stringInitValue = initialValue;
	}

	/**
	 * The int is stored as its decimal text, for example 42 becomes "42".
	 */
	public VarInit( int size, int initialValue) {
		itemSize = size;
		stringInitValue = Integer.toString( initialValue);
	}

	public VarInit( int size, Variable var) {
		itemSize = size;
		value = var;
	}
	
	public VarInit( int size, boolean all, String string) {
		itemSize = size;
		stringInitValue = string;
		isAll = all;
	}

	/**
	 * A null Long leaves stringInitValue null, so hasStringValue reports no initial value.
	 */
	public VarInit( int size, Long initialValue) {
		itemSize = size;
		if( initialValue != null)
			stringInitValue = Long.toString( initialValue.longValue());
	}

	/**
	 * Uses Double.toString, so 1.5 becomes "1.5" and 100 becomes "100.0".
	 */
	public VarInit( int size, Double initialValue) {
		itemSize = size;
		if( initialValue != null)
			stringInitValue = Double.toString( initialValue);
	}

	/**
	 * setArrayValues sets itemSize to the array length, but the next line overwrites it with size.
	 * So VarInit(10, new byte[4]) ends with itemSize 10.
	 */
	public VarInit( int size, byte[] vals) {
		setArrayValues(vals);
		itemSize = size;
	}
	
	/**
	 * Here the order is reversed, so the array length wins: VarInit(10, true, new byte[4]) ends
	 * with itemSize 4.
	 */
	public VarInit( int size, boolean all, byte[] vals) {
		itemSize = size;
		setArrayValues(vals);
		isAll = all;
	}

	protected void setArrayValues(byte[] vals) {
		arrayValue = vals;
		itemSize = vals.length; 
	}
	/**
	 * Overrides any earlier size with the string length, for example "ABC" gives 3.
	 */
	protected void setInitialValue(String value) {
		stringInitValue = value;
		itemSize = stringInitValue.length();
		
	}

	protected void setInitialValue(Variable val) {
		stringInitValue = val.toValueString();
		itemSize = stringInitValue.length();
		
	}

	/**
	 * A null argument is ignored and keeps the previous long value.
	 */
	protected void setLongInitialValue( Long value) {
		if( value != null)
			longInitValue = value;
		
	}


	protected void setValue( Variable value) {
		
	}
		
	/**
	 * Defaults to -1, and hasItemSize requires a value above 0, so a size of 0 also counts as
	 * absent.
	 */
	private int itemSize = -1;
	private int usageSize = -1;
	private String stringInitValue = null;
	private Long longInitValue = null;
	private byte[] arrayValue = null;
	private byte[] arrayAllValue = null;
	private int stringAllSize = 0;
	private String stringAllValue = null;
	/**
	 * Set by setArrayAllValue and setStringAll, and never cleared by the code shown.
	 */
	boolean hasAllValue = false;
	private Variable value = null;
	private Variable figConstantValue = null;
	private int offset = -1;
	private String numberFormat = null;
	private boolean numeric=false;
	private int numDigits=-1;
	private String name = null;
	private int flags = 0;
	private Variable parent = null;
	private Variable child = null;
	private Variable sibling = null;
	private int min= -1;
	private int max=-1;
	private Variable odo = null;
	/**
	 * place and scale are bytes that default to -1 until their setters run.
	 */
	private byte place=-1;
	private byte scale=-1;
	private Variable redefines = null;	
	private String pictureString=null;
	
		
	public byte[] getArrayAllValue() {
		return arrayAllValue;
	}

	/**
	 * The flag is set even when value is null, so hasAllValue can be true while hasArrayAllValue
	 * is false.
	 */
	public void setArrayAllValue(byte[] value) {
		this.arrayAllValue = value;
		this.hasAllValue = true;
	}

	protected boolean hasArrayAllValue() {
		return arrayAllValue != null;
	}

	protected boolean hasAllValue() {
		return hasAllValue;
	}

	/**
	 * size is stored separately from the string, so it need not match str.length().
	 */
	public void setStringAll( String str, int size) {
		stringAllValue = str;
		stringAllSize = size;
		hasAllValue = true;
	}

	public String getStringAllValue() {
		return stringAllValue;
	}
	
	public int getStringAllSize() {
		return stringAllSize;
	}	
	
	public String getPictureString() {
		return pictureString;
	}

	protected boolean hasStringAllValue() {
		return stringAllValue != null;
	}
	
	public VarInit setPictureString(String picture) {
		pictureString = picture;
		return this;
	}
	
	public int getMin() {
		return min;
		
	}
	
	public void setMin( int initMin) {
		min = initMin;
		
	}

	
	public int getMax() {
		return max;
		
	}
	
	public void setMax( int initMax) {
		max = initMax;
		
	}
	public Variable getOdo() {
		return odo;
		
	}
	
	public void setOdo( Variable initOdo) {
		odo = initOdo;
		
	}


	
	public byte getPlace() {
		return place;
		
	}
	
	public void setPlace( byte initPlace) {
		place = initPlace;
		
	}
	public byte getScale() {
		return scale;
		
	}
	
	public void setScale( byte initScale) {
		scale = initScale;
		
	}
	

	public Variable getRedefines() {
		return redefines;
		
	}
	
	public void setRedefines( Variable initRedefines) {
		redefines = initRedefines;
		
	}
	


	
	public int getFlags() {
		return flags;
	}

	public void setFlags( int flags) {
		this.flags = flags;
	}

	public Variable getParent() {
		return parent;
	}

	public void setParent(Variable parent) {
		this.parent = parent;
	}

	public Variable getChild() {
		return child;
	}

	public void setChild(Variable child) {
		this.child = child;
	}
	
	public Variable getSibling() {
		return sibling;
	}

	public void setSibling(Variable sibling) {
		this.sibling = sibling;
	}


	
	public String getName() {
		return  name;
	}
	
	public VarInit setName(String name) {
		this.name = name;
		return this;
	}
	
	public int getNumDigits() {
		return numDigits;
	}
	
	public VarInit numDigits(int count) {
		this.numDigits = count;
		return this;
	}
	

	public boolean isNumeric() {
		return numeric;
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}


	protected String getStringInitialValue() {
		return stringInitValue;
	}
		
	protected boolean hasStringValue() {
		return stringInitValue != null;
	}

	protected boolean hasArrayValue() {
		return arrayValue != null;
	}

	protected boolean isAll() {
		return isAll;
	}

	public int getItemSize() {
		return itemSize;
	}
	
	protected void setItemSize( int size) {
		itemSize = size;
	}
	
	protected boolean hasItemSize() {
		return itemSize > 0;
	}

	public VarInit usageSize( int size) {
		usageSize = size;
		return this;
	}

	protected byte[] getArrayValue() {
		return arrayValue;
	}
	
	protected void setFigConstant(Variable val) {
		figConstantValue = val;
	}
	
	protected Variable getFigConstant() {
		return figConstantValue;
	}
	
	protected boolean hasFigConstant() {
		return figConstantValue != null;
	}

	/**
	 * Only the string and byte-array forms count here; a long value, an "all" value or a
	 * figurative constant does not make this true.
	 */
	protected boolean hasPreInitialValue() {
		return hasStringValue() || hasArrayValue();
	}

	protected int getOffset() {
		return offset;
	}

	protected void setOffset( int value) {
		offset = value;
	}
	
	public final String getNumberFormat() {
		return numberFormat;
	}

	public final VarInit setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
		return this;
	}
}
