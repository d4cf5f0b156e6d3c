/*
 * Records how a variable is to be initialized: its size, a string or byte-array value, a constant
 * Variable, an ALL flag and an offset. Constructors or the protected setters fill these in. The
 * has* methods then sort a value into pre-initial (string or byte array) or post-initial (constant
 * Variable).
 */
package com.welbenex.ecs.exec;

/**
 * Captures initialization information for Elastic COBOL Variables
 */
public class VariableInitializer {

    /**
     * Pre-allocation initializer constructor
     */
    public VariableInitializer() {}

    public VariableInitializer(int size) {
        itemSize = size;
    }

    public VariableInitializer(int size, String initialValue) {
        itemSize = size;
        stringInitValue = initialValue;
    }

    public VariableInitializer(int size, Variable var) {
        itemSize = size;
        constantValue = var;
    }

    public VariableInitializer(int size, boolean all, String string) {
        itemSize = size;
        stringInitValue = string;
        isAll = all;
    }

    /**
     * A null value leaves the string unset. 42L is stored as "42".
     */
    public VariableInitializer(int size, Long initialValue) {
        itemSize = size;
        if (initialValue != null) {
            stringInitValue = Long.toString(initialValue);
        }
    }

    /**
     * Double.toString is used as it stands, so 1.5 gives "1.5" and 1e10 gives "1.0E10".
     */
    public VariableInitializer(int size, Double initialValue) {
        itemSize = size;
        if (initialValue != null) {
            stringInitValue = Double.toString(initialValue);
        }
    }

    public VariableInitializer(int size, String initialValue, int itemSize) {
        // the item size given replaces size
        this.itemSize = size;
        stringInitValue = initialValue;
        this.itemSize = itemSize;
    }

    /**
     * The size stays at -1 here, so hasItemSize() reports false until one is set.
     */
    public VariableInitializer(int... values) {
        setValues(values);
    }

    public VariableInitializer(int size, boolean all, int... values) {
        itemSize = size;
        setValues(values);
        isAll = all;
    }

    /**
     * Each int keeps only its low 8 bits, so 256 becomes 0 and 200 becomes the signed byte -56.
     */
    protected void setValues(int... values) {
        arrayValue = new byte[values.length];
        int i = 0;
        for (int value : values) {
            arrayValue[i++] = (byte) value;
        }
    }

    protected void setInitialValue(String value) {
        stringInitValue = value;
    }

    /**
     * A null argument is ignored, keeping any earlier value.
     */
    protected void setLongInitialValue(Long value) {
        if (value != null) {
            longInitValue = value;
        }
    }

    protected void setValue(Variable value) {
        constantValue = value;
    }

    /**
     * A value of -1 means no size was given.
     */
    private int itemSize = -1;
    private String stringInitValue = null;
    private Long longInitValue = null;
    private byte[] arrayValue = null;
    private Variable constantValue = null;
    private int offset = -1;

    protected String getStringInitialValue() {
        return stringInitValue;
    }

    protected boolean hasStringValue() {
        return stringInitValue != null;
    }

    protected boolean hasArrayValue() {
        return arrayValue != null;
    }

    /**
     * Set only by the constructors that take an all argument.
     */
    private boolean isAll = false;

    protected boolean isAll() {
        return isAll;
    }

    protected int getItemSize() {
        return itemSize;
    }

    protected void setItemSize(int size) {
        itemSize = size;
    }

    /**
     * Zero counts as no size, as -1 does.
     */
    protected boolean hasItemSize() {
        return itemSize > 0;
    }

    /**
     * Does the same as setItemSize(), but is public and returns this so calls can be chained.
     */
    public VariableInitializer usageSize(int size) {
        itemSize = size;
        return this;
    }

    protected byte[] getArrayValue() {
        return arrayValue;
    }

    protected Variable getConstant() {
        return constantValue;
    }

    protected boolean hasConstant() {
        return constantValue != null;
    }

    /**
     * A string and a byte array both count as values set before allocation; a constant Variable
     * does not.
     */
    protected boolean hasPreInitialValue() {
        return hasStringValue() || hasArrayValue();
    }

    protected boolean hasPostInitialValue() {
        return hasConstant();
    }

    protected int getOffset() {
        return offset;
    }

    protected void setOffset(int value) {
        offset = value;
    }
}
