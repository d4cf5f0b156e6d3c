package com.welbenex.ecs.libcall;

import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.mqi.api.MQIObjectDescriptor;
import com.welbenex.ecs.mqi.api.MQIOpenParameters;
import com.welbenex.ecs.mqi.api.MQIResponse;

/**
 * This class manages data area mapping between COBOL and MQI Object
 * 
 */
public abstract class MQRoutineAbstract {


	/**
	 * Flattens a COBOL group into one array of its elementary items. A single IDatatype element is
	 * unwrapped; two or three elements are flattened each and joined, e.g. parts of 10 and 6 items
	 * give 16. Null elements give null; four or more elements, or a part that flattens to null,
	 * return the elements unchanged.
	 */
	protected Object[] convertObjectDescriptorToArray(IDatatype oj) {
		Object[] rv=oj.getElements();
		if(rv==null)
			return rv;
		if(rv.length==1){
			Object x=rv[0];
			if(x instanceof IDatatype)
				return convertObjectDescriptorToArray((IDatatype)x);
		}else if(rv.length==2){
			Object[] x0=convertObjectDescriptorToArray((IDatatype)rv[0]);
			Object[] x1=convertObjectDescriptorToArray((IDatatype)rv[1]);
			if(x0!=null && x1!=null){
				int len0=x0.length;
				int len1=x1.length;
				rv=new Object[len0+len1];
				System.arraycopy(x0, 0, rv, 0, len0);
				System.arraycopy(x1, 0, rv, len0, len1);
			}
		}else if(rv.length==3){
			Object[] x0=convertObjectDescriptorToArray((IDatatype)rv[0]);
			Object[] x1=convertObjectDescriptorToArray((IDatatype)rv[1]);
			Object[] x2=convertObjectDescriptorToArray((IDatatype)rv[2]);
			if(x0!=null && x1!=null && x2!=null){
				int len0=x0.length;
				int len1=x1.length;
				int len2=x2.length;
				rv=new Object[len0+len1+len2];
				System.arraycopy(x0, 0, rv, 0, len0);
				System.arraycopy(x1, 0, rv, len0, len1);
				System.arraycopy(x2, 0, rv, len0+len1, len2);
			}
		}
		return rv;
	}
	
	/**
	 * Slot 0 is the structure identifier and slot 1 the version, so oj needs at least two items;
	 * loop field i sits in slot i+2. Fields are read in ascending order, so the record count (5)
	 * and both offsets (9, 10) are set before field 16 uses them.
	 */
	protected void convertToObjectDescriptor(Object[] oj, MQIObjectDescriptor out) {
		int length=oj.length;
		out.setStructureIdentifier(((IDatatype)oj[0]).toText());
		out.setStructureVersion(((IDatatype)oj[1]).toInt());
		int objectRecordOffset=0;
		int responseRecordOffset=0;
		if(length>2){
			length=length-2;
			for(int i=0; i<length; i++){
				IDatatype x=(IDatatype)oj[i+2];
	            switch(i){
	            case 0://objectType
	                out.setObjectType(x.toInt());
	                break;
	            case 1://objectName
	                out.setObjectName(x.toText());
	                break;
	            case 2://objectQMgrName
	                out.setQueueManagerName(x.toText());
	                break;
	            case 3://dynamicQName
	                out.setDynamicQueueName(x.toText());
	                break;
	            case 4://alternateUserId
	                out.setAlternateUserId(x.toText());
	                break;
	            case 5://numberOfObjectRecords
	                out.setNumberOfObjectRecords(x.toInt());
	                break;
	            // Counts and resolved names are results; they are skipped here and written back by
	            // convertFromObjectDescriptor.
	            case 6://numberLocalOpQ
	                break;
	            case 7://numberRemoteOpQ
	                break;
	            case 8://numberNotOpenQ
	                break;
	            case 9://objectRecOffset
	            	objectRecordOffset=x.toInt();//offset from beginning of this structure
	                break;
	            case 10://responseRecOffset
	            	responseRecordOffset=x.toInt();//offset from beginning of this structure
	                break;
	            case 11://resObjRecOffset
	                break;
	            case 12://resObjRecPtr
	                break;
	            case 13://alternateSecurityId
	                out.setAlternateSecurityIdentifier(x.toText());
	                break;
	            case 14://resolvedQName
	                break;
	            case 15://resolvedQMgrName
	            	break;
	            case 16://objectRecPtr
	            	//first MQIOpenParameters entry
	            	//referenced from process heap
	            	int ns=out.getNumberOfObjectRecords();
	            	// Record pairs (queue name, queue manager name) are read from oj[i] onward,
	            	// with response pairs (code, reason) 2*ns slots further. With ns=2: names in
	            	// oj[16..19], responses in oj[20..23].
	            	if(ns>0 && length>=i+2*ns){
	            		// Records are mapped only when the object record offset is between 328 and 336
	            		// inclusive.
	            		if(objectRecordOffset>=328 && objectRecordOffset<=336 ){
	            			// response records are present only when they directly follow the open parameters
	            			boolean hasResponses = responseRecordOffset==objectRecordOffset+96*ns;
	            			
							// For ns=2 and an object record offset of 328, hasResponses needs a
							// response record offset of 520. Without responses every entry of responses stays
							// null, but the array is still passed on.
							MQIOpenParameters[] openParameters=new MQIOpenParameters[ns];
	    					MQIResponse[] responses=new MQIResponse[ns];
	            			int p=i;
	            			for(int k=0; k<ns; k++,p++){
	        					MQIOpenParameters arg=new MQIOpenParameters();
	        					int q=p+2*ns;
	        					x=(IDatatype)oj[p];
	        					arg.setQueueName(x.toText());
	        					p++;
	        					x=(IDatatype)oj[p];
	        					arg.setQueueManagerName(x.toText());
	        					openParameters[k]=arg;
	        					
	        					MQIResponse response=new MQIResponse();
	        					if(hasResponses && q<length){
	                				x=(IDatatype)oj[q];
	        						response.setCode(x.toInt());
	        						q++;
	                				x=(IDatatype)oj[q];
	        						response.setReason(x.toInt());
	        						q++;
	        						responses[k]=response;
	        					}
	        				}
	            			out.setOpenParameters(openParameters);
	            			out.setResponses(responses);
	            		}
	            	}
	                // Field 16 ends the conversion; later slots are ignored.
	                return;
	            }
	        }
	    }
	}
	
