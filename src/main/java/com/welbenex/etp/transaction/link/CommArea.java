package com.welbenex.etp.transaction.link;

import java.io.Serializable;

/** A COMMAREA passed on a LINK: its bytes, in the platform's default charset as text. */
public class CommArea implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] data;

	public CommArea(byte[] data) {
		this.data = data;
	}

	public byte[] getBytes() {
		return data;
	}

	public int getLength() {
		return data.length;
	}

	@Override
	public String toString() {
		return new String(data);
	}
}
