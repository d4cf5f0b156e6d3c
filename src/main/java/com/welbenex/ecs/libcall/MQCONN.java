/*
 * Opens a messaging connection through the singleton manager, either by queue manager name or from
 * a connection object the caller supplies. It then reports the new handle together with the
 * manager's completion and reason codes. When the connection is JMS-backed, its underlying
 * instance is registered with the environment under the queue manager name. That name is null when
 * a connection object was given, which is the same key the handle-0 fallbacks for closing and
 * committing read. The handle is -1 when no connection results.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.mqi.MQIConnectionManagerAbstract;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIConnectionManager;
import com.welbenex.ecs.mqi.api.MQIResponse;
import com.welbenex.ecs.mqi.jms.JMSConnection;
import com.welbenex.etp.transaction.api.TransactionEnvironmentLean;

	public class MQCONN	implements ICallTarget2	{

	public MQCONNStruct call(String queueManagerName) {
		  // The cast selects the TransactionEnvironmentLean overload for the null argument, so
		  // this path never registers a JMS instance.
		  return call((TransactionEnvironmentLean)null,queueManagerName);
	}
	
	public MQCONNStruct call(TransactionEnvironmentLean	transactionEnvironment,String queueManagerName) {
		  
		  MQIConnectionManager conManager = MQIConnectionManagerAbstract.getInstance();
		  
		  MQIConnection connection = null;
	      
		  connection = conManager.mqConnect(queueManagerName,null);

		  // The null check keeps the environment-less overload above from failing on a JMS
		  // connection.
		  if(connection instanceof JMSConnection && transactionEnvironment!=null){
				try {
					transactionEnvironment.setJMSConnection(queueManagerName,((JMSConnection)connection).getConnectionInstance());
				} catch (Exception e) {
				}
				
		  }
		  int handle = -1;
		  if(connection!=null) handle = connection.getConnectionHandle();
		  	    

		  
	      // The codes come from the manager's last response rather than from the connection, so
	      // they are available even when the connection is null.
	      MQIResponse response = conManager.getResponse();
	      
	      return new MQCONNStruct(queueManagerName,handle, response.getCode(),response.getReason());
	}
	
	
	/**
	 * Unlike the overload above, this dereferences the environment whenever the connection is
	 * JMS-backed.
	 */
	public MQCONNStruct call(IProgramEnvironment programenvironment,String queueManagerName) {
		  
		  MQIConnectionManager conManager = MQIConnectionManagerAbstract.getInstance();
		  
		  MQIConnection connection = null;
	      
		  connection = conManager.mqConnect(queueManagerName,null);

		  if(connection instanceof JMSConnection){
				try {
					programenvironment.setJMSConnection(queueManagerName,((JMSConnection)connection).getConnectionInstance());
				} catch (Exception e) {
				}
				
		  }
		  int handle = -1;
		  if(connection!=null) handle = connection.getConnectionHandle();
		  	    

		  
	      MQIResponse response = conManager.getResponse();
	      
	      return new MQCONNStruct(queueManagerName,handle, response.getCode(),response.getReason());
	}
	
	@Override
	public Object call(IProgramEnvironment programenvironment,
			boolean[] byReference,
			Object[] params) {
		// The params array holds a name or connection object, then hconn, completion code and
		// reason outputs; any other count throws a RuntimeException.
		if(params != null && params.length == 4){
			
			// the first parameter may also be a connection object instead of a queue manager name
			boolean useConnectionObject = !(params[0] instanceof IDatatype);
			
			String queueManagerName = null;
			if(!useConnectionObject){
				IDatatype qmName = (IDatatype)params[0];
				queueManagerName = qmName.toText();
			}
			
			IDatatype hconnHandle = (IDatatype)params[1]; 
			IDatatype completionCode = (IDatatype)params[2]; 
			IDatatype conditionReason = (IDatatype)params[3]; 
			
			MQIConnectionManager conManager = MQIConnectionManagerAbstract.getInstance();
		    	  
		    MQIConnection connection = null;
		    if(useConnectionObject) 
		    	connection = conManager.mqConnect(params[0]);
		    else
		    	connection = conManager.mqConnect(queueManagerName,null);
		    
			if(connection instanceof JMSConnection){
					try {
						// When a connection object was passed, queueManagerName is still null
						// here, so the instance is registered under the null key.
						programenvironment.setJMSConnection(queueManagerName,((JMSConnection)connection).getConnectionInstance());
					} catch (Exception e) {
					}
					
			}
			int handle = -1;
		    if(connection!=null)handle = connection.getConnectionHandle();
		    
		    MQIResponse response = conManager.getResponse();
		    // All three outputs are written on every path, including a handle of -1 with failure
		    // codes.
		    hconnHandle.fromInt(handle); completionCode.fromInt(response.getCode()); conditionReason.fromInt(response.getReason());									    		
											    		
			return "0";
		} else throw new RuntimeException("Invalid number of parameters");  	
	}
	
}
