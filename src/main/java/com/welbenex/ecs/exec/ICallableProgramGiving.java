/*
 * Adds call variants that, unlike call, return an Object result.
 */
package com.welbenex.ecs.exec;

public interface ICallableProgramGiving extends ICallableProgram {

	public Object callGiving(parameterList params) throws Throwable;

	public Object callGiving() throws Throwable;
}
