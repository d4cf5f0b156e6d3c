/*
 * Empty marker interface; implementing it only tags a class.
 */
package com.welbenex.ecs.exec;

public interface IResidentProgram {}
