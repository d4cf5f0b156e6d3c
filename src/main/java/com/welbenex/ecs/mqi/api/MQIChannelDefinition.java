package com.welbenex.ecs.mqi.api;

/**
 * A client channel definition (MQCD) as MQCONNX reads it from the caller's connect options. The
 * connection uses the user identifier and password; the fields written back to the caller are
 * read with the getters.
 */
public class MQIChannelDefinition {

	private String channelName;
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
	private int f;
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
	private String userIdentifier;
	private String password;
	private String mcaUserIdentifier;
	private String messageExitUserData;
	private int mcaType;
	private String connectionName;
	private String remoteUserIdentifier;
	private String remotePassword;
	private String messageRetryExit;
	private String messageRetryUserData;
	private int o;
	private int p;
	private int q;
	private int r;
	private int s;
	private int t;
	private int u;
	private int v;
	private int w;
	private int x;
	private int y;
	private int z;
	private int aa;
	private int ab;
	private int ac;
	private int ad;
	private int ae;
	private int af;
	private int ag;
	private int ah;
	private int ai;
	private int aj;
	private int ak;
	private int al;
	private String yText;
	private String zText;

	public String getUserIdentifier() {
		return userIdentifier;
	}

	public String getPassword() {
		return password;
	}

	public String getMcaUserIdentifier() {
		return mcaUserIdentifier;
	}

	/** Written back to the slot that ai fills. */
	public int a6() {
		return ai;
	}

	/** Written back to the slot that ak fills. */
	public int a8() {
		return ak;
	}

	/** Written back to the slot that y(String) fills. */
	public String ba() {
		return yText;
	}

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

	public void f(int value) {
		f = value;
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

	public void setUserIdentifier(String value) {
		userIdentifier = value;
	}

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

	public void setConnectionName(String value) {
		connectionName = value;
	}

	public void setRemoteUserIdentifier(String value) {
		remoteUserIdentifier = value;
	}

	public void setRemotePassword(String value) {
		remotePassword = value;
	}

	public void setMessageRetryExit(String value) {
		messageRetryExit = value;
	}

	public void setMessageRetryUserData(String value) {
		messageRetryUserData = value;
	}

	public void o(int value) {
		o = value;
	}

	public void p(int value) {
		p = value;
	}

	public void q(int value) {
		q = value;
	}

	public void r(int value) {
		r = value;
	}

	public void s(int value) {
		s = value;
	}

	public void t(int value) {
		t = value;
	}

	public void u(int value) {
		u = value;
	}

	public void v(int value) {
		v = value;
	}

	public void w(int value) {
		w = value;
	}

	public void x(int value) {
		x = value;
	}

	public void y(int value) {
		y = value;
	}

	public void z(int value) {
		z = value;
	}

	public void aa(int value) {
		aa = value;
	}

	public void ab(int value) {
		ab = value;
	}

	public void ac(int value) {
		ac = value;
	}

	public void ad(int value) {
		ad = value;
	}

	public void ae(int value) {
		ae = value;
	}

	public void af(int value) {
		af = value;
	}

	public void ag(int value) {
		ag = value;
	}

	public void ah(int value) {
		ah = value;
	}

	public void ai(int value) {
		ai = value;
	}

	public void aj(int value) {
		aj = value;
	}

	public void ak(int value) {
		ak = value;
	}

	public void al(int value) {
		al = value;
	}

	public void y(String value) {
		yText = value;
	}

	public void z(String value) {
		zText = value;
	}
}
