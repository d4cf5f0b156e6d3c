package com.welbenex.ecs.api;

/**
 * The environment of a running program, as a called routine sees it.
 */
public interface IProgramEnvironment {
}
