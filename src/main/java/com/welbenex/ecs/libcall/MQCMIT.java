/*
 * Commits the pending work on a messaging connection found by its handle, then reports the
 * connection's completion and reason codes. The lookup and the handle-0 default-connection
 * fallback match those used for closing a queue, but no stored connection struct is consulted. The
 * typed entry returns an MQBasicStruct, explicitCall returns the raw MQIResponse, and the
 * parameter-array entry writes the codes into caller-supplied datatypes.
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

public class MQCMIT	implements	ICallTarget2 {
	
	/**
	 * The handle is used as given, and a missing connection returns (handle, 2, 2018). The default
	 * connection is created only for handle 0 inside a transaction environment.
	 */
	public MQBasicStruct call(IProgramEnvironment programenvironment, int handle) {

		
		MQIConnectionManager mngr = MQIConnectionManagerAbstract.getInstance();
		
		MQIConnection mqConnection = mngr.getExistingConnection(handle);
		if(mqConnection == null){
    	  if(handle == 0 && programenvironment.isExecutingInTransactionEnvironment()) {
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
		      return new MQBasicStruct(handle, 2, 2018);
		}
		
	      // The codes are taken from the connection's response after mqCommit, so they reflect
	      // this commit.
	      mqConnection.mqCommit();		      	
		  MQIResponse response = mqConnection.getResponse();
		  return new MQBasicStruct(handle, response.getCode(), response.getReason());	      
		  
	}
	
	/**
	 * This entry does no fallback and no null handling, so the handle must already name a
	 * connection registered with the manager.
	 */
	public MQIResponse explicitCall(int connectionHandle) {
		
		MQIConnectionManager mngr = MQIConnectionManagerAbstract.getInstance();
		MQIConnection mqConnection = mngr.getExistingConnection(connectionHandle);
		mqConnection.mqCommit();
		return mqConnection.getResponse();
	}
	

	@Override
	public Object call(IProgramEnvironment programenvironment,
			boolean[] byReference, Object[] parms) {
		// Inside a transaction environment this returns "0" at once without writing the outputs,
		// so the caller's completion and reason fields keep their previous values.
		if(programenvironment.isExecutingInTransactionEnvironment()) return "0";
		
		// The parms array must hold hconn, completion code and reason as IDatatype values; any
		// other count throws a RuntimeException.
		if(parms != null && parms.length == 3) {
			
			IDatatype hconnDatatype = (IDatatype)parms[0]; 
			IDatatype complCodeDatatype = (IDatatype)parms[1];
			IDatatype reasonDatatype = (IDatatype)parms[2];
			
			int connectionHandle = hconnDatatype.toInt();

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
			      mqConnection.mqCommit();		      	
				  MQIResponse response = mqConnection.getResponse();
				  
				  int errorCode = response.getCode();
				  int reason = response.getReason();

			      // Both output codes are written even when the response reports a failed commit.
			      complCodeDatatype.fromInt(errorCode); reasonDatatype.fromInt(reason);									    		
										    		
			return "0";
		} else throw new RuntimeException("Invalid number of parameters");  	
	}

}
