package com.welbenex.ecs.exec;

import java.util.Arrays;

/**
 * A COBOL level 88 condition attached to a conditional variable.
 */
public class Level88 {
	

	String name;					/* The level name		*/

	Variable condVariable;			/* Variable being compared		*/

	/**
	 * setStatus moves one of these into condVariable. An Integer 0 given to the compiled-program
	 * constructor is stored as DataPointer.NULL.
	 */
	Variable trueValue;				/* True value		*/
	Variable falseValue;			/* False value		*/

	/**
	 * fromValue and toValue are parallel: range i runs from fromValue[i] through toValue[i], so
	 * every from index needs a to value at the same index.
	 */
	Variable[] fromValue;			/* From values		*/
	Variable[] toValue;				/* To values		*/

	Variable[] individualValues;	/* Individual values		*/

	public Level88() { }

	/**
	 * Individual values come first, then ranges as from-to, all comma separated. Numeric values
	 * use toNumericString. Example: individual 1 and 2 plus range 5 through 9 gives "1,2,5-9".
	 */
	public String toText() {
		String rslt = "";
		if (individualValues != null) {
			for (int i=0; i<individualValues.length; ++i) {
				if (i != 0)
					rslt += ",";
				if (individualValues[i] instanceof Numeric)
					rslt += ((Numeric)individualValues[i]).toNumericString();
				else 
					rslt += individualValues[i].toText();
			}
		}

		if (fromValue != null) {
			for (int i=0; i<fromValue.length; ++i) {
				// The first range still needs a leading comma when individual values were already
				// written.
				if (i != 0 || !rslt.isEmpty())
					rslt += ",";
				// A Numeric from value needs a Numeric to value at the same index, or the cast
				// fails.
				if (fromValue[i] instanceof Numeric)
					rslt += ((Numeric)fromValue[i]).toNumericString() + "-" + ((Numeric)toValue[i]).toNumericString();
				else 
					rslt += fromValue[i].toText() + "-" + toValue[i].toText();
			}
		}

		return rslt;
	}

	/**
	 * Constructor for a single level 88.
	 * This is expected to be called, but not finished, it needs to be completed by 
	 * using the {@code .trueValue()} and either of 
	 * <ul><li><code>from().to()</code></li>
	 * <li><code>falseValue()</code></li>
	 * </ul>
	 * 
	 * @param lvlname		The name of the 88 level
	 * @param condVar		The varaible
	 */
	public Level88(String lvlname, Variable condVar) {
		name = lvlname;
		condVariable = condVar;
	}

	/**
	 * Generate the level 88 for this call from a compiled program
	 * @param lvlname		The name of the 88 level
	 * @param condVar		The condition variable
	 * @param trueVal		The true value for the condition
	 * @param falseVal		The false value for the condition
	 * @param from			An array of from values
	 * @param to			An array of to values
	 * @param vars			An array of object that are variable based
	 */
	public Level88(String lvlname, Variable condVar, Object trueVal, Object falseVal, Object[] from, Object[] to, Object[] vars)
	{
		// The name is set after delegating because the delegated constructor leaves it null.
		// Registration comes last, so the variable receives a fully built condition.
		this (condVar, trueVal, falseVal, from, to, vars);
		name = lvlname;
		condVariable.addConditionals(this);
	}

