package com.welbenex.ecs.exec;

/**
 * An abnormal end of the program: a message, a longer explanation, the abend code, the exception
 * behind it and whether a dump is asked for. Once it has been shown to the user it is marked
 * presented, so it is not shown again on its way up.
 */
public class AbendException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String longMessage;
	private final Throwable abendException;
	private final String abendCode;
	private final boolean dump;
	private boolean presented = false;
	/** The behaviour (a CobolException code) to take without asking; -1 to ask. */
	private int defaultBehavior = -1;

	public AbendException(String message, String longMessage, Throwable abendException, String abendCode,
			boolean dump) {
		super(message, abendException);
		this.longMessage = longMessage;
		this.abendException = abendException;
		this.abendCode = abendCode;
		this.dump = dump;
	}

	public String getLongMessage() {
		return longMessage;
	}

	public Throwable getAbendException() {
		return abendException;
	}

	public boolean hasDump() {
		return dump;
	}

	public String getDumpMessage() {
		return "ABEND " + abendCode + ": " + getMessage();
	}

	public boolean hasBeenPresented() {
		return presented;
	}

	public void setPresented(boolean presented) {
		this.presented = presented;
	}

	public int getDefaultBehavior() {
		return defaultBehavior;
	}
}
