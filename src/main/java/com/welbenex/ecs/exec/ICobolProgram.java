/*
 * Combines the callable, runnable and serializable contracts without adding members.
 */
package com.welbenex.ecs.exec;

import java.io.Serializable;

public interface ICobolProgram extends ICallable, ICobolInterface, Runnable,
	ICallableProgramGiving, Serializable {
}
