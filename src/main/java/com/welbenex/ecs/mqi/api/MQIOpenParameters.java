package com.welbenex.ecs.mqi.api;

/**
 * One object record of a distribution list: a queue and its queue manager.
 */
public class MQIOpenParameters {

	private String queueName;
	private String queueManagerName;

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}
}
