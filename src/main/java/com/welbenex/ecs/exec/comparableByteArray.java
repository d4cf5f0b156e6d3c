package com.welbenex.ecs.exec;

/**
 * Marks the numeric item classes that keep their value in a byte form of their own.
 */
public interface comparableByteArray {
}
