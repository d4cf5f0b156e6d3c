package com.welbenex.ecs.api;

/**
 * A CALL target that is also handed the environment of the call: the callee's own Context, whose
 * parent is the caller's.
 */
public interface ICallTarget2 {

	public Object call(IProgramEnvironment environment, boolean[] byRef, Object[] params) throws Throwable;
}
