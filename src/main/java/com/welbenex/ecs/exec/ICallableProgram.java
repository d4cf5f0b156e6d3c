/*
 * Context-free call contract: run with or without a parameterList, cancel, or query redirectCall.
 */
package com.welbenex.ecs.exec;

public interface ICallableProgram  {
	
	public void call(parameterList params) throws Throwable;

	public void call() throws Throwable;

	public void cancel();

	public String redirectCall();
}