	/**
	 * Writes result fields back using the slot layout convertToObjectDescriptor reads.
	 */
	protected void convertFromObjectDescriptor(Object[] oj, MQIObjectDescriptor in) {
		int length=oj.length;
		if(length>2){
			length=length-2;
			for(int i=1; i<length; i++){
				IDatatype x=(IDatatype)oj[i+2];
	            switch(i){
	            case 0://objectType
	                break;
	            case 1://objectName
	                x.fromText(in.getObjectName());
	                break;
	            case 2://objectQMgrName
	                x.fromText(in.getQueueManagerName());
	                break;
	            case 3://dynamicQName
	            	break;
	            case 4://alternateUserId
	                break;
	            case 5://numberOfObjectRecords
	            	break;
	            case 6:
	                //numberLocalOpQ
	                x.fromInt(in.getNumberOfLocalQueuesOpenedSuccessfully());
	                break;
	            case 7:
	            	//numberRemoteOpQ
	            	x.fromInt(in.getNumberOfRemoteQueuesOpenedSuccessfully());
	            	break;
	            case 8:
	            	//numberNotOpenQ
	            	x.fromInt(in.getNumberOfQueuesFailedToOpen());
	                break;
	            case 9://objectRecOffset
	                break;
	            case 10://responseRecOffset
	            	break;
	            case 11://resObjRecOffset
	                break;
	            case 12://resObjRecPtr
	                break;
	            case 13://alternateSecurityId
	                break;
	            case 14://resolvedQName
	            	x.fromText(in.getResolvedQueueName());
	                break;
	            case 15://resolvedQMgrName
	            	x.fromText(in.getResolvedQueueManagerName());
	                break;
	            case 16://objectRecPtr
	            	//MQIOpenParameters
	            	int ns=in.getNumberOfObjectRecords();
	            	if(ns>0 && length >=i+2*ns){
						MQIOpenParameters[] openParameters=in.getOpenParameters();
						// Records are written only when openParameters holds exactly ns entries.
						if(openParameters!=null && openParameters.length==ns){
	    					MQIResponse[] responses=in.getResponses();
	            			int p=i;
	            			for(int k=0; k<ns; k++,p++){
	            				int q=p+2*ns;
	            				MQIOpenParameters arg=openParameters[k];
	        					x=(IDatatype)oj[p];
	        					x.fromText(arg.getQueueName());
	        					p++;
	        					x=(IDatatype)oj[p];
	        					x.fromText(arg.getQueueManagerName());
	        					// Unlike the read side, response pairs are written whenever their
	        					// slots exist, with no offset check.
	        					if(q<length){
	        						MQIResponse response=responses[k];
		        					x=(IDatatype)oj[q];
		        					x.fromInt(response.getCode());
		        					q++;
		        					x=(IDatatype)oj[q];
		        					x.fromInt(response.getReason());
		        					q++;
	        					}
	        				}
	            		}
	            	}
	            	return;
	            }
	        }
	    }
	}
	
	
}
