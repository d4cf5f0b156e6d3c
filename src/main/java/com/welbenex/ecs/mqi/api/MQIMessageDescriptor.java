package com.welbenex.ecs.mqi.api;

/**
 * The descriptor (MQMD) of a message put on a queue; the JMS connection reads none of its fields.
 */
public class MQIMessageDescriptor {
}
