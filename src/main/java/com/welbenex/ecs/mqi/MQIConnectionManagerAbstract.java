/*
 * Each connect goes through register, which stores the attempt's response in a per-thread slot and
 * keeps the connection in a handle-keyed map unless the attempt failed. Lookups and remove work on
 * that map, and JMSConnection.mqDisconnect removes its own handle from it.
 */
package com.welbenex.ecs.mqi;

import com.welbenex.ecs.mqi.api.MQIConnectOptions;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIConnectionManager;
import com.welbenex.ecs.mqi.api.MQIResponse;
import com.welbenex.ecs.mqi.jms.JMSConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The run unit's MQI connection manager: it connects through JMS, keeps the open connections by
 * handle and the outcome of each thread's last connect.
 */
public abstract class MQIConnectionManagerAbstract implements MQIConnectionManager {

	/**
	 * getInstance always returns this object; the class is abstract, so the empty anonymous
	 * subclass is what gets created.
	 */
	private static final MQIConnectionManagerAbstract instance = new MQIConnectionManagerAbstract() {
	};

	private final Map<Integer, MQIConnection> connections = new ConcurrentHashMap<>();
	/**
	 * Each thread sees only its own last response; a thread that has not connected yet gets code 0
	 * and reason 0.
	 */
	private final ThreadLocal<MQIResponse> response = ThreadLocal.withInitial(MQIResponse::new);

	public static MQIConnectionManagerAbstract getInstance() {
		return instance;
	}

	@Override
	public MQIConnection mqConnect(String queueManagerName, MQIConnectOptions options) {
		return register(JMSConnection.connect(queueManagerName, options));
	}

	@Override
	public MQIConnection mqConnect(Object existingConnection) {
		return register(JMSConnection.wrap(existingConnection));
	}

	private MQIConnection register(JMSConnection connection) {
		// The response is stored before the check, so getResponse reports failures too; a failed
		// connection (code 2) is not kept, and the caller gets null.
		response.set(connection.getResponse());
		if (connection.getResponse().getCode() == 2) {
			return null;
		}
		connections.put(connection.getConnectionHandle(), connection);
		return connection;
	}

	@Override
	public MQIConnection getExistingConnection(int handle) {
		return connections.get(handle);
	}

	/** Forgets a connection once it is disconnected. */
	public void remove(int handle) {
		connections.remove(handle);
	}

	@Override
	public MQIResponse getResponse() {
		return response.get();
	}
}
