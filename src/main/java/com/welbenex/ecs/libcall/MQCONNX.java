/*
 * Reads a caller's connect-options group, opens a message-queue connection through the shared
 * connection manager, and writes the handle, completion code and reason back into the caller's
 * parameters. The call method first flattens the options group with getConnectionOptionElements.
 * It rejects the group unless it has at least two fields and the first matches the CNO identifier.
 * It then copies the fields by position into a new MQIConnectOptions with applyConnectionOptions.
 * After connecting, it records any JMS connection with the program environment, and
 * storeConnectionOptionOutputs copies a few channel-definition values from that same
 * MQIConnectOptions back into the caller's fields, so apply must run before store.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.mqi.MQIConnectionManagerAbstract;
import com.welbenex.ecs.mqi.api.MQIChannelDefinition;
import com.welbenex.ecs.mqi.api.MQIConnectOptions;
import com.welbenex.ecs.mqi.api.MQIConnection;
import com.welbenex.ecs.mqi.api.MQIConnectionManager;
import com.welbenex.ecs.mqi.api.MQIResponse;
import com.welbenex.ecs.mqi.jms.JMSConnection;

/**
 * Call target that takes five parameters in order: a connection name (or any other object, which
 * is passed on raw), the connect-options group, then the handle, completion code and reason, which
 * are written as outputs.
 */
public class MQCONNX implements ICallTarget2
{
    /**
     * Flattens the options group into one positional array by recursion. A group with one
     * IDatatype element is replaced by that element's own elements. A group with exactly two
     * elements is split into two halves, each half is flattened, and the results are joined with
     * the first half first. Groups of three or more come back as they are, as do null or empty
     * arrays. Example: a two-element group whose halves hold 3 and 4 fields gives a 7-element
     * array. Both elements of a pair are cast to IDatatype, so each must be one.
     */
    protected Object[] getConnectionOptionElements(IDatatype optionData)
    {
        Object[] optionElements = optionData.getElements();
        if (optionElements == null || optionElements.length == 0)
        {
            return optionElements;
        }
        
        if (optionElements.length == 1)
        {
            // A single nested element is unwrapped
            Object o = optionElements[0];
            // When the single element is not an IDatatype, neither branch applies and the
            // one-element array is returned as is.
            if (o instanceof IDatatype)
            {
                return(getConnectionOptionElements((IDatatype)o));
            }
        }

        if (optionElements.length == 2)
        {
            Object []firstHalf = getConnectionOptionElements((IDatatype)optionElements[0]);
            Object []secondHalf = getConnectionOptionElements((IDatatype)optionElements[1]);
            
            // If either half has no elements array, the pair is returned as its two raw elements
            // instead of being joined.
            if (firstHalf == null || secondHalf == null)
            {
                return optionElements;
            }
            
            int firstLength = firstHalf.length;
            int secondLength = secondHalf.length;
            // A half may be an empty array; it then adds nothing to the joined result, so the
            // total length is just the other half's.
            optionElements = new Object[firstLength + secondLength];
            System.arraycopy(firstHalf, 0, optionElements, 0, firstLength);
            System.arraycopy(secondHalf, 0, optionElements, firstLength, secondLength);
        }
        return(optionElements);
    }

