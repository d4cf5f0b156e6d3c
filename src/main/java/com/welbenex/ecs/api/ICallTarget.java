package com.welbenex.ecs.api;

/**
 * A CALL target that takes the USING list as by-reference flags and the parameter objects.
 */
public interface ICallTarget {

	public Object call(boolean[] byRef, Object[] params) throws Throwable;
}
