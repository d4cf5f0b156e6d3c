package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.ProcedurePointer;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;

import ibm.cics.jgate.client.Callbackable;
import ibm.cics.jgate.client.ECIRequest;
import ibm.cics.jgate.client.GatewayRequest;
import ibm.cics.jgate.client.JavaGateway;

import java.io.IOException;

/**
 * Bridges a caller's ECI parameter block to a JavaGateway ECIRequest. The gateway URL is read from
 * the global parameter CICS_CLIENT.
 */
public class CICSEXTERNALCALL  implements ICallTarget2 {

	/**
	 * J_ codes are the values passed to ECIRequest. The C_ codes below are what the caller
	 * supplies, and call() translates C_ to J_.
	 */
	public static final int J_ECI_SYNC                       = 0x00000001;  /* Synchronous Call */
	public static final int J_ECI_ASYNC                      = 0x00000002;  /* Asynchronous Call */
	public static final int J_ECI_GET_REPLY                  = 0x00000003;  /* Get Reply (no wait) */
	public static final int J_ECI_GET_REPLY_WAIT             = 0x00000004;  /* Get Reply (wait if not immediately available) */
	public static final int J_ECI_GET_SPECIFIC_REPLY         = 0x00000005;  /* Get Specific Reply (no wait) */
	public static final int J_ECI_GET_SPECIFIC_REPLY_WAIT    = 0x00000006;  /* Get Specific Reply (wait if not immediately available) */
	public static final int J_ECI_STATE_SYNC                 = 0x00000007;  /* Wait For Change Of State */
	public static final int J_ECI_STATE_ASYNC                = 0x00000008;  /* Wait For Change Of State */
	public static final int C_ECI_SYNC                       = 0x00000204;  /* Synchronous Call */
	public static final int C_ECI_ASYNC                      = 0x00000205;  /* Asynchronous Call */
	public static final int C_ECI_GET_REPLY                  = 0x00000208;  /* Get Reply (no wait) */
	public static final int C_ECI_GET_REPLY_WAIT             = 0x00000209;  /* Get Reply (wait if not immediately available) */
	public static final int C_ECI_GET_SPECIFIC_REPLY         = 0x00000210;  /* Get Specific Reply (no wait) */
	public static final int C_ECI_GET_SPECIFIC_REPLY_WAIT    = 0x00000211;  /* Get Specific Reply (wait if not immediately available) */
	public static final int C_ECI_STATE_SYNC                 = 0x0000020A;  /* Wait For Change Of State */
	public static final int C_ECI_STATE_ASYNC                = 0x0000020B;  /* Wait For Change Of State */

	/* ECI extend modes */
	public static final int C_ECI_NO_EXTEND                  = 0x00000000;  /* commitOptionC.  No Extend for duration of call */
	public static final int C_ECI_EXTENDED                   = 0x00000001;  /* commitOptionC. Extend LUW for duration of call */
	public static final int C_ECI_CANCEL                     = 0x00000002;  /* commitOptionC. Cancel LUW outstanding for this eci_extend */
	public static final int C_ECI_COMMIT                     = 0x00000002;  /* commitOptionC. Commit LUW outstanding for this eci_extend */
	public static final int C_ECI_BACKOUT                    = 0x00000003;  /* commitOptionC. Backout LUW outstanding for this eci_extend */
	public static final int C_ECI_STATE_IMMEDIATE            = 0x00000004;  /* commitOptionC.  Return Current State Immediately */
	public static final int C_ECI_STATE_CHANGED              = 0x00000005;  /* commitOptionC.  Return Only When State Changed */
	public static final int C_ECI_STATE_CANCEL               = 0x00000006;  /* commitOptionC.  Cancel outstanding async_state call */

	/**
	 * From BACKOUT onward the J_ values are one higher than the C_ values. For example,
	 * C_ECI_BACKOUT 3 becomes J_ECI_BACKOUT 4.
	 */
	public static final int J_ECI_NO_EXTEND                  = 0x00000000;  /* commitOptionJ.  No Extend for duration of call */
	public static final int J_ECI_EXTENDED                   = 0x00000001;	/* commitOptionJ. Extend LUW for duration of call */
	public static final int J_ECI_COMMIT                     = 0x00000002;	/* commitOptionJ. Commit LUW outstanding for this eci_extend */
	public static final int J_ECI_BACKOUT                    = 0x00000004;	/* commitOptionJ. Backout LUW outstanding for this eci_extend */
	public static final int J_ECI_STATE_IMMEDIATE            = 0x00000005;	/* commitOptionJ.  Return Current State Immediately */
	public static final int J_ECI_STATE_CHANGED              = 0x00000006;	/* commitOptionJ.  Return Only When State Changed */
	public static final int J_ECI_STATE_CANCEL               = 0x00000007;	/* commitOptionJ.  Cancel outstanding async_state call */