	/**
	 * String and byte[] are wrapped in a Variable, Integer 0 becomes DataPointer.NULL, and any
	 * other object must already be a Variable. This form does not register with condVariable.
	 */
	public Level88(Variable condVar, Object trueVal, Object falseVal, Object[] from, Object[] to, Object[] vars)
	{
		condVariable = condVar;
		if (trueVal instanceof String)
			trueValue = new Variable(trueVal);
		else if (trueVal instanceof Integer)
			trueValue = (((Integer) trueVal).intValue()==0)?DataPointer.NULL:new Variable(trueVal);
		else if (trueVal instanceof byte[])
			trueValue = new Variable((byte[])trueVal);
		else
			trueValue = (Variable)trueVal;

		if (falseVal instanceof String)
			falseValue = new Variable(falseVal);
		else if (falseVal instanceof Integer)
			falseValue = (((Integer) falseVal).intValue()==0)?DataPointer.NULL:new Variable(falseVal);
		else if (falseVal instanceof byte[])
			falseValue = new Variable((byte[])falseVal);
		else
			falseValue = (Variable)falseVal;

		// from and to have no Integer branch, so entries must be String, byte[] or Variable. A
		// null or empty array leaves the field null, which isTrue treats as no ranges.
		if (from != null && from.length>0) {
			fromValue = new Variable[from.length];
			for (int i=0; i<from.length; ++i) {
				if (from[i] instanceof String)
					fromValue[i] = new Variable(from[i]);
				else if (from[i] instanceof byte[])
					fromValue[i] = new Variable((byte[])from[i]);
				else 
					fromValue[i] = (Variable)from[i];
			}
		}

		if (to != null && to.length>0) {
			toValue = new Variable[to.length];
			for (int i=0; i<to.length; ++i) {
				if (to[i] instanceof String)
					toValue[i] = new Variable(to[i]);
				else if (to[i] instanceof byte[])
					toValue[i] = new Variable((byte[])to[i]);
				else 
					toValue[i] = (Variable)to[i];
			}
		}

		if (vars != null && vars.length>0) {
			individualValues = new Variable[vars.length];
			for (int i=0; i<vars.length; ++i) {
				if (vars[i] instanceof String)
					individualValues[i] = new Variable(vars[i]);
				else if (vars[i] instanceof Integer)
					individualValues[i] = (((Integer)vars[i]).intValue()==0)?DataPointer.NULL:new Variable(vars[i]);
				else if (vars[i] instanceof byte[])
				{
					// Individual byte[] values are decoded with Variable.defaultCharset into a
					// String, unlike the byte[] handling of the other parameters.
					individualValues[i] = new Variable(new String((byte[])vars[i], Variable.defaultCharset));
				}
				else 
					individualValues[i] = (Variable)vars[i];
			}
		}

	}

	/**
	 * Set the conditional variable
	 * @param var
	 */
	public void setCondVariable(Variable var)
	{
		condVariable = var;
	}

	/**
	 * Get the conditional variable
	 */
	public Object getCondVariable()
	{
		return condVariable;
	}

	/**
	 * Move either the trueValue or the falseValue into the conditional variable,
	 * depending on the status.
	 * @param status
	 */
	public void setStatus(boolean status)
	{
		// The cast selects the move(Numeric) overload. Overloads resolve on the static type, so
		// without the cast the Variable form is called.
		if (status) {
			if (trueValue instanceof Numeric)
				condVariable.move((Numeric)trueValue);
			else
				condVariable.move(trueValue);
		}
		else {
			if (falseValue instanceof Numeric)
				condVariable.move((Numeric)falseValue);
			else
				condVariable.move(falseValue);
		}
	}

	/**
	 * Move either the trueValue or the falseValue into the subscripted
	 * conditional variable, depending on the status.
	 * @param subs
	 * @param status
	 */
	public void setStatus(int[] subs, boolean status)
	{
		if (status) {
			if (trueValue instanceof Numeric)
				condVariable.subscript(subs).move((Numeric)trueValue);
			else
				condVariable.subscript(subs).move(trueValue);
		}
		else {
			if (falseValue instanceof Numeric)
				condVariable.subscript(subs).move((Numeric)falseValue);
			else
				condVariable.subscript(subs).move(falseValue);
		}
	}

