/*
 * Starts one in-JVM ActiveMQ broker named QM1 for all tests, maps queue manager QM1 to it through
 * the JMS-BROKER-QM1 property, and CALLs the MQ verbs by name on fields built by items, group and
 * number. Each test checks the completion and reason codes and, where needed, the JMS connection
 * behind the handle, taken from the connection manager singleton. The property is cleared and the
 * broker stopped after the last test.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.RoutineCaller.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.mqi.MQIConnectionManagerAbstract;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIObjectDescriptor;
import com.welbenex.ecs.mqi.api.MQIPutMessageOptions;
import com.welbenex.ecs.mqi.jms.JMSConnection;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import java.nio.charset.StandardCharsets;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.command.ConnectionInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MQCONN, MQCONNX, MQCMIT, MQCLOSE and MQDISC reached through CALL by name, on an ActiveMQ broker
 * started in this JVM (queue manager QM1 on vm://QM1; user app, password secret, or anonymous).
 */
class MQRoutinesTest {

	/**
	 * create=false makes clients attach only to the broker started below instead of starting an
	 * embedded one of their own.
	 */
	private static final String URL = "vm://QM1?create=false";
	private static BrokerService broker;

	@BeforeAll
	static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("QM1");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// The filter rejects any connection that gives a user name unless it is app with the
		// matching password; a connection with no user name passes.
		broker.setPlugins(new BrokerPlugin[] { next -> new BrokerFilter(next) {
			@Override
			public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception {
				if (info.getUserName() != null && !(info.getUserName().equals("app") && "secret".equals(info.getPassword()))) {
					throw new SecurityException("User name or password is invalid");
				}
				super.addConnection(context, info);
			}
		} });
		broker.start();
		broker.waitUntilStarted();
		System.setProperty("JMS-BROKER-QM1", URL);
	}

	@AfterAll
	static void stopBroker() throws Exception {
		System.clearProperty("JMS-BROKER-QM1");
		broker.stop();
	}

	/** Items laid one after another on one memory: a String is a text field, an Integer a signed 4-byte binary. */
	private static Variable[] items(Object... values) {
		// Sums the sizes, then fills items from the last back so each item's sibling, the one
		// after it, is declared first; size drops by each length to give the offset. items("AB",
		// 7) makes a 6-byte memory with the binary at 2 and the text at 0 linked to it.
		int size = 0;
		for (Object v : values) {
			size += v instanceof String ? ((String) v).length() : 4;
		}
		Memory memory = new Memory(size);
		Variable[] items = new Variable[values.length];
		Variable sibling = null;
		for (int i = values.length - 1; i >= 0; i--) {
			size -= values[i] instanceof String ? ((String) values[i]).length() : 4;
			if (values[i] instanceof String) {
				items[i] = new Variable().declare(memory, size, ((String) values[i]).length(), "F", null, null, null, null, sibling, 0);
				items[i].move((String) values[i]);
			} else {
				items[i] = new Binary().declare(memory, size, 4, "N", 9, 0, null, null, sibling, Numeric.SIGNED);
				items[i].fromInt((Integer) values[i]);
			}
			sibling = items[i];
		}
		return items;
	}

	private static Variable group(Object... values) {
		Variable[] items = items(values);
		// The group sits on a separate 1-byte memory and reaches its items only through the first
		// one.
		return new Variable().declare(new Memory(1), 0, 1, "G", null, null, null, items[0], null, 0);
	}

	private static Variable number(int value) {
		return items(value)[0];
	}

	private static void assertCodes(int cc, int rc, Variable compCode, Variable reason) {
		assertEquals(cc + "/" + rc, compCode.toInt() + "/" + reason.toInt());
	}

	private Variable connect(Variable cc, Variable rc) {
		Variable hconn = number(0);
		run("MQCONN", new Variable("QM1" + " ".repeat(45)), hconn, cc, rc);
		assertCodes(0, 0, cc, rc);
		return hconn;
	}

	private static MQIConnection connection(Variable hconn) {
		return MQIConnectionManagerAbstract.getInstance().getExistingConnection(hconn.toInt());
	}

	@Test
	void mqconnGivesAHandleOrTheQueueManagerNameError() {
		// cc and rc start at -9 so a passing check proves the call wrote them.
		Variable cc = number(-9), rc = number(-9);
		Variable hconn = connect(cc, rc);
		assertTrue(hconn.toInt() > 0);
		assertTrue(connection(hconn) instanceof JMSConnection);

		run("MQCONN", new Variable("NOQM"), hconn, cc, rc);
		assertEquals(-1, hconn.toInt());
		assertCodes(2, 2058, cc, rc);
	}

	/** MQCNO (StrucId, Version, Options, ClientConnOffset, ClientConnPtr, ConnTag) and an MQCD of 32 fields. */
	private static Variable connectOptions(String strucId, int mqcdOffset, String user, String password) {
		String types = "TIIITTTTTTTIIIIIITTTTIIIITTTTTTT";
		Object[] mqcd = new Object[types.length()];
		for (int i = 0; i < mqcd.length; i++) {
			mqcd[i] = types.charAt(i) == 'I' ? (Object) 0 : " ".repeat(12);
		}
		// Fields 29 and 30 carry the user and password padded to 12; field 31 is filled so the
		// test can check it survives the call.
		mqcd[29] = String.format("%-12s", user);
		mqcd[30] = String.format("%-12s", password);
		mqcd[31] = "MCAUSER     ";
		// The MQCNO items take 4+4+4+4+4+128 = 148 bytes, so an offset of 148 points the options
		// at the channel fields that follow.
		Variable mqcno = group(strucId, 5, 0, mqcdOffset, "    ", " ".repeat(128));
		Variable channel = group(mqcd);
		// Re-declares mqcno with its first item and the channel group as its sibling, then wraps
		// it in OPTS, so OPTS's elements are the MQCNO then the MQCD.
		mqcno.declare(mqcno.getMemory(), 0, 1, "MQCNO", null, null, null, (Variable) mqcno.getElements()[0], channel, 0);
		return new Variable().declare(new Memory(1), 0, 1, "OPTS", null, null, null, mqcno, null, 0);
	}

	@Test
	void mqconnxConnectsWithTheChannelUserAndPassword() {
		Variable hconn = number(0), cc = number(-9), rc = number(-9);
		Variable options = connectOptions("CNO ", 148, "app", "secret");
		run("MQCONNX", new Variable("QM1"), options, hconn, cc, rc);
		assertCodes(0, 0, cc, rc);
		assertTrue(connection(hconn) instanceof JMSConnection);
		Object[] fields = options.getElements();
		assertEquals("MCAUSER     ", ((Variable) ((Variable) fields[1]).getElements()[31]).toText());

		run("MQCONNX", new Variable("QM1"), connectOptions("CNO ", 148, "app", "wrong"), hconn, cc, rc);
		assertEquals(-1, hconn.toInt());
		assertCodes(2, 2035, cc, rc);
	}

	@Test
	void mqconnxWithoutAChannelDefinitionConnectsAndABadStructureIsRefused() {
		Variable hconn = number(0), cc = number(-9), rc = number(-9);
		// With offset 0 no channel is read, so the wrong password is never sent and the connection
		// succeeds.
		run("MQCONNX", new Variable("QM1"), connectOptions("CNO ", 0, "app", "wrong"), hconn, cc, rc);
		assertCodes(0, 0, cc, rc);
		assertTrue(hconn.toInt() > 0);

		// The StrucId CNOX is refused with handle -1 and codes 2 and 2139.
		run("MQCONNX", new Variable("QM1"), connectOptions("CNOX", 148, "", ""), hconn, cc, rc);
		assertEquals(-1, hconn.toInt());
		assertCodes(2, 2139, cc, rc);
	}

	@Test
	void mqcmitMakesTheMessagePutUnderSyncpointVisible() throws Exception {
		Variable cc = number(-9), rc = number(-9);
		Variable hconn = connect(cc, rc);
		MQIObjectDescriptor od = new MQIObjectDescriptor();
		od.setObjectName("Q.CMIT");
		MQIPutMessageOptions pmo = new MQIPutMessageOptions();
		// The put is made under syncpoint through mqOpen with a message body, so the message stays
		// hidden until MQCMIT.
		pmo.setOptions(MQIPutMessageOptions.MQPMO_SYNCPOINT);
		assertTrue(connection(hconn).mqOpen(od, null, pmo, "HELLO MQ".getBytes(StandardCharsets.ISO_8859_1)));

		Connection reader = new ActiveMQConnectionFactory(URL).createConnection();
		try {
			reader.start();
			Session session = reader.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("Q.CMIT"));
			// A non-transacted reader sees nothing for 500 ms before the commit and the same bytes
			// after it.
			assertNull(consumer.receive(500));
			run("MQCMIT", hconn, cc, rc);
			assertCodes(0, 0, cc, rc);
			BytesMessage message = (BytesMessage) consumer.receive(5000);
			byte[] body = new byte[(int) message.getBodyLength()];
			message.readBytes(body);
			assertArrayEquals("HELLO MQ".getBytes(StandardCharsets.ISO_8859_1), body);
		} finally {
			reader.close();
		}

		run("MQCMIT", number(9999), cc, rc);
		assertCodes(2, 2018, cc, rc);
	}

	@Test
	void mqcloseClosesAnOpenedQueueOnce() {
		Variable cc = number(-9), rc = number(-9);
		Variable hconn = connect(cc, rc);
		MQIObjectDescriptor od = new MQIObjectDescriptor();
		od.setObjectName("Q.CLOSE");
		connection(hconn).mqOpen(od, 0);
		// The test takes 1 as the handle of the queue just opened; a successful close sets it to
		// -1.
		Variable hobj = number(1);
		run("MQCLOSE", hconn, hobj, number(0), cc, rc);
		assertCodes(0, 0, cc, rc);
		assertEquals(-1, hobj.toInt());

		// Closing handle 1 again gives 2019, and an unknown connection handle gives 2018.
		run("MQCLOSE", hconn, number(1), number(0), cc, rc);
		assertCodes(2, 2019, cc, rc);
		run("MQCLOSE", number(9999), number(1), number(0), cc, rc);
		assertCodes(2, 2018, cc, rc);
	}

	@Test
	void mqdiscClosesTheConnectionAndItsHandle() {
		Variable cc = number(-9), rc = number(-9);
		Variable hconn = connect(cc, rc);
		int handle = hconn.toInt();
		// The JMS connection is kept before MQDISC so the test can show it is closed afterwards:
		// creating a session on it throws.
		Connection jms = ((JMSConnection) connection(hconn)).getConnectionInstance();
		run("MQDISC", hconn, cc, rc);
		assertCodes(0, 0, cc, rc);
		assertEquals(-1, hconn.toInt());
		assertThrows(JMSException.class, () -> jms.createSession(false, Session.AUTO_ACKNOWLEDGE));

		run("MQDISC", number(handle), cc, rc);
		assertCodes(2, 2018, cc, rc);
	}
}
