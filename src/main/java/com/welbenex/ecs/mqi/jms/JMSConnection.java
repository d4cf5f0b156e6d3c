/*
 * connect looks up a broker URL in the global settings, builds the configured ConnectionFactory by
 * reflection and starts a JMS connection. Each outcome is recorded as an MQI completion code and
 * reason code. Every instance takes a process-wide handle, and queues opened on it take
 * per-connection object handles in openedQueues. Puts without syncpoint use a short-lived session
 * that is closed after the send. Syncpoint puts, mqBegin, mqCommit and mqBack all share one
 * transacted session, created on first need.
 */
package com.welbenex.ecs.mqi.jms;

import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.mqi.MQIConnectionManagerAbstract;
import com.welbenex.ecs.mqi.api.MQIBaseEntity;
import com.welbenex.ecs.mqi.api.MQIChannelDefinition;
import com.welbenex.ecs.mqi.api.MQIConnectOptions;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIMessageDescriptor;
import com.welbenex.ecs.mqi.api.MQIObjectDescriptor;
import com.welbenex.ecs.mqi.api.MQIPutMessageOptions;
import com.welbenex.ecs.mqi.api.MQIResponse;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.JMSSecurityException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An MQI connection on a JMS broker. The queue manager name picks the broker: the setting
 * JMS-BROKER-name (JMS-BROKER for a blank name) holds its URL, and JMS-CONNECTION-FACTORY the
 * jakarta.jms ConnectionFactory class that takes that URL (ActiveMQ's by default). Work under
 * syncpoint goes to one transacted Session that mqCommit commits.
 */
public class JMSConnection implements MQIConnection {

	public static final String DEFAULT_FACTORY = "org.apache.activemq.ActiveMQConnectionFactory";

	static final int MQRC_HCONN_ERROR = 2018;
	static final int MQRC_HOBJ_ERROR = 2019;
	static final int MQRC_NOT_AUTHORIZED = 2035;
	static final int MQRC_Q_MGR_NAME_ERROR = 2058;
	static final int MQRC_Q_MGR_NOT_AVAILABLE = 2059;
	static final int MQRC_UNEXPECTED_ERROR = 2195;

	/**
	 * Shared by every instance, so handles start at 1 and are unique across the process; a failed
	 * connect still uses up one.
	 */
	private static final AtomicInteger nextHandle = new AtomicInteger(1);

	private final String qmName;
	private final int handle = nextHandle.getAndIncrement();
	private Connection connection;
	/**
	 * Created lazily by createSession(true) and reused afterwards, so all transacted work on this
	 * connection goes into one unit of work.
	 */
	private Session transactedSession;
	private final Map<Integer, MQIBaseEntity> openedQueues = new ConcurrentHashMap<>();
	/**
	 * Object handles count from 1 on each connection, so two connections can hand out the same
	 * object handle.
	 */
	private final AtomicInteger nextObjectHandle = new AtomicInteger(1);
	/**
	 * Replaced on every call to result, so it reflects only the most recent operation.
	 */
	private MQIResponse response = new MQIResponse();

	private JMSConnection(String qmName) {
		this.qmName = qmName;
	}

	/** Connects to the broker the queue manager name is set to; the response tells the outcome. */
	public static JMSConnection connect(String queueManagerName, MQIConnectOptions options) {
		// The trimmed name is used to find the setting, while the untrimmed queueManagerName is
		// what the object keeps; " QM1 " looks up JMS-BROKER-QM1.
		String name = queueManagerName == null ? "" : queueManagerName.trim();
		JMSConnection mq = new JMSConnection(queueManagerName);
		String url = RuntimeEnvironment.getGlobalParameter(name.isEmpty() ? "JMS-BROKER" : "JMS-BROKER-" + name);
		// With no setting for that name, connect fails with MQRC_Q_MGR_NAME_ERROR before any class
		// is loaded, and the returned object holds no JMS connection.
		if (url == null) {
			mq.result(2, MQRC_Q_MGR_NAME_ERROR);
			return mq;
		}
		String factoryClass = RuntimeEnvironment.getGlobalParameter("JMS-CONNECTION-FACTORY");
		MQIChannelDefinition channel = options == null ? null : options.getChannelDefinition();
		String user = channel == null || channel.getUserIdentifier() == null ? "" : channel.getUserIdentifier().trim();
		try {
			// The factory class needs a public constructor that takes the URL string. A missing
			// class or constructor, a constructor that throws, or a class that is not a
			// ConnectionFactory all reach the last catch as a name error.
			ConnectionFactory factory = (ConnectionFactory) Class.forName(factoryClass != null ? factoryClass : DEFAULT_FACTORY)
					.getConstructor(String.class).newInstance(url.trim());
			mq.connection = user.isEmpty() ? factory.createConnection()
					: factory.createConnection(user, channel.getPassword() == null ? "" : channel.getPassword().trim());
			// If start throws, connection stays assigned but the response has code 2, so the
			// manager does not register the object.
			mq.connection.start();
			mq.result(0, 0);
		} catch (JMSSecurityException e) {
			mq.result(2, MQRC_NOT_AUTHORIZED);
		} catch (JMSException e) {
			mq.result(2, MQRC_Q_MGR_NOT_AVAILABLE);
		} catch (ReflectiveOperationException | ClassCastException e) {
			mq.result(2, MQRC_Q_MGR_NAME_ERROR);
		}
		return mq;
	}

	/** An MQI connection over a JMS connection the caller already holds. */
	public static JMSConnection wrap(Object existingConnection) {
		JMSConnection mq = new JMSConnection(null);
		// Anything that is not a jakarta.jms.Connection, null included, gives MQRC_HCONN_ERROR.
		if (existingConnection instanceof Connection) {
			mq.connection = (Connection) existingConnection;
			mq.result(0, 0);
		} else {
			mq.result(2, MQRC_HCONN_ERROR);
		}
		return mq;
	}

	/**
	 * Returns false only for completion code 2, so a warning (1) still counts as success.
	 */
	private boolean result(int code, int reason) {
		response = new MQIResponse(code, reason);
		return code != 2;
	}

	public Connection getConnectionInstance() {
		return connection;
	}

	public String getQmName() {
		return qmName;
	}

	@Override
	public int getConnectionHandle() {
		return handle;
	}

	@Override
	public MQIResponse getResponse() {
		return response;
	}

	/** The kept transacted Session for a transacted request, else a new auto-acknowledge one. */
	@Override
	public synchronized Session createSession(boolean transacted) throws JMSException {
		// A non-transacted session is new on each call, and the caller is responsible for closing
		// it.
		if (!transacted) {
			return connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		}
		// Because the method is synchronized, two threads cannot each create a transacted session
		// on first use.
		if (transactedSession == null) {
			transactedSession = connection.createSession(true, Session.SESSION_TRANSACTED);
		}
		return transactedSession;
	}

	@Override
	public MQIBaseEntity mqOpen(MQIObjectDescriptor objectDescriptorOut, int optionsIn) {
		try {
			String name = objectDescriptorOut.getObjectName().trim();
			// The queue is created from the transacted session, so opening a queue starts that
			// session if it does not exist yet.
			Session session = createSession(true);
			OpenedQueue queue = new OpenedQueue(nextObjectHandle.getAndIncrement(), session.createQueue(name));
			objectDescriptorOut.setResolvedQueueName(name);
			objectDescriptorOut.setResolvedQueueManagerName(qmName);
			// Registered so that getOpenedQueue and OpenedQueue.mqClose can find the queue by its
			// handle.
			openedQueues.put(queue.handle, queue);
			result(0, 0);
			return queue;
		} catch (JMSException e) {
			result(2, MQRC_UNEXPECTED_ERROR);
			return null;
		}
	}

	@Override
	public boolean mqOpen(MQIObjectDescriptor objectDescriptorIn, MQIMessageDescriptor msgDescOut,
			MQIPutMessageOptions putOptionsOut, byte[] bufferOut) {
		return mqOpen(objectDescriptorIn, msgDescOut, putOptionsOut, bufferOut, 0);
	}

	@Override
	public boolean mqOpen(MQIObjectDescriptor objectDescriptorIn, MQIMessageDescriptor msgDescOut,
			MQIPutMessageOptions putOptionsOut, byte[] bufferOut, int optionsIn) {
		// messageLength defaults to the whole buffer.
		return mqOpen(objectDescriptorIn, msgDescOut, putOptionsOut, bufferOut, optionsIn, bufferOut.length);
	}

	/**
	 * Puts one message of messageLength bytes on the queue the descriptor names (open, put and
	 * close in one call); under MQPMO_SYNCPOINT it waits in the unit of work for mqCommit.
	 */
	@Override
	public boolean mqOpen(MQIObjectDescriptor objectDescriptorIn, MQIMessageDescriptor msgDescOut,
			MQIPutMessageOptions putOptionsOut, byte[] bufferOut, int optionsIn, int messageLength) {
		// Null put options mean no syncpoint, so the message is sent and its session closed at
		// once.
		boolean syncpoint = putOptionsOut != null
				&& (putOptionsOut.getOptions() & MQIPutMessageOptions.MQPMO_SYNCPOINT) != 0;
		try {
			Session session = createSession(syncpoint);
			try (MessageProducer producer = session.createProducer(session.createQueue(objectDescriptorIn.getObjectName().trim()))) {
				BytesMessage message = session.createBytesMessage();
				// At most the buffer's length is written: messageLength 10 with a 6-byte buffer
				// sends 6 bytes.
				message.writeBytes(bufferOut, 0, Math.min(messageLength, bufferOut.length));
				producer.send(message);
			} finally {
				// The transacted session stays open for mqCommit or mqBack; only the throwaway
				// session is closed, and it is closed even when the send fails.
				if (!syncpoint) {
					session.close();
				}
			}
			return result(0, 0);
		} catch (JMSException e) {
			return result(2, MQRC_UNEXPECTED_ERROR);
		}
	}

	@Override
	public boolean mqBegin(int optionsIn) {
		try {
			// Only makes sure the transacted session exists; work already in it stays in the same
			// unit.
			createSession(true);
			return result(0, 0);
		} catch (JMSException e) {
			return result(2, MQRC_UNEXPECTED_ERROR);
		}
	}

	@Override
	public boolean mqCommit() {
		try {
			// Commits everything sent under syncpoint since the last commit or back-out; with
			// nothing pending it commits an empty transaction.
			createSession(true).commit();
			return result(0, 0);
		} catch (JMSException e) {
			return result(2, MQRC_UNEXPECTED_ERROR);
		}
	}

	@Override
	public boolean mqBack() {
		try {
			createSession(true).rollback();
			return result(0, 0);
		} catch (JMSException e) {
			return result(2, MQRC_UNEXPECTED_ERROR);
		}
	}

	/** Closes the JMS connection (work not committed is backed out) and gives up the handle. */
	@Override
	public boolean mqDisconnect() {
		// The handle is removed from the manager first, so it is gone even if close fails.
		MQIConnectionManagerAbstract.getInstance().remove(handle);
		// Queue objects the caller still holds then fail mqClose with MQRC_HOBJ_ERROR.
		openedQueues.clear();
		try {
			connection.close();
			return result(0, 0);
		} catch (JMSException e) {
			return result(2, MQRC_UNEXPECTED_ERROR);
		}
	}

	@Override
	public MQIBaseEntity getOpenedQueue(int objectHandle) {
		return openedQueues.get(objectHandle);
	}

	/** A queue opened on this connection, known by its object handle until it is closed. */
	private class OpenedQueue implements MQIBaseEntity {

		private final int handle;
		private final Queue queue;
		private MQIResponse response = new MQIResponse();

		OpenedQueue(int handle, Queue queue) {
			this.handle = handle;
			this.queue = queue;
		}

		@Override
		public boolean mqClose(int options) {
			// The two-argument remove succeeds only while this very object is mapped at its
			// handle, so a second close returns false with MQRC_HOBJ_ERROR.
			boolean open = openedQueues.remove(handle, this);
			response = open ? new MQIResponse(0, 0) : new MQIResponse(2, MQRC_HOBJ_ERROR);
			return open;
		}

		@Override
		public MQIResponse getResponse() {
			return response;
		}
	}
}
