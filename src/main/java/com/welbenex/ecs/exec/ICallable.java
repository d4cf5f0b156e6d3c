/*
 * Runs against a Context, with or without parameters, returns an Object, and can be cancelled.
 */
package com.welbenex.ecs.exec;

public interface ICallable {

	public Object call(Context ctx, parameterList params) throws Throwable;

	public Object call(Context ctx) throws Throwable;

	public void cancel();

	public String redirectCall();
}
