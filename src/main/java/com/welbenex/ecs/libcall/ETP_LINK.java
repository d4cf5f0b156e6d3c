/*
 * Links a CALL to a program in a remote application through a link dispatcher found by JNDI. The
 * program name, sysid, optional commarea and JNDI properties come from the parameter list. The
 * commarea returned by the dispatcher is written back into the third parameter. With fewer than
 * two parameters nothing is called: the usage text is logged and returned as a FAIL message. A
 * lookup NamingException is logged with credentials masked and then raised through
 * CobolException.runtimeError. All four call variants end up in callGiving(parameterList).
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.exec.LogSetup.IS_LOGGING;
import static com.welbenex.ecs.exec.LogSetup.LOGGER;

import com.welbenex.ecs.exec.CobolException;
import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.etp.transaction.env.ejb.LinkDispatcherRemote;
import com.welbenex.etp.transaction.link.CommArea;

import java.util.Properties;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Library program to invoke an ETP JEE application through its remote link dispatcher.
 */
public class ETP_LINK implements ICallableProgramGiving {
	private static final String PGM = "ETP_LINK";
	/**
	 * Usage text added to the warnings and to the FAIL result when parameters are missing or the
	 * lookup fails.
	 */
	private static final String errMessage = "At least 2 parameters must be specified: program name and sysid. For example: "
			+ "\nCALL " + "'ETP_LINK' USING 'LINKEE', 'SYS2', COMMAREA, JNDI1, JNDI2, ...., " + "where JNDIx are JNDI Properties, such as \n"
			+ "'java.naming.factory.initial=org.apache.openejb.client.RemoteInitialContextFactory', and"
			+ " \n" + "'java.naming.provider.url=ejbd://localhost:4201', and \n"
			+ "'java.naming.security.principal=system', and \n" + "'java.naming.security.credentials=manager'.\n"
			+ " (if security is enabled on the JEE server).";
	
	@Override
 	public Object callGiving(parameterList param) {
		final String func = PGM + ".callGiving(parameterList param): ";
		if (IS_LOGGING) LOGGER.finer("callGiving(parameterList param): Number of parameters=" + (param != null ? param.size() : 0) + ".");
 		// Needs at least the program name and the sysid, so a null list or a single parameter goes
 		// to the FAIL branch.
 		if (param != null && param.size() > 1) {
 			
 			String programName = null;
 			String sysid = null;
 			String commarea = null;
 			if (param.size() >= 1) programName = param.getString(0);
 			// The sysid is trimmed and lowercased because it becomes part of the JNDI name looked
 			// up below.
 			if (param.size() >= 2) sysid = param.getString(1).trim().toLowerCase();
 			if (param.size() >= 3) commarea = param.getString(2);
 			
 			if (IS_LOGGING) LOGGER.finer("programName=" + programName + ". sysid=" + sysid + ". " +
 			 "length of commarea=" + (commarea != null ? commarea.length() : 0) + ". " +
 			"\ncommarea=" + commarea + ".");
 			
 			final Properties prop = new Properties();
 			String[] aProperty = null;
 			// Every parameter from index 3 on must be key=value; the split limit of 2 keeps later
 			// '=' signs in the value, so 'a=b=c' gives key a and value b=c.
 			for (int i = 3; i < param.size(); i++) {
 				aProperty = param.getString(i).trim().split("=", 2);
 				prop.put(aProperty[0], aProperty[1]);
 			}
 			// Copy of the properties with the credentials masked, used only for logging
 			final Properties logProp = (Properties) prop.clone();
 			if (logProp.containsKey(Context.SECURITY_CREDENTIALS)) {
 				logProp.put(Context.SECURITY_CREDENTIALS, "****");
 			}
 			if (IS_LOGGING) LOGGER.finer("The jndi properties are: \n" + logProp + ".");
 			
 			// Lists the masked properties on stderr only when FINER is enabled and at least one
 			// property was given.
 			if (IS_LOGGING && prop.size() > 0 && LOGGER.isLoggable(Level.FINER)) {
 				logProp.list(System.err);
 			}
 			CommArea ca = null;
			javax.naming.Context context;
			try {
				context = new InitialContext(prop);
				// The JNDI name is built from the sysid, for example sysid 'SYS2 ' gives
				// "ETPSYSL_sys2Remote".
				final Object remoteObject = context.lookup("ETPSYSL_" + sysid + "Remote");
				// Narrowing casts the looked-up stub to the remote interface, as RMI-IIOP lookups
				// need.
				LinkDispatcherRemote linkDispatcher = (LinkDispatcherRemote) PortableRemoteObject.narrow(remoteObject, 
						LinkDispatcherRemote.class);
				// The commarea is sent as bytes in the platform default charset; without one, empty.
				final byte[] bytes = commarea != null ? commarea.getBytes() : new byte[0];
				ca = new CommArea(bytes);
				if (IS_LOGGING) LOGGER.finer(func + "Calling ETP app. ");
				// The dispatcher returns a new CommArea, which replaces the one sent and is echoed
				// to parameter 2 below.
				ca = linkDispatcher.link(null, programName, ca, null, false);
				if (IS_LOGGING) LOGGER.finer(func + "After calling ETP app. ");
				if (IS_LOGGING) LOGGER.finer(func + "ca length=" + ca.getLength() + ". toString=" + ca.toString() + ".");
			} catch (NamingException e) {
 				LOGGER.warning(func + "NamingException. Number of parameters=" + param.size() + ". programName=" + programName + ". sysid=" + sysid + ". " +
		 			 "length of commarea=" + (commarea != null ? commarea.length() : 0) + ". " +
		 			 "\ncommarea=" + commarea + ".");
 				// Lists the masked properties when some were given; with none, it warns that the
 				// JNDI parameters are required.
 				if (prop.size() > 0 && LOGGER.isLoggable(Level.WARNING)) {
 					logProp.list(System.err);
 					System.err.println("-- END listing properties --");
 				} else {
 					LOGGER.warning("CALL must specify JNDI parameters in order to locate Initial Context. ");
 				}
				LOGGER.log(Level.WARNING, e.getMessage(), e);
				LOGGER.warning("NamingException. " + errMessage);
				final String longMessage = "Original Exception=NamingException. Generating CobolException. See above stack trace. ";
				CobolException.runtimeError("NamingException", longMessage, null);
 			}
			// Only a caller that passed a commarea gets the reply text written back into it.
			if (param.size() >= 3) param.set(2, ca.toString());

 			return new Variable("SUCCESS");
 		} else {
			LOGGER.warning("callGiving(parameterList param): Number of parameters=" + (param != null ? param.size() : 0) + ".");
			LOGGER.warning("FAIL. " + errMessage);
 			return new Variable("FAIL. " + errMessage);
 		}
	}

	@Override
	public Object callGiving() {
		LOGGER.warning("No parameters in CALL. " + errMessage);
		// Passing null takes the FAIL branch, so the caller gets the usage message back.
		return callGiving(null);
	}

	@Override
	public void call() {
		if (IS_LOGGING) LOGGER.finer("Hello");
		call(null);
	}

	@Override
	public void call(parameterList param) {
		if (IS_LOGGING) LOGGER.finer("call(parameterList param): Hello");
		callGiving(param);	
	}

	@Override
	public void cancel() {
		// Do nothing.	
	}

	@Override
	public String redirectCall() {
		// Null means the call is not redirected elsewhere.
		return null;
	}

}