	/**
	 * Based on the conditional variable see if it matches any array of 
	 * values
	 * @return true or false
	 */
	public boolean isTrue() 
	{
		// Individual values are tried before ranges, and the first match returns true. With no
		// values and no ranges the result is false.
		if (individualValues != null) {
			for (int i=0; i<individualValues.length; ++i) {
				if (individualValues[i] instanceof Numeric) {
					if (condVariable.compare((Numeric)individualValues[i]) == 0)
						return true;
				}
				else if (individualValues[i] instanceof DataPointer) {
					// DataPointer entries, such as the NULL stored for an Integer 0, go through
					// the DataPointer compare overload.
					if (condVariable.compare((DataPointer)individualValues[i]) == 0)
						return true;
				}
				else {
					if (condVariable.compare(individualValues[i]) == 0) {
						return true;
					}
				}
			}
		}

		if (fromValue != null) {
			for (int i=0; i<fromValue.length; ++i) {
				if (fromValue[i] instanceof Numeric) {
					if (condVariable.isBetween((Numeric)fromValue[i],(Numeric)toValue[i]))
						return true;
				}
				else if (condVariable.isBetween(fromValue[i],toValue[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Parse a bracketed, comma separated subscript list and test the
	 * condition at those subscripts
	 */
	public boolean isTrue(String subs)
	{
		// The first and last characters are dropped as brackets, and empty tokens are skipped.
		// Example: "(2,3)" gives {2,3} and "()" gives an empty array. Tokens are not trimmed, so a
		// space makes parseInt throw NumberFormatException.
		subs = subs.substring(1, subs.length()-1);
		String[] strarr = subs.split(",");
		int cntr=0;
		for (String s : strarr)
			if (!s.isEmpty())
				cntr++;
		int[] intarr = new int[cntr];
		for (int i=0,j=0; i<strarr.length; ++i)
		{
			if (!strarr[i].isEmpty()) {
				intarr[j] = Integer.parseInt(strarr[i]);
				j++;
			}
		}
		return isTrue(intarr);
	}


	/**
	 * Based on the conditional variable see if it matches any array of 
	 * values
	 * @return true or false
	 */
	public boolean isTrue(int[] subs) 
	{
		// If handleBoundsError returns, every subscript is reset to 1. This overwrites the
		// caller's array.
		if (!condVariable.checkBounds(subs)) {
			condVariable.handleBoundsError(Arrays.toString(subs));
			for (int i=0; i<subs.length; ++i)
				subs[i] = 1;
		}

		if (individualValues != null) {
			for (int i=0; i<individualValues.length; ++i) {
				if (individualValues[i] instanceof Numeric) {
					if (condVariable.subscript(subs).compare((Numeric)individualValues[i]) == 0)
						return true;
				}
				else {
					if (condVariable.subscript(subs).compare(individualValues[i]) == 0) {
						return true;
					}
				}
			}
		}

		if (fromValue != null) {
			for (int i=0; i<fromValue.length; ++i) {
				if (fromValue[i] instanceof Numeric) {
					if (condVariable.subscript(subs).isBetween((Numeric)fromValue[i],(Numeric)toValue[i]))
						return true;
				}
				else if (condVariable.subscript(subs).isBetween(fromValue[i],toValue[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compare the subscripted conditional variable with the last individual value
	 * @return the comparison result, or 0 if there are no individual values
	 */
	public int _Compare(int[] subs) 
	{
		// Same bounds handling as isTrue(int[]): the caller's array is overwritten with 1s.
		if (!condVariable.checkBounds(subs)) {
			condVariable.handleBoundsError(Arrays.toString(subs));
			for (int i=0; i<subs.length; ++i)
				subs[i] = 1;
		}

		// Only the last individual value is compared. 0 is returned both for an equal match and
		// when there are no individual values.
		if (individualValues != null && individualValues.length>0) {
			int lastidx = individualValues.length-1;
			if (individualValues[lastidx] instanceof Numeric) 
				return condVariable.subscript(subs).compare((Numeric)individualValues[lastidx]);
			else 
				return condVariable.subscript(subs).compare(individualValues[lastidx]);
		}

		return 0;
	}


	/**
	 * Get the name of the conditional
	 * @return String
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * The name based along with the variable name
	 */
	String qualifiedName = null;
	
	/**
	 * The qualified name is the name of the condition + "_OF_" + the qualified name
	 * of the conditional variable, if there is one.
	 */
	public final String getQualifiedName()
	{
		// The name is cached on the first call, so a later setCondVariable does not change it.
		// Example: name A on a variable qualified as B gives "A_OF_B".
		if (qualifiedName != null)
			return qualifiedName;
		qualifiedName = getName();
		if (condVariable != null) {
			qualifiedName += "_OF_"+condVariable.getQualifiedName();
		}
		return qualifiedName;
	}

	/**
	 * Get the name and value of the conditional for trace
	 * @return String
	 */
	public String getNameValue()
	{
		return (name + ":" + isTrue());
	}
	
	/**
	 * Get the name and value of the conditional for trace for a trace on an array
	 * of 88s, where the subscript is the location to get the data from
	 * @return String
	 */
	public String getNameValue(String dim)
	{
		// Unlike isTrue(String), no brackets are stripped and empty tokens are not skipped. "2,3"
		// works, but "(2,3)" or "2,,3" throws NumberFormatException.
		String[] index = dim.split(",");
		int[] idx = new int[index.length];
		for (int i=0; i<index.length; ++i) {
			idx[i] = Integer.parseInt(index[i]);
		}
		
		return (name + ":" + isTrue(idx));
	}

	/**
	 * Get the dimensionality of the 88 level, which will be the variable it is set after
	 * @return	The dimensions
	 */
	public int dimensions()
	{
		return condVariable.dimensions();
	}
	
	/**
	 * Tracks whether this condition was already added to the conditional variable
	 */
	private boolean isCondSetAddedToVariable = false;
	
	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test
	 * @param falseVal
	 */
	public Level88 falseValue(String falseVal)
	{
		this.falseValue = new Variable(falseVal);
		setCondVariables();
		return this;
	}
	
	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test, will move null if ==0
	 * @param falseVal	Value to use
	 */
	public Level88 falseValue(Integer falseVal)
	{
		// A null argument throws NullPointerException on unboxing.
		if (falseVal.intValue() == 0)
			this.falseValue = DataPointer.NULL;
		else
			this.falseValue = new Numeric(falseVal.intValue());
		setCondVariables();
		return this;
	}

	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test
	 * @param falseVal
	 */
	public Level88 falseValue(String[] falseVal)
	{
		this.falseValue = new Variable(falseVal);
		setCondVariables();
		return this;
	}

	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test
	 * @param falseVal
	 */
	public Level88 falseValue(Integer[] falseVal)
	{
		this.falseValue = new Variable(falseVal);
		setCondVariables();
		return this;
	}

	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test
	 * @param falseVal
	 */
	public Level88 falseValue(byte[] falseVal)
	{
		this.falseValue = new Variable(falseVal);
		setCondVariables();
		return this;
	}

	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test
	 * @param falseVal
	 */
	public Level88 falseValue(Variable falseVal)
	{
		this.falseValue = new Variable(falseVal);
		setCondVariables();
		return this;
	}

	/**
	 * This is the value that will be set the the conditional variable
	 * if it fails to pass the test
	 * @param falseVal
	 */
	public Level88 falseValue(Numeric falseVal)
	{
		this.falseValue = new Numeric(falseVal);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this starts a range definition
	 * @param fromVal
	 */
	public Level88 from(String ... fromVal)
	{
		// Each call replaces every earlier range start. from and to must be given the same count,
		// because isTrue reads toValue at each from index.
		this.fromValue = new Variable[fromVal.length];
		int i=0;
		for (String s : fromVal)
			this.fromValue[i++] = new Variable(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this starts a range definition
	 * @param fromVal
	 */
	public Level88 from(int ... fromVal)
	{
		this.fromValue = new Variable[fromVal.length];
		int i=0;
		for (int s : fromVal)
			this.fromValue[i++] = new Numeric(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this starts a range definition
	 * @param fromVal
	 */
	public Level88 from(Numeric ... fromVal)
	{
		// A Numeric[] sends isTrue down the Numeric isBetween path. Pair it with to(Numeric...) or
		// to(int...) so the to values also cast to Numeric.
		this.fromValue = new Numeric[fromVal.length];
		int i=0;
		for (Numeric s : fromVal)
			this.fromValue[i++] = new Numeric(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this starts a range definition
	 * @param fromVal
	 */
	public Level88 from(byte[] ... fromVal)
	{
		this.fromValue = new Variable[fromVal.length];
		int i=0;
		for (byte[] s : fromVal)
			this.fromValue[i++] = new Variable(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this ends a range definition
	 * @param toVal
	 */
	public Level88 to(String ... toVal)
	{
		this.toValue = new Variable[toVal.length];
		int i=0;
		for (String s : toVal)
			this.toValue[i++] = new Variable(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this ends a range definition
	 * @param toVal
	 */
	public Level88 to(int ... toVal)
	{
		this.toValue = new Variable[toVal.length];
		int i=0;
		for (int s : toVal)
			this.toValue[i++] = new Numeric(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this ends a range definition
	 * @param toVal
	 */
	public Level88 to(byte[] ... toVal)
	{
		this.toValue = new Variable[toVal.length];
		int i=0;
		for (byte[] s : toVal)
			this.toValue[i++] = new Variable(s);
		setCondVariables();
		return this;
	}

	/**
	 * This is part of the condition value, this ends a range definition
	 * @param toVal
	 */
	public Level88 to(Numeric ... toVal)
	{
		this.toValue = new Numeric[toVal.length];
		int i=0;
		for (Numeric s : toVal)
			this.toValue[i++] = new Numeric(s);
		setCondVariables();
		return this;
	}

	/**
	 * The value that is set into the conditional variable to trigger the result
	 * @param trueVal
	 */
	public Level88 trueValue(String ... trueVal)
	{
		this.individualValues = new Variable[trueVal.length];
		int i=0;
		for (String s : trueVal)
			this.individualValues[i++] = new Variable(s);
		// The first value is the one setStatus(true) moves. An empty argument list throws
		// ArrayIndexOutOfBoundsException here.
		this.trueValue = this.individualValues[0];
		setCondVariables();
		return this;
	}

	/**
	 * The values that are tested for, the first one is set into the
	 * conditional variable to trigger the result
	 * @param vals
	 */
	public Level88 trueValue(Object[] vals)
	{
		int i=0;
		this.individualValues = new Variable[vals.length];
		for (Object obj : vals)
			this.individualValues[i++] = new Variable(obj);
		this.trueValue = this.individualValues[0];
		setCondVariables();
		return this;
	}
	
	/**
	 * The value that is set into the conditional variable to trigger the result
	 * @param trueVal
	 */
	public Level88 trueValue(Numeric ... trueVal)
	{
		this.individualValues = new Numeric[trueVal.length];
		int i=0;
		for (Numeric s : trueVal)
			this.individualValues[i++] = new Numeric(s);
		this.trueValue = this.individualValues[0];
		setCondVariables();
		return this;
	}

	/**
	 * The value that is set into the conditional variable to trigger the result
	 * @param trueVal
	 */
	public Level88 trueValue(int ... trueVal)
	{
		this.individualValues = new Variable[trueVal.length];
		int i=0;
		for (int s : trueVal)
			this.individualValues[i++] = new Variable(Integer.valueOf(s));
		this.trueValue = this.individualValues[0];
		setCondVariables();
		return this;
	}

	/**
	 * The value that is set into the conditional variable to trigger the result
	 * @param trueVal
	 */
	public Level88 trueValue(byte[] ... trueVal)
	{
		this.individualValues = new Variable[trueVal.length];
		int i=0;
		for (byte[] s : trueVal)
			this.individualValues[i++] = new Variable(s);
		this.trueValue = this.individualValues[0];
		setCondVariables();
		return this;
	}

	/**
	 * The value that is set into the conditional variable to trigger the result
	 * @param trueVal
	 */
	public Level88 trueValue(Variable ... trueVal)
	{
		this.individualValues = new Variable[trueVal.length];
		int i=0;
		for (Variable s : trueVal)
			this.individualValues[i++] = new Variable(s);
		this.trueValue = this.individualValues[0];
		setCondVariables();
		return this;
	}
	
	/**
	 * Add this condition object to the conditional variable, only once.
	 */
	private void setCondVariables()
	{
		// While condVariable is null nothing is registered and the flag stays false, so a later
		// fluent call can still register. The flag stops repeated fluent calls from adding this
		// condition more than once.
		if (condVariable != null && isCondSetAddedToVariable == false) {
			condVariable.addConditionals(this);
			isCondSetAddedToVariable = true;
		}
	}
}
