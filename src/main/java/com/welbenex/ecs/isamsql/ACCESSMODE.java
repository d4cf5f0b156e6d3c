/*
 * Package-private set of four access modes, UNKNOWN among them.
 */
package com.welbenex.ecs.isamsql;

enum ACCESSMODE {
    UNKNOWN,
    SEQUENTIAL,
    RANDOM,
    DYNAMIC,
}
