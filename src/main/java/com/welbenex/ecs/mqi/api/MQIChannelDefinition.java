/*
 * Plain holder for MQCD values: each setter stores its value unchanged and with no checking. The
 * six getters return fields exactly as last set, or null and 0 before any set.
 * JMSConnection.connect reads getUserIdentifier and getPassword from the options' channel
 * definition to choose between an anonymous and an authenticated JMS connection.
 */
package com.welbenex.ecs.mqi.api;

/**
 * A client channel definition (MQCD) as MQCONNX reads it from the caller's connect options. The
 * connection uses the user identifier and password; the fields written back to the caller are
 * read with the getters.
 */
public class MQIChannelDefinition {

	/**
	 * The String fields hold the text as given, padding included; nothing in this class trims or
	 * checks lengths.
	 */
	private String channelName;
	/**
	 * The int fields start at 0 and stay 0 unless their setter is called.
	 */
	private int version;
	private int channelType;
	private int transportType;
	private String channelDescription;
	private String queueManagerName;
	private String transmissionQueueName;
	private String shortConnectionName;
	private String mcaName;
	private String modeName;
	private String transactionProgramName;
	private int batchSize;
	private int disconnectInterval;
	private int shortRetryCount;
	private int shortRetryInterval;
	private int longRetryCount;
	private int longRetryInterval;
	private String securityExit;
	private String messageExit;
	private String sendExit;
	private String receiveExit;
	private int sequenceNumberWrap;
	private int maxMsgLength;
	private int putAuthority;
	private int dataConversion;
	private String securityExitUserData;
	private String sendExitUserData;
	private String receiveExitUserData;
	/**
	 * JMSConnection.connect trims this value. If it is null or blank after trimming, connect calls
	 * createConnection() with no credentials and does not read the password.
	 */
	private String userIdentifier;
	/**
	 * Read only when the user identifier is non-blank; connect sends a null password as an empty
	 * string and trims any other value.
	 */
	private String password;
	/**
	 * Independent of longMcaUserIdLength and longMcaUserIdPtr; setting one leaves the others
	 * unchanged.
	 */
	private String mcaUserIdentifier;
	private String messageExitUserData;
	private int mcaType;
	private String connectionName;
	private String remoteUserIdentifier;
	private String remotePassword;
	private String messageRetryExit;
	private String messageRetryUserData;
	private int messageRetryCount;
	private int messageRetryInterval;
	private int heartbeatInterval;
	private int batchInterval;
	private int nonPersistentMessageSpeed;
	/**
	 * Stored as given; it is not compared with which fields are actually set.
	 */
	private int structureLength;
	private int exitNameLength;
	private int exitDataLength;
	private int messageExitsDefined;
	private int sendExitsDefined;
	private int receiveExitsDefined;
	private int messageExitPtr;
	private int messageExitUserDataPtr;
	private int sendExitPtr;
	private int sendExitUserDataPtr;
	private int receiveExitPtr;
	private int receiveExitUserDataPtr;
	private int clusterPtr;
	private int clustersDefined;
	private int networkPriority;
	/**
	 * A plain int with no link enforced to mcaUserIdentifier or to longMcaUserIdPtr.
	 */
	private int longMcaUserIdLength;
	private int longRemoteUserIdLength;
	private int longMcaUserIdPtr;
	private int longRemoteUserIdPtr;
	private String mcaSecurityId;
	private String remoteSecurityId;

	/**
	 * Null until setUserIdentifier runs; connect treats null the same as blank.
	 */
	public String getUserIdentifier() {
		return userIdentifier;
	}

	/**
	 * Returned as stored; connect does the trimming and the null-to-empty mapping itself.
	 */
	public String getPassword() {
		return password;
	}

	public String getMcaUserIdentifier() {
		return mcaUserIdentifier;
	}

	public int getLongMcaUserIdLength() {
		return longMcaUserIdLength;
	}

	public int getLongMcaUserIdPtr() {
		return longMcaUserIdPtr;
	}

	public String getMcaSecurityId() {
		return mcaSecurityId;
	}

	/**
	 * Stored only; connect builds the connection from the broker setting and the credentials, not
	 * from the channel name.
	 */
	public void setChannelName(String value) {
		channelName = value;
	}

	public void setVersion(int value) {
		version = value;
	}

	public void setChannelType(int value) {
		channelType = value;
	}

	public void setTransportType(int value) {
		transportType = value;
	}

	public void setChannelDescription(String value) {
		channelDescription = value;
	}

	/**
	 * Separate from the name passed to mqConnect; that name, not this field, picks the broker
	 * setting.
	 */
	public void setQueueManagerName(String value) {
		queueManagerName = value;
	}

	public void setTransmissionQueueName(String value) {
		transmissionQueueName = value;
	}

	public void setShortConnectionName(String value) {
		shortConnectionName = value;
	}

	public void setMcaName(String value) {
		mcaName = value;
	}

	public void setModeName(String value) {
		modeName = value;
	}

