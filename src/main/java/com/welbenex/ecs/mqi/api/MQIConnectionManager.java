package com.welbenex.ecs.mqi.api;

/**
 * Opens MQI connections and finds them again by handle.
 */
public interface MQIConnectionManager {

	/** Connects to the named queue manager (blank or null for the default one); null on failure. */
	MQIConnection mqConnect(String queueManagerName, MQIConnectOptions options);

	/** Wraps a connection the caller already holds; null when the object is none. */
	MQIConnection mqConnect(Object existingConnection);

	/** The open connection with that handle, or null. */
	MQIConnection getExistingConnection(int handle);

	/** The outcome of this thread's last connect. */
	MQIResponse getResponse();
}
