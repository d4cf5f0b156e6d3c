/*
 * Runs CALL against a program reached over RMI. A registry on a free loopback port binds an
 * exported Adder as ADDER, and Context.call reaches it both as ADDER@host:port and as
 * host:ADDER:port. The adder's answer becomes both the call's result and the return code, and a
 * name the registry lacks raises IPCException whose message starts with NotBoundException's class
 * name.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.api.ICallRemoteTarget;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CALL of a program on another host over RMI: a registry on loopback holds the target. */
class RemoteCallTest {

	/** Answers the number in its first parameter plus the count of parameters. */
	static class Adder implements ICallRemoteTarget {
		@Override
		public Object call(Object[] params) {
			// params[0] arrives as bytes, so the Variable 0040 gives 40; adding the 2 parameters
			// makes 42, and a call with one parameter makes 41.
			return Integer.parseInt(new String((byte[]) params[0]).trim()) + params.length;
		}
	}

	private static Registry registry;
	private static Adder adder = new Adder();
	private static int port;

	@BeforeAll
	static void startRegistry() throws Exception {
		// RMI stubs carry this host name, so callers reach the exported objects on loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
		// A socket on port 0 gets a free port from the system and is closed so that the registry
		// can bind it.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port, null, loopback);
		// Port 0 exports the adder on an anonymous port, through the same loopback-only socket
		// factory as the registry.
		registry.bind("ADDER", UnicastRemoteObject.exportObject(adder, 0, null, loopback));
	}

	@AfterAll
	static void stopRegistry() throws Exception {
		// Forced unexports close the RMI listeners even while calls are still in progress.
		UnicastRemoteObject.unexportObject(adder, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	@Test
	void aRemoteNameIsCalledOverRmiInBothForms() {
		Context context = new Context(null, "TESTPGM");
		Variable number = new Variable("0040");
		// This form also passes X, so the count is 2 and the answer 42.
		assertEquals(42, context.call("ADDER@127.0.0.1:" + port, new boolean[] { true, false }, new Object[] { number, "X" }));
		assertEquals(42, context.getReturnInt());
		context.call("127.0.0.1:ADDER:" + port, new boolean[] { true }, new Object[] { number });
		assertEquals(41, context.getReturnInt());
	}

	@Test
	void aNameTheRegistryDoesNotHoldRaisesIPCException() {
		IPCException e = assertThrows(IPCException.class,
				() -> new Context(null, "TESTPGM").call("NOPE@127.0.0.1:" + port, new boolean[0], new Object[0]));
		assertTrue(e.getMessage().startsWith(NotBoundException.class.getName()), e.getMessage());
	}
}
