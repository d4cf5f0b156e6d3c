/*
 * Carries an open's input and output between the caller and the connection. The caller sets the
 * object name, and JMSConnection.mqOpen trims that name to pick the JMS queue. The single-queue
 * open writes the resolved queue and queue manager names back. Distribution-list records and their
 * responses travel as arrays that are set and returned whole.
 */
package com.welbenex.ecs.mqi.api;

/**
 * An object descriptor (MQOD): the object to open, and the names and counts the open resolves.
 * For a distribution list it carries the object records and their responses.
 */
public class MQIObjectDescriptor {

	private String structureIdentifier;
	private int structureVersion;
	private int objectType;
	/**
	 * Both forms of mqOpen call trim() on this name, so it must be non-null; the trimmed text
	 * becomes the JMS queue name.
	 */
	private String objectName;
	private String queueManagerName;
	private String dynamicQueueName;
	private String alternateUserId;
	/**
	 * Held apart from openParameters; nothing here checks that it matches the array's length.
	 */
	private int numberOfObjectRecords;
	private String alternateSecurityIdentifier;
	private int numberOfLocalQueuesOpenedSuccessfully;
	private int numberOfRemoteQueuesOpenedSuccessfully;
	private int numberOfQueuesFailedToOpen;
	/**
	 * The single-queue mqOpen sets this to the trimmed object name, so "Q1  " resolves to "Q1".
	 */
	private String resolvedQueueName;
	/**
	 * Set to the queue manager name the connection was made with, untrimmed; for a connection from
	 * wrap it is null.
	 */
	private String resolvedQueueManagerName;
	/**
	 * Stored and returned as the same array reference, so a change made by either side is seen by
	 * the other.
	 */
	private MQIOpenParameters[] openParameters;
	/**
	 * Same reference sharing as openParameters applies to this array.
	 */
	private MQIResponse[] responses;

	public void setStructureIdentifier(String structureIdentifier) {
		this.structureIdentifier = structureIdentifier;
	}

	public void setStructureVersion(int structureVersion) {
		this.structureVersion = structureVersion;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}

	public void setDynamicQueueName(String dynamicQueueName) {
		this.dynamicQueueName = dynamicQueueName;
	}

	public void setAlternateUserId(String alternateUserId) {
		this.alternateUserId = alternateUserId;
	}

	public int getNumberOfObjectRecords() {
		return numberOfObjectRecords;
	}

	public void setNumberOfObjectRecords(int numberOfObjectRecords) {
		this.numberOfObjectRecords = numberOfObjectRecords;
	}

	public void setAlternateSecurityIdentifier(String alternateSecurityIdentifier) {
		this.alternateSecurityIdentifier = alternateSecurityIdentifier;
	}

	public int getNumberOfLocalQueuesOpenedSuccessfully() {
		return numberOfLocalQueuesOpenedSuccessfully;
	}

	public int getNumberOfRemoteQueuesOpenedSuccessfully() {
		return numberOfRemoteQueuesOpenedSuccessfully;
	}

	public int getNumberOfQueuesFailedToOpen() {
		return numberOfQueuesFailedToOpen;
	}

	public String getResolvedQueueName() {
		return resolvedQueueName;
	}

	public void setResolvedQueueName(String resolvedQueueName) {
		this.resolvedQueueName = resolvedQueueName;
	}

	public String getResolvedQueueManagerName() {
		return resolvedQueueManagerName;
	}

	public void setResolvedQueueManagerName(String resolvedQueueManagerName) {
		this.resolvedQueueManagerName = resolvedQueueManagerName;
	}

	public void setOpenParameters(MQIOpenParameters[] openParameters) {
		this.openParameters = openParameters;
	}

	public MQIOpenParameters[] getOpenParameters() {
		return openParameters;
	}

	public void setResponses(MQIResponse[] responses) {
		this.responses = responses;
	}

	public MQIResponse[] getResponses() {
		return responses;
	}
}
