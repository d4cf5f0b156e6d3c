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
	protected Object[] convertObjectDescriptorToArray(IDatatype group) {
		Object[] elements=group.getElements();
		if(elements==null)
			return elements;
		if(elements.length==1){
			Object element=elements[0];
			if(element instanceof IDatatype)
				return convertObjectDescriptorToArray((IDatatype)element);
		}else if(elements.length==2){
			Object[] first=convertObjectDescriptorToArray((IDatatype)elements[0]);
			Object[] second=convertObjectDescriptorToArray((IDatatype)elements[1]);
			if(first!=null && second!=null){
				int firstLength=first.length;
				int secondLength=second.length;
				elements=new Object[firstLength+secondLength];
				System.arraycopy(first, 0, elements, 0, firstLength);
				System.arraycopy(second, 0, elements, firstLength, secondLength);
			}
		}else if(elements.length==3){
			Object[] first=convertObjectDescriptorToArray((IDatatype)elements[0]);
			Object[] second=convertObjectDescriptorToArray((IDatatype)elements[1]);
			Object[] third=convertObjectDescriptorToArray((IDatatype)elements[2]);
			if(first!=null && second!=null && third!=null){
				int firstLength=first.length;
				int secondLength=second.length;
				int thirdLength=third.length;
				elements=new Object[firstLength+secondLength+thirdLength];
				System.arraycopy(first, 0, elements, 0, firstLength);
				System.arraycopy(second, 0, elements, firstLength, secondLength);
				System.arraycopy(third, 0, elements, firstLength+secondLength, thirdLength);
			}
		}
		return elements;
	}
	
	/**
	 * Slot 0 is the structure identifier and slot 1 the version, so at least two fields are needed;
	 * loop field i sits in slot i+2. Fields are read in ascending order, so the record count (5)
	 * and both offsets (9, 10) are set before field 16 uses them.
	 */
	protected void convertToObjectDescriptor(Object[] fields, MQIObjectDescriptor out) {
		int length=fields.length;
		out.setStructureIdentifier(((IDatatype)fields[0]).toText());
		out.setStructureVersion(((IDatatype)fields[1]).toInt());
		int objectRecordOffset=0;
		int responseRecordOffset=0;
		if(length>2){
			length=length-2;
			for(int i=0; i<length; i++){
				IDatatype field=(IDatatype)fields[i+2];
	            switch(i){
	            case 0://objectType
	                out.setObjectType(field.toInt());
	                break;
	            case 1://objectName
	                out.setObjectName(field.toText());
	                break;
	            case 2://objectQMgrName
	                out.setQueueManagerName(field.toText());
	                break;
	            case 3://dynamicQName
	                out.setDynamicQueueName(field.toText());
	                break;
	            case 4://alternateUserId
	                out.setAlternateUserId(field.toText());
	                break;
	            case 5://numberOfObjectRecords
	                out.setNumberOfObjectRecords(field.toInt());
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
	            	objectRecordOffset=field.toInt();//offset from beginning of this structure
	                break;
	            case 10://responseRecOffset
	            	responseRecordOffset=field.toInt();//offset from beginning of this structure
	                break;
	            case 11://resObjRecOffset
	                break;
	            case 12://resObjRecPtr
	                break;
	            case 13://alternateSecurityId
	                out.setAlternateSecurityIdentifier(field.toText());
	                break;
	            case 14://resolvedQName
	                break;
	            case 15://resolvedQMgrName
	            	break;
	            case 16://objectRecPtr
	            	//first MQIOpenParameters entry
	            	//referenced from process heap
	            	int ns=out.getNumberOfObjectRecords();
	            	// Record pairs (queue name, queue manager name) are read from fields[i] onward,
	            	// with response pairs (code, reason) 2*ns slots further. With ns=2: names in
	            	// fields[16..19], responses in fields[20..23].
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
	        					field=(IDatatype)fields[p];
	        					arg.setQueueName(field.toText());
	        					p++;
	        					field=(IDatatype)fields[p];
	        					arg.setQueueManagerName(field.toText());
	        					openParameters[k]=arg;
	        					
	        					MQIResponse response=new MQIResponse();
	        					if(hasResponses && q<length){
	                				field=(IDatatype)fields[q];
	        						response.setCode(field.toInt());
	        						q++;
	                				field=(IDatatype)fields[q];
	        						response.setReason(field.toInt());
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
	protected void convertFromObjectDescriptor(Object[] fields, MQIObjectDescriptor in) {
		int length=fields.length;
		if(length>2){
			length=length-2;
			for(int i=1; i<length; i++){
				IDatatype field=(IDatatype)fields[i+2];
	            switch(i){
	            case 0://objectType
	                break;
	            case 1://objectName
	                field.fromText(in.getObjectName());
	                break;
	            case 2://objectQMgrName
	                field.fromText(in.getQueueManagerName());
	                break;
	            case 3://dynamicQName
	            	break;
	            case 4://alternateUserId
	                break;
	            case 5://numberOfObjectRecords
	            	break;
	            case 6:
	                //numberLocalOpQ
	                field.fromInt(in.getNumberOfLocalQueuesOpenedSuccessfully());
	                break;
	            case 7:
	            	//numberRemoteOpQ
	            	field.fromInt(in.getNumberOfRemoteQueuesOpenedSuccessfully());
	            	break;
	            case 8:
	            	//numberNotOpenQ
	            	field.fromInt(in.getNumberOfQueuesFailedToOpen());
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
	            	field.fromText(in.getResolvedQueueName());
	                break;
	            case 15://resolvedQMgrName
	            	field.fromText(in.getResolvedQueueManagerName());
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
	        					field=(IDatatype)fields[p];
	        					field.fromText(arg.getQueueName());
	        					p++;
	        					field=(IDatatype)fields[p];
	        					field.fromText(arg.getQueueManagerName());
	        					// Unlike the read side, response pairs are written whenever their
	        					// slots exist, with no offset check.
	        					if(q<length){
	        						MQIResponse response=responses[k];
		        					field=(IDatatype)fields[q];
		        					field.fromInt(response.getCode());
		        					q++;
		        					field=(IDatatype)fields[q];
		        					field.fromInt(response.getReason());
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
