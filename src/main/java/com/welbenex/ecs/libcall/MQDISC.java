/*
 * Disconnects a message-queue connection identified by a handle and reports the completion code
 * and reason. Each entry point first looks the handle up in the shared connection manager. When no
 * connection is found, the three call variants can open an implicit connection for handle 0,
 * reusing a JMS connection stored under a null name if there is one, so there is something to
 * disconnect. The transaction-aware variants also check the handle against the transaction's
 * MQCONNStruct: they map 0 to that struct's handle and refuse any other handle with 2 and 2018.
 * After disconnecting, the registration of a JMS connection is cleared under its queue-manager
 * name.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.mqi.MQIConnectionManagerAbstract;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIConnectionManager;
import com.welbenex.ecs.mqi.api.MQIResponse;
import com.welbenex.ecs.mqi.jms.JMSConnection;
import com.welbenex.etp.transaction.api.TransactionEnvironmentLean;

public class MQDISC implements ICallTarget2
{
    /**
     * Looks up the handle and disconnects, with no fallback and no ownership check. The lookup
     * result is used directly, so the handle must name an existing connection.
     */
    public MQIResponse explicitCall(int connectionHandle)
    {
        MQIConnectionManager mqiConnectionManager = MQIConnectionManagerAbstract.getInstance();
        MQIConnection mqiConnection = mqiConnectionManager.getExistingConnection(connectionHandle);
        mqiConnection.mqDisconnect();
        return(mqiConnection.getResponse());
    }
    
    /**
     * On success this returns a result built from -1 and the response codes; error results carry
     * the handle as it stood at that point, with 2 and 2018.
     */
    public MQBasicStruct call(TransactionEnvironmentLean programenvironment, int connectionHandle)
    {
        // The flag is false, so the ownership check below always runs.
        boolean isManagedResources = false;
        if (!isManagedResources)
        {
            MQCONNStruct conn = programenvironment.getMQConnectionStruct();
            // Error if we have no connection OR
            // the supplied connection does not belong to it
            if (conn == null || 
                 conn != null && connectionHandle != 0 && conn.connectionHandle != connectionHandle)
            {
                // No usable connection for this handle
                return(new MQBasicStruct(connectionHandle, 2, 2018));
            }
            else
            {
                // Handle 0 means the transaction's own connection
                if (conn != null && connectionHandle == 0)
                {
                    // Example: if conn holds 7 and the caller passes 0, the handle becomes 7; if
                    // the caller passes 5, the error result is returned instead.
                    connectionHandle = conn.connectionHandle;
                }
            }
        }

        
        MQIConnectionManager mqiConnectionManager = MQIConnectionManagerAbstract.getInstance();
        MQIConnection mqiConnection = mqiConnectionManager.getExistingConnection(connectionHandle);
        
        if (mqiConnection == null)
        {
            // The handle can only still be 0 here if the transaction's own connection has handle
            // 0, because any other value replaced 0 above.
            if (connectionHandle == 0)
            {
                Object jmsConnection = programenvironment.getJMSConnection(null);
                if (jmsConnection != null)
                {
                    mqiConnection = mqiConnectionManager.mqConnect(jmsConnection);
                }
                else
                {
                    mqiConnection = mqiConnectionManager.mqConnect(null, null);
                }
                
                if (mqiConnection instanceof JMSConnection)
                {
                    try
                    {
                        // The implicit JMS connection is recorded under a null name, the same key
                        // the lookup above uses.
                        programenvironment.setJMSConnection(null, ((JMSConnection) mqiConnection).getConnectionInstance());
                    }
                    catch (Exception e) {}
                }
            }
            
            if (mqiConnection == null)
            {
                return(new MQBasicStruct(connectionHandle, 2, 2018));
            }
        }
        
        mqiConnection.mqDisconnect();
        
        if (mqiConnection instanceof JMSConnection)
        {
        	try
        	{
        		// Clears the registration stored under the connection's queue-manager name; any
        		// exception while doing so is ignored.
        		programenvironment.setJMSConnection(((JMSConnection) mqiConnection).getQmName(), null);
        	}
        	catch (Exception e) {}
        }  

        MQIResponse mqiResponse = mqiConnection.getResponse();
        
        // The handle in the result is -1 because the connection has just been closed.
        return(new MQBasicStruct(-1, mqiResponse.getCode(), mqiResponse.getReason()));
    }
    
    /**
     * Variant with no ownership check: any existing handle is disconnected, and an implicit
     * connection for 0 is opened only when running in a transaction environment.
     */
    public MQBasicStruct call(IProgramEnvironment programenvironment, int connectionHandle)
    {        
        MQIConnectionManager mqiConnectionManager = MQIConnectionManagerAbstract.getInstance();
        MQIConnection mqiConnection = mqiConnectionManager.getExistingConnection(connectionHandle);

        if (mqiConnection == null)
        {
            //  If connectionHandle is zero and we have a transaction environment,
        	//  then we need to trigger an implicit connection and disconnect
            if (connectionHandle == 0 && programenvironment.isExecutingInTransactionEnvironment())
            {
                // A stored JMS connection under the null name is reused; otherwise a new
                // connection is made with a null name and null options.
                Object jmsConnection = programenvironment.getJMSConnection(null);
                if (jmsConnection != null)
                {
                    mqiConnection = mqiConnectionManager.mqConnect(jmsConnection);
                }
                else
                {
                    mqiConnection = mqiConnectionManager.mqConnect(null, null);
                }
                
                if (mqiConnection instanceof JMSConnection)
                {
                    try
                    {
                        programenvironment.setJMSConnection(null, ((JMSConnection) mqiConnection).getConnectionInstance());
                    }
                    catch (Exception e) {}
                }
            }
            
            if (mqiConnection == null)
            {
                return(new MQBasicStruct(connectionHandle, 2, 2018));
            }
        }
        
        mqiConnection.mqDisconnect();
        
        if (mqiConnection instanceof JMSConnection)
        {
        	try
        	{
        		programenvironment.setJMSConnection(((JMSConnection) mqiConnection).getQmName(), null);
        	}
        	catch (Exception e) {}
        }
        
        MQIResponse mqiResponse = mqiConnection.getResponse();
        
        return(new MQBasicStruct(-1, mqiResponse.getCode(), mqiResponse.getReason()));
    }
    
	@Override
	public Object call(IProgramEnvironment programenvironment, boolean[] byReference, Object[] parms) 
	{
        // Exactly three parameters are required: the handle (read, then reset on success), the
        // completion code and the reason.
        if (parms == null || parms.length != 3)
        {
            throw new RuntimeException("Invalid number of parameters");
        }

        IDatatype hConn = (IDatatype)parms[0];
        IDatatype compCode = (IDatatype)parms[1];
        IDatatype reason = (IDatatype)parms[2];
         
        int connectionHandle = hConn.toInt();
        
        if (programenvironment.isExecutingInTransactionEnvironment())
        {
            // The environment must be a Context here, because the cast is not checked.
            TransactionEnvironmentLean transactionEnvironment = (TransactionEnvironmentLean) ((Context) programenvironment).getTransactionEnvironment();

            boolean isManagedResources = false;
            if (!isManagedResources)
            {
                MQCONNStruct conn = transactionEnvironment.getMQConnectionStruct();
                // Error if we have no connection OR
                // the supplied connection does not belong to it
                if (conn == null || 
                     conn != null && connectionHandle != 0 && conn.connectionHandle != connectionHandle)
                {
                    // No usable connection for this handle
                    compCode.fromInt(2);
                    // On this error path hConn keeps the value the caller passed.
                    reason.fromInt(2018);

                    return("0");
                }
                else
                {
                    // Handle 0 means the transaction's own connection
                    if (conn != null && connectionHandle == 0)
                    {
                        connectionHandle = conn.connectionHandle;
                    }
                }
            }
        }
        
        MQIConnectionManager mqiConnectionManager = MQIConnectionManagerAbstract.getInstance();
        MQIConnection mqiConnection = mqiConnectionManager.getExistingConnection(connectionHandle);

        //	If connectionHandle is zero and we have a transaction environment,
        //	then we need to trigger an implicit connection and disconnect
        if (mqiConnection == null)
        {
            // Outside a transaction environment a missing handle, including 0, goes straight to
            // the 2 and 2018 error.
            if (connectionHandle == 0 && programenvironment.isExecutingInTransactionEnvironment())
            {
                Object jmsConnection = programenvironment.getJMSConnection(null);
                if (jmsConnection != null)
                {
                    mqiConnection = mqiConnectionManager.mqConnect(jmsConnection);
                }
                else
                {
                    mqiConnection = mqiConnectionManager.mqConnect(null, null);
                }
                
                if (mqiConnection instanceof JMSConnection)
                {
                    try
                    {
                        programenvironment.setJMSConnection(null, ((JMSConnection) mqiConnection).getConnectionInstance());
                    }
                    catch (Exception e) {}
                }
            }
            
            if (mqiConnection == null)
            {
                compCode.fromInt(2);
                reason.fromInt(2018);
                return("0");
            }
        }
        
        mqiConnection.mqDisconnect();
        
        if (mqiConnection instanceof JMSConnection)
        {
        	try
        	{
        		programenvironment.setJMSConnection(((JMSConnection) mqiConnection).getQmName(), null);
        	}
        	catch (Exception e) {}
        }
        
        MQIResponse mqiResponse = mqiConnection.getResponse();
        int cc = mqiResponse.getCode();
        int rc = mqiResponse.getReason();
        
        // A successful disconnect resets the caller's handle to -1 before the codes are written.
        hConn.fromInt(-1);
        compCode.fromInt(cc);
        reason.fromInt(rc);

		return("0");
	}
}
