package com.welbenex.ejb;

import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.etp.transaction.env.ejb.LinkDispatcherRemote;
import com.welbenex.etp.transaction.link.CommArea;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the EJB server that ETP_LINK reaches through JNDI: name it in the
 * java.naming.factory.initial setting. Its naming context binds an in-process LinkDispatcherRemote
 * under every "ETPSYSL_&lt;sysid&gt;Remote"; a link runs the program of that name by CALL on a copy
 * of the commarea and answers the copy.
 */
public class LinkContextFactory implements InitialContextFactory {

	@Override
	public javax.naming.Context getInitialContext(Hashtable<?, ?> environment) {
		LinkDispatcherRemote dispatcher = (transid, programName, commArea, userid, syncOnReturn) -> {
			Variable area = new Variable(commArea.getBytes());
			new Context(null, "ETPSYSL").call(programName, new boolean[] { true }, new Object[] { area });
			return new CommArea(area.getBytes());
		};
		return (javax.naming.Context) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { javax.naming.Context.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "lookup":
						String name = String.valueOf(args[0]);
						if (name.startsWith("ETPSYSL_") && name.endsWith("Remote")) {
							return dispatcher;
						}
						throw new NameNotFoundException(name);
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
