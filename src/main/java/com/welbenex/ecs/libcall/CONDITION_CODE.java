/*
 * Keeps one condition code per thread in a one-element int array, created on first use, so each
 * thread sees only its own value; setCCE, setCCG and setCCL store 0, 1 and -1.
 */
package com.welbenex.ecs.libcall;

public class CONDITION_CODE {

	private static ThreadLocal<Object> conditionCodeIndirect =  
	new ThreadLocal<Object>() {
		protected Object initialValue() {
			return new int[1];
		}	
	};
	
	public static int[] getConditionCode(){		
		return (int[]) conditionCodeIndirect.get();
	}
	  
	public static void setConditionCodeValue(int value){
		getConditionCode()[0] = value;
	}

	public static int getConditionCodeValue(){
		return getConditionCode()[0];
	}

	public static void setCCE(){
		setConditionCodeValue(0);
	}

	public static void setCCG(){
		setConditionCodeValue(1);
	}

	public static void setCCL(){
		setConditionCodeValue(-1);
	}
}
