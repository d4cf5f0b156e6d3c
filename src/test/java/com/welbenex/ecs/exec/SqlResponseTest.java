/*
 * Binds a SqlResponse to SQLCODE, SQLSTATE, SQLERRML, SQLERRMC and SQLWARN items laid over an
 * 87-byte SQLCA and to an array of errd numerics, and fills them with error values. It then checks
 * that clearSqlCodes resets each bound field and that setSqlWarn0 writes the first warning flag.
 */
package com.welbenex.ecs.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The program's SQL status block bound to its SQLCA fields. */
class SqlResponseTest {

	@Test
	void clearSqlCodesResetsTheBoundFieldsAndSqlWarn0SetsTheFirstFlag() {
		// Each field starts where the previous one ends: 0+4, 4+5, 9+2, 11+70 and 81+6 = 87 bytes.
		Memory sqlca = new UnbufferedSpaceClearedMemory(87, "SQLCA");
		Binary sqlcode = new Binary();
		sqlcode.declare(sqlca, 0, 4, "SQLCODE", 9, 0, null, null, null, Numeric.SIGNED);
		Variable sqlstate = new Variable().declare(sqlca, 4, 5, "SQLSTATE", null, null, null, null, null, 0);
		Binary sqlerrml = new Binary();
		sqlerrml.declare(sqlca, 9, 2, "SQLERRML", 4, 0, null, null, null, Numeric.SIGNED);
		Variable sqlerrmc = new Variable().declare(sqlca, 11, 70, "SQLERRMC", null, null, null, null, null, 0);
		Variable sqlwarn = new Variable().declare(sqlca, 81, 6, "SQLWARN", null, null, null, null, null, 0);
		Numeric sqlerrd3 = new Numeric(5);
		SqlResponse response = new SqlResponse(10, 20, 30).setSqlCode(sqlcode).setSqlState(sqlstate)
				.setSqlErrml(sqlerrml).setSqlErrmc(sqlerrmc).setSqlWarn(sqlwarn)
				.setSqlErrd(new Numeric[] { new Numeric(0), new Numeric(0), sqlerrd3 });
		sqlcode.move(-803);
		sqlstate.move("23505");
		sqlerrml.move(9);
		sqlerrmc.move("DUPLICATE");
		sqlwarn.move("XXXXXX");
		response.clearSqlCodes();
		assertEquals(0, sqlcode.toInt());
		assertEquals("00000", sqlstate.toString());
		assertEquals(0, sqlerrml.toInt());
		assertEquals(" ".repeat(70), sqlerrmc.toString());
		assertEquals(0, sqlerrd3.toInt());
		response.setSqlWarn0('W');
		assertEquals("W     ", sqlwarn.toString());
		// getWarningLabel gives back the second constructor argument, 20.
		assertEquals(20, response.getWarningLabel());
	}
}
