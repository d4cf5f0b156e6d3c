/*
 * Saves DCB definitions through DCBFactory with the dcbdb connection pointed at an in-memory H2
 * database, then reads them back through DCBCache and its platform MBean. It also checks a
 * definition saved after the cache loaded and one deleted afterwards.
 */
package com.welbenex.ecs.isamsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/** DCBs saved through DCBFactory and read back by the DCB cache, over the dcbdb connection. */
class DCBCacheTest {

	@Test
	void savedDcbIsReadIntoTheCacheAndShownByItsBean() throws Exception {
		System.setProperty("dcbdb.cache.enabled", "true");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes, so the rows saveDCB writes are still there for the test's own dcbdb connection.
		System.setProperty("sql.dcbdb.url", "jdbc:h2:mem:dcbcache;DB_CLOSE_DELAY=-1");
		DCB dcb = DCBFactory.getInstance("CUST.DAT", "/data/CUST.DAT", true);
		dcb.setRecordFormat(DCB.RecordFormat.VB);
		dcb.setProtocol("ROX");
		dcb.setKeyOffset(new Integer[] { 0, 10 });
		dcb.setKeyLength(new Integer[] { 5, 3 });
		dcb.saveDCB();
		SqlConnections settings = new SqlConnections();
		settings.storeConnectionInfo();
		TreeMap<String, SqlConnectionInfo> infos = new TreeMap<>();
		infos.put("dcbdb", settings.getConnections().get("dcbdb"));
		try (Connection conn = SqlConnections.openConnections(infos).get("dcbdb")) {
			// The lookup uses a lower-case name for the upper-case one saved; the properties then
			// show the first key's length 5 under "keylen" and the second key's offset 10 under
			// "altkeyoffs".
			DCBCacheEntry entry = DCBCache.getCachedEntry("cust.dat", conn);
			assertEquals("VB", entry.recfm);
			Properties props = entry.toProperties("CUST.DAT");
			assertEquals("5", props.get("CUST.DAT-keylen"));
			assertEquals("10", props.get("CUST.DAT-altkeyoffs"));
			assertEquals("ROX", props.get("CUST.DAT-proto"));
			assertNull(DCBCache.getCachedEntry("NONE.DAT", conn));

			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName bean = new ObjectName("com.welbenex.ecs.isamsql:type=DCBCache");
			// After one lookup that found an entry and one that did not, the bean shows one cached
			// entry and a hit rate of 0.5.
			assertEquals(1, server.getAttribute(bean, "CacheSize"));
			assertEquals(0.5, server.getAttribute(bean, "HitRate"));
			// refreshCache leaves the cache marked not initialised, and the next lookup must still
			// find CUST.DAT.
			server.invoke(bean, "refreshCache", null, null);
			assertFalse((Boolean) server.getAttribute(bean, "Initialized"));
			assertEquals("/data/CUST.DAT", DCBCache.getCachedEntry("CUST.DAT", conn).path);

			// Saved and deleted after the cache loaded.
			DCB added = DCBFactory.getInstance("NEW.DAT", "/data/NEW.DAT", true);
			added.saveDCB();
			assertEquals("/data/NEW.DAT", DCBCache.getCachedEntry("NEW.DAT", conn).path);
			added.deleteDCB();
			assertNull(DCBCache.getCachedEntry("NEW.DAT", conn));
		} finally {
			System.clearProperty("sql.dcbdb.url");
		}
	}
}