    // Apply input parameters to options
    private void applyConnectionOptions(Object []optionElements, MQIConnectOptions connOpts)
    {
        // Fields are positional: 0 is the structure id, 1 the version, 2 the options, 3 the
        // client connection offset, 5 the connection tag, and 6 onward the channel definition.
        // Field 4 is skipped. The definition stays null unless there are more than 6 fields and
        // field 3 is between 144 and 148 inclusive.
        MQIChannelDefinition channelDefinition = null;
        
        // optionLength is later reused to hold the count of channel-definition fields, so once the
        // channel branch starts it no longer means the whole array length.
        int optionLength = optionElements.length;
        
        // The first 2 items are mandatory
        IDatatype optionStructId = (IDatatype)optionElements[0];
        // Elements 0 and 1 are read with no length check; call has already made sure there are at
        // least two elements before this runs.
        connOpts.setStructureIdentifier(optionStructId.toText());
        IDatatype optionVersion = (IDatatype)optionElements[1];
        connOpts.setStructureVersion(optionVersion.toInt());
        
        // Each further field is read only if the array is long enough, so a short group sets only
        // the fields it has and leaves the rest of connOpts untouched.
        if (optionLength > 2)
        {
            IDatatype options = (IDatatype)optionElements[2];
            connOpts.setOptions(options.toInt());
            if (optionLength > 3)
            {
                // The offset is only used to decide whether a channel definition is read; it is
                // never stored in connOpts.
                IDatatype clientConnOffsetField = (IDatatype)optionElements[3];
                int clientConnOffset = clientConnOffsetField.toInt();
                
                // Element 4 is not used
                if (optionLength > 4)
                {
                    if (optionLength > 5)
                    {
                        IDatatype connectionTag = (IDatatype)optionElements[5];
                        connOpts.setConnectionTag(connectionTag.toText());
                        
                        if (optionLength > 6)
                        {
                            // Channel definition fields follow from element 6 on
                            if (clientConnOffset >= 144 && clientConnOffset <= 148)
                            {
                                // Example: 20 elements give 14 channel fields, so cases 0 to 13
                                // set everything from the channel name through the short retry
                                // count. With the same 20 elements and an offset of 140 or 152,
                                // none of them is read.
                                optionLength = optionLength - 6;
                                channelDefinition = new MQIChannelDefinition();
                                // Every index is cast to IDatatype, but channel fields past index
                                // 63 match no case and are otherwise ignored.
                                for (int i = 0; i < optionLength; i++)
                                {
                                    IDatatype optionDatatype = (IDatatype)optionElements[i+6];
                                    
                                    // Index i always maps to element i+6, and nothing is matched
                                    // by name, so the caller's field order must follow this case
                                    // order exactly. Each case reads its field with toText or
                                    // toInt to suit the setter it calls.
                                    switch (i)
                                    {
                                        case 0:
                                            channelDefinition.setChannelName(optionDatatype.toText());
                                        break;
                                        
                                        case 1:
                                            channelDefinition.setVersion(optionDatatype.toInt());
                                        break;
                                        
                                        case 2:
                                            channelDefinition.setChannelType(optionDatatype.toInt());
                                        break;
                                        
                                        case 3:
                                            channelDefinition.setTransportType(optionDatatype.toInt());
                                        break;
                                        
                                        case 4:
                                            channelDefinition.setChannelDescription(optionDatatype.toText());
                                        break;
                                        
                                        case 5:
                                            channelDefinition.setQueueManagerName(optionDatatype.toText());
                                        break;
                                        
                                        case 6:
                                            channelDefinition.setTransmissionQueueName(optionDatatype.toText());
                                        break;
                                        
                                        case 7:
                                            channelDefinition.setShortConnectionName(optionDatatype.toText());
                                        break;
                                        
                                        case 8:
                                            channelDefinition.setMcaName(optionDatatype.toText());
                                        break;
                                        
                                        case 9:
                                            channelDefinition.setModeName(optionDatatype.toText());
                                        break;
                                        
                                        case 10:
                                            channelDefinition.setTransactionProgramName(optionDatatype.toText());
                                        break;

                                        case 11:
                                            channelDefinition.setBatchSize(optionDatatype.toInt());
                                        break;
                                        
                                        case 12:
                                            channelDefinition.setDisconnectInterval(optionDatatype.toInt());
                                        break;
                                        
                                        case 13:
                                            channelDefinition.setShortRetryCount(optionDatatype.toInt());
                                        break;
                                        
                                        case 14:
                                            channelDefinition.setShortRetryInterval(optionDatatype.toInt());
                                        break;
                                        
                                        case 15:
                                            channelDefinition.setLongRetryCount(optionDatatype.toInt());
                                        break;
                                        
                                        case 16:
                                            channelDefinition.setLongRetryInterval(optionDatatype.toInt());
                                        break;
                                        
                                        case 17:
                                            channelDefinition.setSecurityExit(optionDatatype.toText());
                                        break;
                                        
                                        case 18:
                                            channelDefinition.setMessageExit(optionDatatype.toText());
                                        break;
                                        
                                        case 19:
                                            channelDefinition.setSendExit(optionDatatype.toText());
                                        break;
                                        
                                        case 20:
                                            channelDefinition.setReceiveExit(optionDatatype.toText());
                                        break;
                                        
                                        case 21:
                                            channelDefinition.setSequenceNumberWrap(optionDatatype.toInt());
                                        break;
                                        
                                        case 22:
                                            channelDefinition.setMaxMsgLength(optionDatatype.toInt());
                                        break;
                                        
                                        case 23:
                                            channelDefinition.setPutAuthority(optionDatatype.toInt());
                                        break;
                                        
                                        case 24:
                                            channelDefinition.setDataConversion(optionDatatype.toInt());
                                        break;
                                        
                                        case 25:
                                            channelDefinition.setSecurityExitUserData(optionDatatype.toText());
                                        break;
                                        
                                        case 26:
                                            channelDefinition.setMessageExitUserData(optionDatatype.toText());
                                        break;
                                        
                                        case 27:
                                            channelDefinition.setSendExitUserData(optionDatatype.toText());
                                        break;
                                        
                                        case 28:
                                            channelDefinition.setReceiveExitUserData(optionDatatype.toText());
                                        break;
                                        
                                        case 29:
                                            channelDefinition.setUserIdentifier(optionDatatype.toText());
                                        break;
                                        
                                        case 30:
                                            channelDefinition.setPassword(optionDatatype.toText());
                                        break;
                                        
                                        // Index 31 (element 37) is also written back after
                                        // connecting, by storeConnectionOptionOutputs.
                                        case 31:
                                            channelDefinition.setMcaUserIdentifier(optionDatatype.toText());
                                        break;
                                        
                                        case 32:
                                            channelDefinition.setMcaType(optionDatatype.toInt());
                                        break;
                                        
                                        case 33:
                                            channelDefinition.setConnectionName(optionDatatype.toText());
                                        break;
                                        
                                        case 34:
                                            channelDefinition.setRemoteUserIdentifier(optionDatatype.toText());
                                        break;
                                        
                                        case 35:
                                            channelDefinition.setRemotePassword(optionDatatype.toText());
                                        break;
                                        
                                        case 36:
                                            channelDefinition.setMessageRetryExit(optionDatatype.toText());
                                        break;
                                        
                                        case 37:
                                            channelDefinition.setMessageRetryUserData(optionDatatype.toText());
                                        break;
                                        
                                        case 38:
                                            channelDefinition.setMessageRetryCount(optionDatatype.toInt());
                                        break;
                                        
                                        case 39:
                                            channelDefinition.setMessageRetryInterval(optionDatatype.toInt());
                                        break;
                                        
                                        case 40:
                                            channelDefinition.setHeartbeatInterval(optionDatatype.toInt());
                                        break;
                                        
                                        case 41:
                                            channelDefinition.setBatchInterval(optionDatatype.toInt());
                                        break;
                                        
                                        case 42:
                                            channelDefinition.setNonPersistentMessageSpeed(optionDatatype.toInt());
                                        break;
                                        
                                        case 43:
                                            channelDefinition.setStructureLength(optionDatatype.toInt());
                                        break;
                                        
                                        case 44:
                                            channelDefinition.setExitNameLength(optionDatatype.toInt());
                                        break;
                                        
                                        case 45:
                                            channelDefinition.setExitDataLength(optionDatatype.toInt());
                                        break;
                                        
                                        case 46:
                                            channelDefinition.setMessageExitsDefined(optionDatatype.toInt());
                                        break;
                                        
                                        case 47:
                                            channelDefinition.setSendExitsDefined(optionDatatype.toInt());
                                        break;

                                        case 48:
                                            channelDefinition.setReceiveExitsDefined(optionDatatype.toInt());
                                        break;
                                        
                                        case 49:
                                            channelDefinition.setMessageExitPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 50:
                                            channelDefinition.setMessageExitUserDataPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 51:
                                            channelDefinition.setSendExitPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 52:
                                            channelDefinition.setSendExitUserDataPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 53:
                                            channelDefinition.setReceiveExitPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 54:
                                            channelDefinition.setReceiveExitUserDataPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 55:
                                            channelDefinition.setClusterPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 56:
                                            channelDefinition.setClustersDefined(optionDatatype.toInt());
                                        break;
                                        
                                        case 57:
                                            channelDefinition.setNetworkPriority(optionDatatype.toInt());
                                        break;
                                        
                                        // Index 58 (element 64) is one of the values written back
                                        // after connecting.
                                        case 58:
                                            channelDefinition.setLongMcaUserIdLength(optionDatatype.toInt());
                                        break;
                                        
                                        case 59:
                                            channelDefinition.setLongRemoteUserIdLength(optionDatatype.toInt());
                                        break;
                                        
                                        // Index 60 (element 66) is also written back after
                                        // connecting.
                                        case 60:
                                            channelDefinition.setLongMcaUserIdPtr(optionDatatype.toInt());
                                        break;
                                        
                                        case 61:
                                            channelDefinition.setLongRemoteUserIdPtr(optionDatatype.toInt());
                                        break;
                                        
                                        // Index 62 (element 68) is the last value written back
                                        // after connecting.
                                        case 62:
                                            channelDefinition.setMcaSecurityId(optionDatatype.toText());
                                        break;
                                        
                                        case 63:
                                            channelDefinition.setRemoteSecurityId(optionDatatype.toText());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every path, so connOpts gets null whenever the field count or the offset rules
        // out a channel definition; storeConnectionOptionOutputs relies on that null to skip
        // writing.
        connOpts.setChannelDefinition(channelDefinition);
    }
    
    // Store output data
    private void storeConnectionOptionOutputs(Object []optionElements, MQIConnectOptions connOpts)
    {
        // After connecting, this writes selected channel fields back into the caller's group, with
        // channel index i written to element i+6. Nothing is written unless there are more than 37
        // fields and a channel definition was read. With fewer than 6 fields optionLength is
        // negative and the loop does not run.
        int optionLength = optionElements.length - 6;
        // This is the definition that applyConnectionOptions placed on the same options object, so
        // the two methods must share one MQIConnectOptions.
        MQIChannelDefinition channelDefinition = connOpts.getChannelDefinition();
        if (channelDefinition == null)
        {
            return;
        }
        
        // Starting at 31 means only element 37 and later are visited. Example: 70 elements give
        // optionLength 64, which writes elements 37, 64, 66 and 68. 40 elements give 34, so
        // element 37 is written and the jump to 58 then ends the loop.
        for (int i = 31; i < optionLength; i++)
        {
            // Each visited index is cast to IDatatype, including ones that match no case.
            IDatatype optionDatatype = (IDatatype)optionElements[i+6];
            switch (i)
            {
                case 31:
                    // McaUserIdentifier; continue with element 58
                    optionDatatype.fromText(channelDefinition.getMcaUserIdentifier());
                    // The loop's increment turns 57 into 58, so indices 32 to 57 are never written
                    // back.
                    i = 57;
                break;
                
                case 58:
                    optionDatatype.fromInt(channelDefinition.getLongMcaUserIdLength());
                break;
                
                // Indices 59, 61 and 63 onward match no case, so those caller fields keep the
                // values they were given.
                case 60:
                    optionDatatype.fromInt(channelDefinition.getLongMcaUserIdPtr());
                break;
                
                case 62:
                    optionDatatype.fromText(channelDefinition.getMcaSecurityId());
                break;
            } 
        }
    }
    
	/**
	 * Returns the string "0" on every path that does not throw; the real results go into the
	 * hConn, compCode and reason parameters.
	 */
	@Override
	public Object call(IProgramEnvironment programenvironment, boolean[] byReference, Object[] parms) 
	{
        // Anything other than exactly five parameters throws rather than setting a completion
        // code.
        if (parms == null || parms.length != 5)
        {
            throw new RuntimeException("Invalid number of parameters");
        }

        // When the first parameter is not an IDatatype, qname stays null; the options are still
        // parsed and checked but are not passed to the connection manager.
        boolean rawConnection = !(parms[0] instanceof IDatatype);
        
        IDatatype connname = null;
        String qname = null;
        
        // A non-datatype first parameter is passed to the connection manager as is
        if (!rawConnection)
        {
            connname = (IDatatype)parms[0];
            qname = connname.toText();
        }
        
        // These four are cast with no check, so each must be an IDatatype.
        IDatatype connOpts = (IDatatype)parms[1];
        IDatatype hConn = (IDatatype)parms[2];        
        IDatatype compCode = (IDatatype)parms[3];
        IDatatype reason = (IDatatype)parms[4];

        Object []optionElements = getConnectionOptionElements(connOpts);
        
        // Not enough option data: report an error
        if (optionElements == null || optionElements.length < 2)
        {
            // Error path: completion code 2, reason 2139 and handle -1, and the connection manager
            // is never called.
            compCode.fromInt(2);
            reason.fromInt(2139);
            hConn.fromInt(-1);    
            return("0");
        }
        
        // The structure identifier must be CNO
        IDatatype optionStructId = (IDatatype)optionElements[0];
        String structId = optionStructId.toText();
        if (!"CNO ".equalsIgnoreCase(structId))
        {
            // Same error triple for a wrong identifier. The comparison ignores case but includes
            // the trailing space, so the text must be exactly four characters; a trimmed "CNO"
            // does not match.
            compCode.fromInt(2);
            reason.fromInt(2139);
            hConn.fromInt(-1);    
            return("0");            
        }
        
        // A fresh options object is made for each call, so no option or channel definition carries
        // over from earlier calls.
        MQIConnectOptions connectOptions = new MQIConnectOptions();
        applyConnectionOptions(optionElements, connectOptions);
        
        MQIConnectionManager mqiConnectionManager = MQIConnectionManagerAbstract.getInstance();
        MQIConnection mqiConnection = null;
        if (rawConnection)
        {
            // Only the raw object is passed on this path; connectOptions, including any channel
            // definition, goes unused.
            mqiConnection = mqiConnectionManager.mqConnect(parms[0]);
        }
        else
        {
            mqiConnection = mqiConnectionManager.mqConnect(qname, connectOptions);
        }
            
        // The JMS connection instance is recorded under qname, which is null for a raw connection.
        // Any exception while recording it is ignored, and the call still reports the connect
        // codes.
        if (mqiConnection instanceof JMSConnection)
        {
            try
            {
                programenvironment.setJMSConnection(qname, ((JMSConnection) mqiConnection).getConnectionInstance());
            }
            catch (Exception e) {}
        }

        // The handle stays -1 when mqConnect returns null.
        int connHandle = -1;
        if (mqiConnection != null)
        {
            connHandle = mqiConnection.getConnectionHandle();
        }
         
        // The codes are taken from the manager, not the connection, so they are read even when
        // mqConnect returned null.
        MQIResponse mqiResponse = mqiConnectionManager.getResponse();
        int cc = mqiResponse.getCode();
        int rc = mqiResponse.getReason();
        
        // Runs even when the connect failed; it writes only if applyConnectionOptions built a
        // channel definition.
        storeConnectionOptionOutputs(optionElements, connectOptions);

        hConn.fromInt(connHandle);
        compCode.fromInt(cc);
        reason.fromInt(rc);

		return("0");
	}
}
