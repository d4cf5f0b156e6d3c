/*
 * Holds thirty process-wide boolean switches, numbered 1 to 30, seeded at class load from global
 * parameters s1 to s30 and read or written by number through getSwitch and setSwitch. Any Switch
 * may instead be linked to another through dependingOn. A linked switch stores no value of its
 * own: its status is a polarity flag, true to mirror the linked switch and false to invert it, and
 * every read and write is forwarded along the chain to the switch at its end.
 */
package com.welbenex.ecs.exec;

public class Switch {

	/**
	 * All start false; the static block below may override each from its parameter, and it must
	 * stay after these declarations because static initializers run in text order.
	 */
	public static final Switch SYSTEM_SWITCH_1 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_2 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_3 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_4 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_5 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_6 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_7 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_8 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_9 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_10 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_11 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_12 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_13 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_14 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_15 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_16 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_17 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_18 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_19 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_20 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_21 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_22 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_23 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_24 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_25 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_26 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_27 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_28 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_29 = new Switch(false); 
	public static final Switch SYSTEM_SWITCH_30 = new Switch(false); 

	public static boolean getSwitch(int n) {
		switch (n) {
			// Number 0 is an alias for switch 10, so getSwitch(0) and getSwitch(10) read the same
			// switch.
			case 0: case 10: return SYSTEM_SWITCH_10.isTrue();
			case 1: return SYSTEM_SWITCH_1.isTrue();
			case 2: return SYSTEM_SWITCH_2.isTrue();
			case 3: return SYSTEM_SWITCH_3.isTrue();
			case 4: return SYSTEM_SWITCH_4.isTrue();
			case 5: return SYSTEM_SWITCH_5.isTrue();
			case 6: return SYSTEM_SWITCH_6.isTrue();
			case 7: return SYSTEM_SWITCH_7.isTrue();
			case 8: return SYSTEM_SWITCH_8.isTrue();
			case 9: return SYSTEM_SWITCH_9.isTrue();
			case 11: return SYSTEM_SWITCH_11.isTrue();
			case 12: return SYSTEM_SWITCH_12.isTrue();
			case 13: return SYSTEM_SWITCH_13.isTrue();
			case 14: return SYSTEM_SWITCH_14.isTrue();
			case 15: return SYSTEM_SWITCH_15.isTrue();
			case 16: return SYSTEM_SWITCH_16.isTrue();
			case 17: return SYSTEM_SWITCH_17.isTrue();
			case 18: return SYSTEM_SWITCH_18.isTrue();
			case 19: return SYSTEM_SWITCH_19.isTrue();
			case 20: return SYSTEM_SWITCH_20.isTrue();
			case 21: return SYSTEM_SWITCH_21.isTrue();
			case 22: return SYSTEM_SWITCH_22.isTrue();
			case 23: return SYSTEM_SWITCH_23.isTrue();
			case 24: return SYSTEM_SWITCH_24.isTrue();
			case 25: return SYSTEM_SWITCH_25.isTrue();
			case 26: return SYSTEM_SWITCH_26.isTrue();
			case 27: return SYSTEM_SWITCH_27.isTrue();
			case 28: return SYSTEM_SWITCH_28.isTrue();
			case 29: return SYSTEM_SWITCH_29.isTrue();
			case 30: return SYSTEM_SWITCH_30.isTrue();
		}
		
		// Any number outside 0 to 30 reads as false.
		return false;
	}
	
	/**
	 * Returns the new status of the addressed switch; a number outside 0 to 30 changes nothing and
	 * returns false, just as setting a switch to false would.
	 */
	public static boolean setSwitch(int n, boolean status) {
		switch (n) {
			case 0: case 10: return SYSTEM_SWITCH_10.setStatus(status);
			case 1: return SYSTEM_SWITCH_1.setStatus(status);
			case 2: return SYSTEM_SWITCH_2.setStatus(status);
			case 3: return SYSTEM_SWITCH_3.setStatus(status);
			case 4: return SYSTEM_SWITCH_4.setStatus(status);
			case 5: return SYSTEM_SWITCH_5.setStatus(status);
			case 6: return SYSTEM_SWITCH_6.setStatus(status);
			case 7: return SYSTEM_SWITCH_7.setStatus(status);
			case 8: return SYSTEM_SWITCH_8.setStatus(status);
			case 9: return SYSTEM_SWITCH_9.setStatus(status);
			case 11: return SYSTEM_SWITCH_11.setStatus(status);
			case 12: return SYSTEM_SWITCH_12.setStatus(status);
			case 13: return SYSTEM_SWITCH_13.setStatus(status);
			case 14: return SYSTEM_SWITCH_14.setStatus(status);
			case 15: return SYSTEM_SWITCH_15.setStatus(status);
			case 16: return SYSTEM_SWITCH_16.setStatus(status);
			case 17: return SYSTEM_SWITCH_17.setStatus(status);
			case 18: return SYSTEM_SWITCH_18.setStatus(status);
			case 19: return SYSTEM_SWITCH_19.setStatus(status);
			case 20: return SYSTEM_SWITCH_20.setStatus(status);
			case 21: return SYSTEM_SWITCH_21.setStatus(status);
			case 22: return SYSTEM_SWITCH_22.setStatus(status);
			case 23: return SYSTEM_SWITCH_23.setStatus(status);
			case 24: return SYSTEM_SWITCH_24.setStatus(status);
			case 25: return SYSTEM_SWITCH_25.setStatus(status);
			case 26: return SYSTEM_SWITCH_26.setStatus(status);
			case 27: return SYSTEM_SWITCH_27.setStatus(status);
			case 28: return SYSTEM_SWITCH_28.setStatus(status);
			case 29: return SYSTEM_SWITCH_29.setStatus(status);
			case 30: return SYSTEM_SWITCH_30.setStatus(status);
		}
		
		return false;
	}
	
