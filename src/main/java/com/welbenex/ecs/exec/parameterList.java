package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.IDatatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The USING list of a CALL. Each entry is normally the caller's own field (a Variable), so what a
 * routine writes through set() reaches the caller; a literal (String or number) is wrapped in a
 * Variable the first time it is asked for as one.
 */
public class parameterList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Object> params = new ArrayList<>();
	private boolean[] byRef;

	public parameterList() {
		byRef = new boolean[0];
	}

	public parameterList(boolean[] byRef, Object[] params) {
		this.byRef = byRef == null ? new boolean[0] : byRef;
		if (params != null) {
			this.params.addAll(Arrays.asList(params));
		}
	}

	public void add(Object param) {
		params.add(param);
	}

	public int size() {
		return params.size();
	}

	/** The number of parameters. */
	public int getLength() {
		return params.size();
	}

	public Object getObject(int index) {
		return params.get(index);
	}

	public boolean isVariable(int index) {
		return index < params.size() && params.get(index) instanceof Variable;
	}

	public Variable getVariable(int index) {
		Object param = params.get(index);
		if (param instanceof Variable) {
			return (Variable) param;
		}
		Variable wrapped;
		if (param instanceof Number) {
			wrapped = new Numeric(((Number) param).longValue());
		} else if (param instanceof byte[]) {
			wrapped = new Variable((byte[]) param);
		} else if (param instanceof IDatatype) {
			wrapped = new Variable(((IDatatype) param).toText());
		} else {
			wrapped = new Variable(String.valueOf(param));
		}
		params.set(index, wrapped);
		return wrapped;
	}

	public String getString(int index) {
		Object param = params.get(index);
		if (param instanceof IDatatype) {
			return ((IDatatype) param).toText();
		}
		return String.valueOf(param);
	}

	public int getInt(int index) {
		Object param = params.get(index);
		if (param instanceof IDatatype) {
			return ((IDatatype) param).toInt();
		}
		if (param instanceof Number) {
			return ((Number) param).intValue();
		}
		return Integer.parseInt(String.valueOf(param).trim());
	}

	/** The length in bytes of the parameter. */
	public int getSize(int index) {
		return getVariable(index).getSize();
	}

	/** Moves the text into the caller's field (spaces for null), or replaces a literal. */
	public void set(int index, String value) {
		Object param = params.get(index);
		if (param instanceof Variable) {
			((Variable) param).move(value == null ? "" : value);
		} else {
			params.set(index, value);
		}
	}

	public void set(int index, int value) {
		Object param = params.get(index);
		if (param instanceof IDatatype) {
			((IDatatype) param).fromInt(value);
		} else {
			params.set(index, value);
		}
	}

	public void set(int index, Variable value) {
		Object param = params.get(index);
		if (param instanceof Variable) {
			((Variable) param).move(value);
		} else {
			params.set(index, value);
		}
	}

	public boolean[] getByRef() {
		return byRef;
	}

	public Object[] toArray() {
		return params.toArray();
	}

	/** The parameters as values another JVM can receive: a field's bytes, a literal as it is. */
	public Object[] toSerializableArray() {
		Object[] values = new Object[params.size()];
		for (int i = 0; i < values.length; i++) {
			Object param = params.get(i);
			if (param instanceof Variable && ((Variable) param).getMemory() != null) {
				values[i] = ((Variable) param).toByteArray();
			} else {
				values[i] = param instanceof Serializable ? param : String.valueOf(param);
			}
		}
		return values;
	}
}