	public void setTransactionProgramName(String value) {
		transactionProgramName = value;
	}

	public void setBatchSize(int value) {
		batchSize = value;
	}

	public void setDisconnectInterval(int value) {
		disconnectInterval = value;
	}

	public void setShortRetryCount(int value) {
		shortRetryCount = value;
	}

	public void setShortRetryInterval(int value) {
		shortRetryInterval = value;
	}

	public void setLongRetryCount(int value) {
		longRetryCount = value;
	}

	public void setLongRetryInterval(int value) {
		longRetryInterval = value;
	}

	public void setSecurityExit(String value) {
		securityExit = value;
	}

	public void setMessageExit(String value) {
		messageExit = value;
	}

	public void setSendExit(String value) {
		sendExit = value;
	}

	public void setReceiveExit(String value) {
		receiveExit = value;
	}

	public void setSequenceNumberWrap(int value) {
		sequenceNumberWrap = value;
	}

	public void setMaxMsgLength(int value) {
		maxMsgLength = value;
	}

	public void setPutAuthority(int value) {
		putAuthority = value;
	}

	public void setDataConversion(int value) {
		dataConversion = value;
	}

	public void setSecurityExitUserData(String value) {
		securityExitUserData = value;
	}

	public void setSendExitUserData(String value) {
		sendExitUserData = value;
	}

	public void setReceiveExitUserData(String value) {
		receiveExitUserData = value;
	}

	/**
	 * connect trims this value and tests it for blank, so an identifier made only of spaces counts
	 * as none.
	 */
	public void setUserIdentifier(String value) {
		userIdentifier = value;
	}

	/**
	 * Any value, null included, is accepted; leading and trailing spaces are dropped only when
	 * connect uses it.
	 */
	public void setPassword(String value) {
		password = value;
	}

	public void setMcaUserIdentifier(String value) {
		mcaUserIdentifier = value;
	}

	public void setMessageExitUserData(String value) {
		messageExitUserData = value;
	}

	public void setMcaType(int value) {
		mcaType = value;
	}

	/**
	 * connect takes the broker URL from the JMS-BROKER setting, not from this field.
	 */
	public void setConnectionName(String value) {
		connectionName = value;
	}

	public void setRemoteUserIdentifier(String value) {
		remoteUserIdentifier = value;
	}

	/**
	 * Stored only; connect sends just the user identifier and password.
	 */
	public void setRemotePassword(String value) {
		remotePassword = value;
	}

	public void setMessageRetryExit(String value) {
		messageRetryExit = value;
	}

	public void setMessageRetryUserData(String value) {
		messageRetryUserData = value;
	}

	public void setMessageRetryCount(int value) {
		messageRetryCount = value;
	}

	public void setMessageRetryInterval(int value) {
		messageRetryInterval = value;
	}

	public void setHeartbeatInterval(int value) {
		heartbeatInterval = value;
	}

	public void setBatchInterval(int value) {
		batchInterval = value;
	}

	public void setNonPersistentMessageSpeed(int value) {
		nonPersistentMessageSpeed = value;
	}

	/**
	 * Kept as the caller gives it, with no check against the structure's real contents.
	 */
	public void setStructureLength(int value) {
		structureLength = value;
	}

	public void setExitNameLength(int value) {
		exitNameLength = value;
	}

	public void setExitDataLength(int value) {
		exitDataLength = value;
	}

	public void setMessageExitsDefined(int value) {
		messageExitsDefined = value;
	}

	public void setSendExitsDefined(int value) {
		sendExitsDefined = value;
	}

	public void setReceiveExitsDefined(int value) {
		receiveExitsDefined = value;
	}

	public void setMessageExitPtr(int value) {
		messageExitPtr = value;
	}

	public void setMessageExitUserDataPtr(int value) {
		messageExitUserDataPtr = value;
	}

	public void setSendExitPtr(int value) {
		sendExitPtr = value;
	}

	public void setSendExitUserDataPtr(int value) {
		sendExitUserDataPtr = value;
	}

	public void setReceiveExitPtr(int value) {
		receiveExitPtr = value;
	}

	public void setReceiveExitUserDataPtr(int value) {
		receiveExitUserDataPtr = value;
	}

	public void setClusterPtr(int value) {
		clusterPtr = value;
	}

	public void setClustersDefined(int value) {
		clustersDefined = value;
	}

	public void setNetworkPriority(int value) {
		networkPriority = value;
	}

	public void setLongMcaUserIdLength(int value) {
		longMcaUserIdLength = value;
	}

	public void setLongRemoteUserIdLength(int value) {
		longRemoteUserIdLength = value;
	}

	public void setLongMcaUserIdPtr(int value) {
		longMcaUserIdPtr = value;
	}

	public void setLongRemoteUserIdPtr(int value) {
		longRemoteUserIdPtr = value;
	}

	public void setMcaSecurityId(String value) {
		mcaSecurityId = value;
	}

	public void setRemoteSecurityId(String value) {
		remoteSecurityId = value;
	}
}
