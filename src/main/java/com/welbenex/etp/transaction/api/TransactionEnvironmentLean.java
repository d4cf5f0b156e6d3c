package com.welbenex.etp.transaction.api;

import com.welbenex.ecs.libcall.MQCONNStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * The environment of a program run as a transaction: the MQ connection the transaction holds and
 * the JMS connections kept by queue manager name (null for the default queue manager).
 */
public class TransactionEnvironmentLean {

	private final Map<String, Object> jmsConnections = new HashMap<>();
	private MQCONNStruct mqConnectionStruct;

	/** The transaction's own MQ connection; null when it holds none. */
	public MQCONNStruct getMQConnectionStruct() {
		return mqConnectionStruct;
	}

	public Object getJMSConnection(String queueManagerName) {
		return jmsConnections.get(queueManagerName);
	}

	/** A null connection forgets the one kept under that name. */
	public void setJMSConnection(String queueManagerName, Object connection) {
		if (connection == null) {
			jmsConnections.remove(queueManagerName);
		} else {
			jmsConnections.put(queueManagerName, connection);
		}
	}
}
