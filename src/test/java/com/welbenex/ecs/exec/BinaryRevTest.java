/*
 * Checks BinaryRev storage byte by byte, for a two-byte item with a P-scaled picture and for
 * unsigned and negative values, all stored low byte first.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

/** BINARY-REV items: little-endian storage, P-scaled pictures and unsigned 8-byte values. */
class BinaryRevTest {

	@Test
	void aPScaledItemStoresItsDigitsAndReadsTheValueBack() {
		VarInit pic = new VarInit(2);
		pic.setPlace((byte) 4);
		pic.setScale((byte) 2);
		BinaryRev item = new BinaryRev(pic);
		item.declare(new Memory(2), 0, 2, "WS-P", 2, 4, null, null, null, 0);
		// 0.0012 goes in as the integer 12, so the two bytes are 12 then 0, and getValue scales it
		// back to 0.0012.
		item.move("0.0012");
		assertArrayEquals(new byte[] { 12, 0 }, item.getBytes());
		assertEquals(new BigDecimal("0.0012"), item.getValue().toBigDecimal());
	}

	@Test
	void unsignedAndSignedItemsReadTheirBytesLowFirst() {
		BinaryRev unsigned = new BinaryRev();
		unsigned.declare(new Memory(new byte[] { 1, 0, 0, 0, 0, 0, 0, (byte) 0x80 }), 0, 8, "WS-U", null, null, null,
				null, null, 0);
		// Bytes 01 00 00 00 00 00 00 80, read low first, are 2^63 + 1 = 9223372036854775809, which
		// is past Long.MAX_VALUE, so the unsigned value must come back whole.
		assertEquals("9223372036854775809", unsigned.getValue().toString());
		BinaryRev signed = new BinaryRev(-2, true, 2, 4);
		assertEquals(-2, signed.toLong());
		// -2 in two bytes is 0xFFFE in two's complement, stored low byte first as FE FF.
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF }, signed.getBytes());
	}
}
