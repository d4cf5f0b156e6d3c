package com.welbenex.ecs.exec;

/**
 * Implemented by the file protocols and record locks. Their open modes and status codes are
 * written as literals in each class (open mode bit 1 input, 2 output, 4 extend, 8 optional).
 */
public interface FileConstants {
}
