package com.welbenex.ecs.api;

/**
 * A CALL target that releases what it holds when the caller CANCELs it.
 */
public interface ICancelTarget {

	public void cancel();
}
