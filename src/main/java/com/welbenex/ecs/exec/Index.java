package com.welbenex.ecs.exec;

/**
 * An INDEX data item of a table whose elements are elementLength bytes long. It holds an
 * occurrence number, 1 the first (SET index TO n); as the POINTER of a STRING it is the position
 * of the next byte to fill.
 */
public class Index {

	private int occurrence = 1;

	public Index(int elementLength) {
	}

	/** SET index TO occurrence. */
	public Index setTo(int occurrence) {
		this.occurrence = occurrence;
		return this;
	}

	public int toInt() {
		return occurrence;
	}
}
