/*
 * Calls by name and index, passing parameters and an untyped context object.
 */
package com.welbenex.ecs.exec;

public interface IContextCall {
	
  public Object call(String pname, int index, parameterList params, Object context) throws Throwable;
	
}
