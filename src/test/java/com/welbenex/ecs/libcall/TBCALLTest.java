/*
 * Checks TBCALL's table lookups against an in-process Redis mock. startRedis starts it once per
 * class, points tblbase.host and tblbase.port at it, and seeds three RATES:AB keys and one
 * RATES:XY key; stopRedis clears the properties and stops it. Each test builds a 20-byte command
 * area, and call CALLs TBCALL by name with it, then reads back the found flag, count and record.
 */
package com.welbenex.ecs.libcall;

import static com.welbenex.ecs.libcall.CoreRoutinesTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.fppt.jedismock.RedisServer;
import com.welbenex.ecs.exec.Display;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Variable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import redis.clients.jedis.Jedis;

/** TBCALL's table lookups, CALLed by name against an in-process Redis (settings tblbase.host, tblbase.port). */
class TBCALLTest {

	private static RedisServer redis;

	private final Variable area = new Variable(), code = new Variable(), table = new Variable(),
			found = new Variable(), mode = new Variable();
	private final Display error = new Display(), count = new Display();
	private final Variable io = field(" ".repeat(10)), key = field("     ");

	TBCALLTest() {
		// Offsets in the 20-byte area are code 0-1, table 2-9, found 10, mode 11, error 12-14 and
		// count 15-19; each field names area as parent and the next field as sibling.
		Memory m = new Memory(20);
		code.declare(m, 0, 2, "S-COMMAND-CODE", null, null, area, null, table, 0);
		table.declare(m, 2, 8, "S-TABLE-NAME", null, null, area, null, found, 0);
		found.declare(m, 10, 1, "S-TABLE-FOUND", null, null, area, null, mode, 0);
		mode.declare(m, 11, 1, "S-MODE", null, null, area, null, error, 0);
		error.declare(m, 12, 3, "S-ERROR-CODE", 3, 0, area, null, count, 0);
		count.declare(m, 15, 5, "S-COUNT", 5, 0, area, null, null, 0);
		area.declare(m, 0, 20, "S-COMMAND-AREA", null, null, null, code, null, 0);
		// RATES is the table prefix of the seeded keys.
		table.move("RATES");
	}

	@BeforeAll
	static void startRedis() throws Exception {
		redis = RedisServer.newRedisServer().start();
		System.setProperty("tblbase.host", "redis://" + redis.getHost());
		System.setProperty("tblbase.port", String.valueOf(redis.getBindPort()));
		try (Jedis jedis = new Jedis(redis.getHost(), redis.getBindPort())) {
			jedis.set("RATES:AB1", "rec-ab1");
			jedis.set("RATES:AB2", "rec-ab2");
			jedis.set("RATES:AB3", "rec-ab3");
			jedis.set("RATES:XY1", "rec-xy1");
		}
	}

	@AfterAll
	static void stopRedis() throws Exception {
		System.clearProperty("tblbase.host");
		System.clearProperty("tblbase.port");
		redis.stop();
	}

	/** CALL "TBCALL" USING S-COMMAND-AREA IO-AREA KEY-INFO; answers found, count and the record. */
	private String call(String command, String keyText) {
		code.move(command);
		key.move(keyText);
		RoutineCaller.run("TBCALL", area, io, key);
		// For found Y, count 2 and record rec-ab2, the answer is Y2 rec-ab2.
		return found.toText() + count.toInt() + " " + io.toText().trim();
	}

	@Test
	void genericFetchWalksTheMatchingRecordsAndANewKeyInTheSameFieldIsFetchedAnew() {
		assertEquals("Y1 rec-ab1", call("FG", "AB"));
		assertEquals("Y2 rec-ab2", call("FG", "AB"));
		assertEquals("Y1 rec-xy1", call("FG", "XY"));
		// Going back to AB after XY starts the walk over at rec-ab1 with count 1.
		assertEquals("Y1 rec-ab1", call("FG", "AB"));
		assertEquals("Y2 rec-ab2", call("GN", "AB"));
		assertEquals("Y3 rec-ab3", call("GN", "AB"));
		// Past the last AB record, GN gives N, keeps count 3 and leaves the IO area blank.
		assertEquals("N3 ", call("GN", "AB"));
		assertEquals("Y2 rec-ab2", call("GP", "AB"));
		assertEquals("Y2 rec-ab1", call("GF", "AB"));
		assertEquals("Y2 rec-ab3", call("GL", "AB"));
		assertEquals("Y1 rec-xy1", call("FG", "XY"));
	}

	@Test
	void fetchByKeyFindsTheRecordOrReportsNotFound() {
		assertEquals("Y1 rec-xy1", call("FK", "XY1"));
		io.move("kept");
		// A missing key leaves the IO area as it was, with count 0 and error code 100.
		assertEquals("N0 kept", call("FK", "ZZ9"));
		assertEquals(100, error.toInt());
	}
}
