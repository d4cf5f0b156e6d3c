/*
 * Closes a queue object that was opened on a messaging connection, then reports a completion code
 * and a reason code. All three entry points follow the same path. They first check the connection
 * handle against the MQCONNStruct stored in the transaction environment. They then look up the
 * live connection through the singleton connection manager, connecting a default one when the
 * handle is 0. Finally they find the opened queue by its handle, call mqClose on it and read the
 * queue's response. The typed overloads return an MQBasicStruct, while the parameter-array entry
 * writes the codes into caller-supplied datatypes. Failures stop early with completion code 2 and
 * reason 2018 for an unresolved connection, or 2019 for an unknown queue handle.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.mqi.MQIConnectionManagerAbstract;
import com.welbenex.ecs.mqi.api.MQIBaseEntity;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIConnectionManager;
import com.welbenex.ecs.mqi.api.MQIResponse;
import com.welbenex.ecs.mqi.jms.JMSConnection;
import com.welbenex.etp.transaction.api.TransactionEnvironmentLean;

public class MQCLOSE implements ICallTarget2{

	/**
	 * This overload is for callers holding a TransactionEnvironmentLean directly, and it checks
	 * the stored connection struct unconditionally, so a missing struct fails even when the handle
	 * is 0.
	 */
	public MQBasicStruct call(TransactionEnvironmentLean programenvironment, int connectionHandle,
			int queueHandle,
			int closeOptions) {

		MQIConnectionManager mngr = MQIConnectionManagerAbstract.getInstance();

	    	  MQCONNStruct connectionStruct = programenvironment.getMQConnectionStruct();
	    	  // Worked example with a stored handle of 7: passing 7 or 0 continues, while passing
	    	  // 5 returns (5, 2, 2018); a null struct returns 2018 whatever handle was passed.
	    	  if(connectionStruct == null || connectionStruct != null && connectionHandle != 0 && connectionStruct.connectionHandle != connectionHandle)
			      return new MQBasicStruct(connectionHandle, 2, 2018);

	    	  // A handle of 0 means the connection recorded in the environment, so the stored
	    	  // handle replaces it before lookup, and every returned struct carries the resolved
	    	  // value.
	    	  if(connectionStruct != null && connectionHandle == 0)
	    		  connectionHandle = connectionStruct.connectionHandle;

	    	  MQIConnection mqConnection = mngr.getExistingConnection(connectionHandle);
		      if(mqConnection == null){
		    	  // no handle given: fall back to the default connection
		    	  if(connectionHandle == 0) {
		    		  // A JMS connection object already held by the environment under the null key
		    		  // is preferred; otherwise mqConnect(null, null) asks the manager for a fresh
		    		  // default connection.
		    		  Object jmsConnection = programenvironment.getJMSConnection(null);
		    		  if(jmsConnection != null)
		    			  mqConnection = mngr.mqConnect(jmsConnection);
		    		  else
		    			  mqConnection = mngr.mqConnect(null,null);
		    		  // A JMS-backed connection's underlying instance is stored back under the
		    		  // null key so later handle-0 calls can reuse it; an exception while storing
		    		  // it is ignored and the close still goes ahead.
		    		  if(mqConnection instanceof JMSConnection){
		    				try {
								programenvironment.setJMSConnection(null, ((JMSConnection)mqConnection).getConnectionInstance());
							} catch (Exception e) {
							}
		    				
		    		  }
		    			  
		    	  }
		    	  // This is reached both for an unknown non-zero handle and when the default
		    	  // connect produced nothing.
		    	  if(mqConnection == null)
		    		  return new MQBasicStruct(connectionHandle, 2, 2018);
		      }
		      // Queue handles are resolved per connection, so a handle opened on a different
		      // connection misses here and yields reason 2019.
		      MQIBaseEntity openedQueue = mqConnection.getOpenedQueue(queueHandle);
		      if(openedQueue == null){
		    	  return new MQBasicStruct(connectionHandle, 2, 2019);
		      }
		      openedQueue.mqClose(closeOptions);
			  // The response is read only after mqClose, because the close records its outcome on
			  // the queue entity.
			  MQIResponse response = openedQueue.getResponse();
			  
		      return new MQBasicStruct(connectionHandle, response.getCode(), response.getReason());
	}	
	
	/**
	 * The stored-struct check runs only when executing in a transaction environment; outside one,
	 * the handle goes straight to lookup.
	 */
	public MQBasicStruct call(IProgramEnvironment programenvironment, int connectionHandle,
			int queueHandle,
			int closeOptions) {

	      MQIConnectionManager mngr = MQIConnectionManagerAbstract.getInstance();

	      
	      boolean isManagedResource = false;
	      if(programenvironment.isExecutingInTransactionEnvironment()) {
	    	  // This cast requires the environment to be a Context whose transaction environment
	    	  // is a TransactionEnvironmentLean, otherwise a ClassCastException is thrown.
	    	  TransactionEnvironmentLean transactionEnvironmentLean = (TransactionEnvironmentLean)((Context) programenvironment).getTransactionEnvironment();
	    	  if(!isManagedResource) {
	    	  	  MQCONNStruct connectionStruct = transactionEnvironmentLean.getMQConnectionStruct();
			      if(connectionStruct == null || connectionStruct != null && connectionHandle != 0 && connectionStruct.connectionHandle != connectionHandle)
				      return new MQBasicStruct(connectionHandle, 2, 2018);
			      if(connectionStruct != null && connectionHandle == 0)
			    	  connectionHandle = connectionStruct.connectionHandle;
	    	  }
	      }
	      
	      MQIConnection mqConnection = mngr.getExistingConnection(connectionHandle);
	      if(mqConnection == null){
	    	  // The default-connection fallback applies only inside a transaction environment;
	    	  // outside one, an unregistered handle 0 returns reason 2018.
	    	  if(connectionHandle == 0 && programenvironment.isExecutingInTransactionEnvironment()) {
	    		  Object jmsConnection = programenvironment.getJMSConnection(null);
	    		  if(jmsConnection != null)
	    			  mqConnection = mngr.mqConnect(jmsConnection);
	    		  else
	    			  mqConnection = mngr.mqConnect(null,null);
	    		  if(mqConnection instanceof JMSConnection){
	    				try {
							programenvironment.setJMSConnection(null, ((JMSConnection)mqConnection).getConnectionInstance());
						} catch (Exception e) {
						}
	    				
	    		  }
	    			  
	    	  }
	    	  if(mqConnection == null)
	    		  return new MQBasicStruct(connectionHandle, 2, 2018);
	      }
	      MQIBaseEntity openedQueue = mqConnection.getOpenedQueue(queueHandle);
	      if(openedQueue == null)
	    	  return new MQBasicStruct(connectionHandle, 2, 2019);
		      	
	      openedQueue.mqClose(closeOptions);
		  MQIResponse response = openedQueue.getResponse();
		  
	      return new MQBasicStruct(connectionHandle, response.getCode(), response.getReason());
	}


	/**
	 * The parms array must hold, in order, hconn, hobj, options, completion code and reason, each
	 * as an IDatatype; any other count throws. Results go into parms[3] and parms[4], and the
	 * return value is always "0".
	 */
	@Override
	public Object call(IProgramEnvironment programenvironment, boolean[] byReference, Object[] parms) {

		if(parms != null && parms.length ==5){

			IDatatype hconnDatatype = (IDatatype)parms[0]; 
			IDatatype hobjDatatype = (IDatatype)parms[1]; 
			IDatatype optionsDatatype = (IDatatype)parms[2]; 
			IDatatype complCodeDatatype = (IDatatype)parms[3];
			IDatatype reasonDatatype = (IDatatype)parms[4];
			

			int connectionHandle = hconnDatatype.toInt();
			int queueHandle =  hobjDatatype.toInt();
			int closeOptions =  optionsDatatype.toInt();

			
		      boolean isManagedResource = false;
		      if(programenvironment.isExecutingInTransactionEnvironment()) {
		    	  TransactionEnvironmentLean transactionEnvironmentLean = (TransactionEnvironmentLean)((Context) programenvironment).getTransactionEnvironment();
		    	  if(!isManagedResource) {
		    	  	  MQCONNStruct connectionStruct = transactionEnvironmentLean.getMQConnectionStruct();
				      if(connectionStruct == null || connectionStruct != null && connectionHandle != 0 && connectionStruct.connectionHandle != connectionHandle) {
				    	  complCodeDatatype.fromInt(2); reasonDatatype.fromInt(2018);
				    	  // Errors are reported only through the output datatypes; the returned
				    	  // "0" is the same on every path.
				    	  return "0";
				      }
				      if(connectionStruct != null && connectionHandle == 0)
				    	  connectionHandle = connectionStruct.connectionHandle;
		    	  }
		      }  

		     
		      MQIConnectionManager mngr = MQIConnectionManagerAbstract.getInstance();
		      
			    MQIConnection mqConnection = mngr.getExistingConnection(connectionHandle);
			    if(mqConnection == null){
	    	  if(connectionHandle == 0 && programenvironment.isExecutingInTransactionEnvironment()) {
	    		  Object jmsConnection = programenvironment.getJMSConnection(null);
	    		  if(jmsConnection != null)
	    			  mqConnection = mngr.mqConnect(jmsConnection);
	    		  else
	    			  mqConnection = mngr.mqConnect(null,null);
	    		  if(mqConnection instanceof JMSConnection){
	    				try {
							programenvironment.setJMSConnection(null, ((JMSConnection)mqConnection).getConnectionInstance());
						} catch (Exception e) {
						}
	    				
	    		  }
	    			  
	    	  }
	    	  if(mqConnection == null)
	    			    	  {
	  complCodeDatatype.fromInt(2); reasonDatatype.fromInt(2018);									    		

	    		  return "0";	    				  
	    	  }
			    }
			      MQIBaseEntity openedQueue = mqConnection.getOpenedQueue(queueHandle);
			      if(openedQueue == null){
			    	  complCodeDatatype.fromInt(2); reasonDatatype.fromInt(2019);									    		

			    	  return "0";
			      }
			      openedQueue.mqClose(closeOptions);
				  MQIResponse response = openedQueue.getResponse();
				  
				  int errorCode = response.getCode();
				  int reason = response.getReason();
				  // After any close attempt, even one whose response reports failure, the caller's
				  // queue handle is overwritten with -1; the early error returns leave it
				  // unchanged.
				  hobjDatatype.fromInt(-1);
			      complCodeDatatype.fromInt(errorCode); reasonDatatype.fromInt(reason);									    		
										    		
			return "0";
		} else throw new RuntimeException("Invalid number of parameters");  	
	}
	
}
