package com.welbenex.ecs.mqi.api;

/**
 * An object opened on an MQI connection, such as a queue.
 */
public interface MQIBaseEntity {

	boolean mqClose(int options);

	MQIResponse getResponse();
}
