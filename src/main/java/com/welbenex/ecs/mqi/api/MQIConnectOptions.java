/*
 * Carries the MQCNO values set by the caller. Only the channel definition has a getter, and
 * JMSConnection.connect reads it for credentials.
 */
package com.welbenex.ecs.mqi.api;

/**
 * Connect options (MQCNO) as MQCONNX reads them from the caller's group.
 */
public class MQIConnectOptions {

	private String structureIdentifier;
	private int structureVersion;
	private int options;
	private String connectionTag;
	/**
	 * May be null; connect then connects without credentials.
	 */
	private MQIChannelDefinition channelDefinition;

	public void setStructureIdentifier(String structureIdentifier) {
		this.structureIdentifier = structureIdentifier;
	}

	public void setStructureVersion(int structureVersion) {
		this.structureVersion = structureVersion;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public void setConnectionTag(String value) {
		connectionTag = value;
	}

	public MQIChannelDefinition getChannelDefinition() {
		return channelDefinition;
	}

	/**
	 * Stores the reference itself, so later changes to that definition are seen here.
	 */
	public void setChannelDefinition(MQIChannelDefinition channelDefinition) {
		this.channelDefinition = channelDefinition;
	}
}