	/**
	 * Parses a parameter by its first character only: N, n, F, f or 0 turn the switch off and any
	 * other character turns it on, so "No" and "0" give false while "Yes", "1" and even a leading
	 * space give true.
	 */
	private static final void init(String value,Switch target) {
		// A missing or empty parameter keeps the switch's constructed value.
		if ((value==null) || (value.length()<=0)) {
			return;
		}
		
		try {
			switch (value.charAt(0)) {
			case 'N' :	
			case 'n' :	
			case 'F' :	
			case 'f' :	
			case '0' :	
				target.setStatus(false);
				break;
			default  :	
				target.setStatus(true);
				break;
			}
		} catch (Exception e) {
			;
		}
	}
	
    private static String getParameter(String param) {
    	return RuntimeEnvironment.getGlobalParameter(param);
    }
    
    static {
        init(getParameter("s1"),SYSTEM_SWITCH_1);
        init(getParameter("s2"),SYSTEM_SWITCH_2);
        init(getParameter("s3"),SYSTEM_SWITCH_3);
        init(getParameter("s4"),SYSTEM_SWITCH_4);
        init(getParameter("s5"),SYSTEM_SWITCH_5);
        init(getParameter("s6"),SYSTEM_SWITCH_6);
        init(getParameter("s7"),SYSTEM_SWITCH_7);
        init(getParameter("s8"),SYSTEM_SWITCH_8);
        init(getParameter("s9"),SYSTEM_SWITCH_9);
        init(getParameter("s10"),SYSTEM_SWITCH_10);
        init(getParameter("s11"),SYSTEM_SWITCH_11);
        init(getParameter("s12"),SYSTEM_SWITCH_12);
        init(getParameter("s13"),SYSTEM_SWITCH_13);
        init(getParameter("s14"),SYSTEM_SWITCH_14);
        init(getParameter("s15"),SYSTEM_SWITCH_15);
        init(getParameter("s16"),SYSTEM_SWITCH_16);
        init(getParameter("s17"),SYSTEM_SWITCH_17);
        init(getParameter("s18"),SYSTEM_SWITCH_18);
        init(getParameter("s19"),SYSTEM_SWITCH_19);
        init(getParameter("s20"),SYSTEM_SWITCH_20);
        init(getParameter("s21"),SYSTEM_SWITCH_21);
        init(getParameter("s22"),SYSTEM_SWITCH_22);
        init(getParameter("s23"),SYSTEM_SWITCH_23);
        init(getParameter("s24"),SYSTEM_SWITCH_24);
        init(getParameter("s25"),SYSTEM_SWITCH_25);
        init(getParameter("s26"),SYSTEM_SWITCH_26);
        init(getParameter("s27"),SYSTEM_SWITCH_27);
        init(getParameter("s28"),SYSTEM_SWITCH_28);
        init(getParameter("s29"),SYSTEM_SWITCH_29);
        init(getParameter("s30"),SYSTEM_SWITCH_30);
    }

    /**
     * Link target; null means this switch holds its own value.
     */
    private Switch dependingOn = null;
	/**
	 * The value itself when unlinked; when linked, true mirrors dependingOn and false inverts it,
	 * and no setter changes it.
	 */
	private boolean status;

	/**
	 * Creates a linked switch that mirrors dependingOn without inverting it.
	 */
	public Switch(Switch dependingOn) {
    	this.dependingOn = dependingOn;
    	this.status      = true;
    }

	public Switch(Switch dependingOn, boolean status) {
		this.dependingOn = dependingOn;
		this.status      = status;
	}
	
	public Switch(boolean status) {
		this.status      = status;
	}
	
	/**
	 * Unlinked and false, from the field default.
	 */
	public Switch() {
	}
	
	public final boolean setStatus(boolean status) {		
		if (dependingOn==null) {
			this.status = status;
			return status;
		} else {
			// Sets the end of the chain so that this switch reads as requested: with an inverting
			// link, setStatus(true) passes false on. The result is the status stored at the
			// chain's end, not this switch's reading, so with one inverting link it returns the
			// opposite of the argument.
			return dependingOn.setStatus(status==this.status);
		}
	}

	/**
	 * Each inverting link along the way flips the answer; for example, if A inverts B and B
	 * inverts C, A.isFalse() equals C.isFalse().
	 */
	public final boolean isFalse() {
		if (this.dependingOn==null) {
			return !this.status;
		} else {
			if (this.status) {
				return dependingOn.isFalse();
			} else {
				return !dependingOn.isFalse();
			}
		}
	}
	
	/**
	 * Walks the chain the same way as isFalse with the opposite sense; with A mirroring B and B
	 * inverting C, A.isTrue() is !C.isTrue().
	 */
	public final boolean isTrue() {
		if (this.dependingOn==null) {
			return this.status;
		} else {
			if (this.status) {
				return dependingOn.isTrue();
			} else {
				return !dependingOn.isTrue();
			}
		}
	}
	
	public final boolean setTrue() {
		if (this.dependingOn==null) {
			this.status=true;
			return this.status;
		} else {
			// An inverting link turns setTrue into setFalse on the next switch, and the return
			// value is the chain end's new status, so it can be false here.
			if (this.status) {
				return dependingOn.setTrue();
			} else {
				return dependingOn.setFalse();
			}
		}
	}

	/**
	 * Mirrors setTrue: an inverting link sends setTrue onward, so setFalse may return true.
	 */
	public final boolean setFalse() {
		if (this.dependingOn==null) {
			this.status=false;
			return this.status;
		} else {
			if (this.status) {
				return dependingOn.setFalse();
			} else {
				return dependingOn.setTrue();
			}
		}
	}
}