	/* ECI return codes set in the rc field when the gateway cannot be reached or fails */
	public static final int ECI_ERR_NO_CICS                  = -3;          /* Gateway or CICS server not available */
	public static final int ECI_ERR_SYSTEM_ERROR             = -9;          /* I/O error while the request flows */

	private String gatewayUrl() {
		return RuntimeEnvironment.getGlobalParameter("CICS_CLIENT");
	}

	@Override
	public Object call(IProgramEnvironment program, boolean[] boolParms, Object[] parms) throws Throwable {
		// no parameters given
		if(parms==null){
			// This -1 is the only non-zero return. Every other path returns 0, and gateway results
			// come back through the rc field instead.
			return -1;
		}
		int j=0;
		int allCount=0;
		int pointerCount = 0;

		// parms[0] is a group. The scan starts at its deepest first child and then walks that
		// child's siblings.
		Variable block = (Variable) parms[0];
		Variable field = block.getChild();
		
		while(field.getChild()!=null) field = field.getChild();
		
		Variable[] all_variable = new Variable[25];

		Variable[] pointer_variable = new Variable[2];
		
		int priorAddress = -1;
		
		j=0;
		pointerCount=0;

		// collect data fields (distinct address, non-zero length) and pointer fields (zero length)
		while (j<24 && field!=null) {
			if (field.getAddress()!=priorAddress & field.length()>0) {
				if(allCount<all_variable.length){
					all_variable[allCount++] = field;
				}
				priorAddress = field.getAddress();
			}
			else if(field.length()==0){
				if(pointerCount<pointer_variable.length){ 
						
					pointer_variable[pointerCount++] = field;
				}
			}
			j++;
			field=field.getSibling();
		}
		
		// Slots are positional, and slots 5 and 8 are written back as abend code and rc. At least
		// 17 data fields must be found, because an unfilled slot is null.
		int iCallType = all_variable[0].toInt();			// Call_Type
		String strProgram = all_variable[1].toString();		// Program
		String strUserid = all_variable[2].toString();		// Userid
		String strPassword = all_variable[3].toString();		// Password
		String strTransid = all_variable[4].toString();		// Transid
		int iCommareaLength = all_variable[6].toInt();		// Commarea_Length
		int iExtendMode = all_variable[9].toInt();		// Extend_Mode
		int iMessageQualifier = all_variable[12].toInt();		// Message_Qualifier
		int iLuwToken = all_variable[13].toInt();			// Luw_Token
		String strSystemName = all_variable[16].toString();		// System_Name 
		
		JavaGateway jgaConnection = null;
		ECIRequest ecirequest = null;
		
		// convert ECI Codes

		switch(iCallType){
			case C_ECI_SYNC                       :
				iCallType = J_ECI_SYNC;
				break;
			case C_ECI_ASYNC                     :
				iCallType = J_ECI_ASYNC;
				break;
			case C_ECI_GET_REPLY                 :
				iCallType = J_ECI_GET_REPLY;
				break;
			case C_ECI_GET_REPLY_WAIT            :
				iCallType = J_ECI_GET_REPLY_WAIT;
				break;
			case C_ECI_STATE_SYNC                :
				iCallType = J_ECI_STATE_SYNC;
				break;
			case C_ECI_STATE_ASYNC               :
				iCallType = J_ECI_STATE_ASYNC;
				break;
			case C_ECI_GET_SPECIFIC_REPLY        :
				iCallType = J_ECI_GET_SPECIFIC_REPLY;
				break;
			case C_ECI_GET_SPECIFIC_REPLY_WAIT   :
				iCallType = J_ECI_GET_SPECIFIC_REPLY_WAIT;
				break;
		}

		// Extend modes without a case pass through unchanged.
		switch(iExtendMode){
			case C_ECI_NO_EXTEND :
				iExtendMode = J_ECI_NO_EXTEND;
				break;
			case C_ECI_EXTENDED :
				iExtendMode = J_ECI_EXTENDED;
				break;
			case C_ECI_COMMIT :
				iExtendMode = J_ECI_COMMIT;
				break;
			case C_ECI_BACKOUT :
				iExtendMode = J_ECI_BACKOUT;
				break;
			case C_ECI_STATE_IMMEDIATE :
				iExtendMode = J_ECI_STATE_IMMEDIATE;
				break;
			case C_ECI_STATE_CHANGED :
				iExtendMode = J_ECI_STATE_CHANGED;
				break;
			case C_ECI_STATE_CANCEL :
				iExtendMode = J_ECI_STATE_CANCEL;
				break;
		}

		// The buffer is never smaller than 100 bytes. A commarea length of 40 gives a 100-byte
		// buffer.
		byte[] abCommarea = new byte[Math.max(iCommareaLength,100)];
		int sourceOffset = pointer_variable[0].getAddress();
		
		// Copies from the pointer's address up to the top of memory, capped at the buffer size.
		// With a 100-byte buffer and 60 bytes left, 60 bytes are copied. With no length or a
		// negative address, a null commarea is sent.
		if(iCommareaLength > 0 && sourceOffset >= 0) {			
			int copySize = pointer_variable[0].getMemory().getTopOfMemory()-sourceOffset;				
			if(abCommarea.length < copySize)
				copySize = abCommarea.length;
			pointer_variable[0].getMemory().copy( sourceOffset ,abCommarea, 0,copySize);
		} else{
			abCommarea = null;
		}
		
		int commareaOffset = sourceOffset;
		// The reply is copied back over the commarea only, capped at the top of memory.
		int replyLength = Math.min(iCommareaLength, pointer_variable[0].getMemory().getTopOfMemory() - sourceOffset);
		

		// A callback is only built when the second pointer holds a valid program.
		ProcedurePointer procPointer = (ProcedurePointer) pointer_variable[1];			
		ExternalCallback callBack =	new ExternalCallback();

		if (procPointer!=null && procPointer.hasValidProgram()){
			callBack.initSubRoutine(procPointer, pointer_variable[0].getMemory(), commareaOffset, 0, abCommarea, replyLength);
		} else{
			callBack = null;
		}
		
		ecirequest = new ECIRequest(iCallType, strSystemName, strUserid, strPassword, strProgram,
				strTransid, abCommarea, iCommareaLength, iExtendMode, iLuwToken, iMessageQualifier, callBack);

		String strJGateName = gatewayUrl();

		try {
			jgaConnection = new JavaGateway();
			jgaConnection.setURL(strJGateName);
			jgaConnection.open();
		} catch (IOException ioException) {
			all_variable[5].fromText(" ");
			all_variable[8].fromInt(ECI_ERR_NO_CICS);
			return 0;
		}

		try {
			jgaConnection.flow(ecirequest);	
			
			all_variable[5].fromText(ecirequest.Abend_Code!=null ? ecirequest.Abend_Code : " ");
			if(iCommareaLength > 0 && sourceOffset >= 0)
				pointer_variable[0].getMemory().copy(abCommarea, 0,pointer_variable[0].getAddress(), replyLength);

			//rc                    
			all_variable[8].fromInt(ecirequest.getRc());
			//Extend_Mode        
			all_variable[9].fromInt(ecirequest.getExtendMode());
			// Message_Qualifier      
			all_variable[12].fromInt(ecirequest.Message_Qualifier);
			//Luw_Token              
			all_variable[13].fromInt(ecirequest.Luw_Token);              

		} catch (IOException ioException) {
			all_variable[5].fromText(" ");
			all_variable[8].fromInt(ECI_ERR_SYSTEM_ERROR);
		}			
		try {
			jgaConnection.close();
		} catch (IOException ioException) {
		}
		return 0;
	}


	/**
	 * Gateway callback. run() performs the COBOL procedure, and setResults() copies the reply
	 * into program memory at the commarea offset.
	 */
	class ExternalCallback implements Callbackable {	
		
		private ProcedurePointer subRoutine;
		private byte[] temp_commarea;
		private Memory real_commarea_bytes;
		private int real_commarea_offset;
		private int real_commarea_length;

		public void setResults(GatewayRequest request) {		
				if (temp_commarea != null)
					real_commarea_bytes.copy( temp_commarea,0,real_commarea_offset,real_commarea_length);		
		}

		public void initSubRoutine(ProcedurePointer callback, Memory pCommareaBytes, int pCommareaOffset, int offset, byte[] abCommarea, int commareaLength )  {		
			subRoutine = callback;
			temp_commarea = abCommarea;
			real_commarea_bytes =  pCommareaBytes;
			real_commarea_offset =  pCommareaOffset;
			real_commarea_length =  commareaLength;			
		}
		
		public void run() {
			if (subRoutine!=null){
				subRoutine.perform();		
			}
		}
	} 
		  
}
