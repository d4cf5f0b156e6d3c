package com.welbenex.ecs.exec;

/*
 * Tracks iteration over a host-variable array: the number of elements to process
 * and the position of the current element.
 */

public class SqlHostArray {

	/**
	 * Number of elements to iterate; zero or less means no bound is known and the loop is not
	 * limited.
	 */
	private int  maxIndex = 0;
	private int iteratorIndex = 0;
	
	private final static int anyInt = 2;

	public SqlHostArray() {
		iteratorIndex = 0;
		maxIndex = 0;
	}

	/**
	 * Each array dimension contributes its length minus one. For example, Object[3] holding
	 * Object[5] gives (3-1)*(5-1) = 8. Only element 0 is followed into deeper dimensions.
	 */
	public SqlHostArray(Object hostArray) {
		if (hostArray == null) maxIndex = 0;
		else {
			if (hostArray instanceof Object[]) {
				maxIndex = 1;
				while (hostArray instanceof Object[]) {
					// A dimension of length 1 makes the product 0, so the result is treated as
					// unbounded.
					maxIndex = maxIndex * (((Object[]) hostArray).length-1);
					hostArray = ((Object[]) hostArray)[0];
				}
			}
			else if (hostArray instanceof NumericSubscript) maxIndex = ((NumericSubscript) hostArray).elements();
			else if (hostArray instanceof VariableSubscript) maxIndex = ((VariableSubscript) hostArray).elements();
			else maxIndex = 1;
		}
		iteratorIndex = 0;
	}

	public boolean iteratorLessThanMax() {
		// Without a positive bound this never stops the loop, so the caller must end it another
		// way.
		if (maxIndex <= 0) return true;
		if (iteratorIndex < maxIndex) return true;
		return false;		
	}

	/**
	 * Advances to the next array element (e.g. when generating :hv(p,q) elements).
	 * @return false once the last element is passed - this returns the given value for the last element
	 */
	public boolean continueArrayProcessing(boolean doTheLimitCheck) {
		// Stops only when a positive bound has been reached; otherwise it advances and passes the
		// caller's flag through.
		if (maxIndex > 0 && iteratorIndex >= maxIndex) return false;
		iteratorIndex++;
		return doTheLimitCheck;
	}
	
	public int getIteratorIndex() { 
		return iteratorIndex;
	}
	
	private String iteratorInitForLoop(int callNestLevel) {
		return "int i";
	}
	
	public String getIterator() { return getIterator("for"); }

	public String getIterator(String iterationType) {
		// The type must not be null. "for" yields the text "for int i;", and any unknown type
		// yields "nothing".
		if (iterationType.equalsIgnoreCase("for")) return "for " + iteratorInitForLoop(anyInt) + ";";
		if (iterationType.equalsIgnoreCase("while")) return "while";
		return "nothing";
	}
}
