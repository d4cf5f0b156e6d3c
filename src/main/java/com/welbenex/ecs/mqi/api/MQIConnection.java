/*
 * Declares the contract for a messaging connection: opening objects through several mqOpen
 * overloads, transaction control via mqBegin, mqCommit and mqBack, disconnecting, looking up
 * opened queues by handle, and creating JMS sessions.
 */
package com.welbenex.ecs.mqi.api;

import jakarta.jms.JMSException;
import jakarta.jms.Session;

public interface MQIConnection {
    int getConnectionHandle();

    MQIBaseEntity mqOpen(MQIObjectDescriptor objectDescriptorOut, int optionsIn);

    boolean mqOpen(MQIObjectDescriptor objectDescriptorIn, MQIMessageDescriptor msgDescOut, MQIPutMessageOptions putOptionsOut, byte[] bufferOut);

    boolean mqOpen(MQIObjectDescriptor objectDescriptorIn, MQIMessageDescriptor msgDescOut, MQIPutMessageOptions putOptionsOut, byte[] bufferOut, int optionsIn);

    /**
     * Adds a messageLength argument to the five-argument form.
     */
    boolean mqOpen(MQIObjectDescriptor objectDescriptorIn, MQIMessageDescriptor msgDescOut, MQIPutMessageOptions putOptionsOut, byte[] bufferOut, int optionsIn,
            int messageLength);

    boolean mqBegin(int optionsIn);

    boolean mqCommit();

    boolean mqBack();

    boolean mqDisconnect();

    /**
     * Looks up an opened queue by an int handle.
     */
    MQIBaseEntity getOpenedQueue(int handle);

    MQIResponse getResponse();

    Session createSession(boolean transacted) throws JMSException;
}
