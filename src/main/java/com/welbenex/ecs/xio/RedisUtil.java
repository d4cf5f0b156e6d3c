package com.welbenex.ecs.xio;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * Table lookups in Redis. The record of key K in table T is the string value at the Redis key
 * "T:K". host is a name or a redis:// (rediss:// for TLS) URI; the port is given apart.
 */
public class RedisUtil {

	/**
	 * One pool per server, shared by every RedisUtil made for it: a pool keeps its sockets and an
	 * evictor task until it is closed, so a pool per RedisUtil would leak them.
	 */
	private static final Map<String, JedisPooled> POOLS = new ConcurrentHashMap<>();

	private final JedisPooled jedis;
	private final boolean logEnabled;

	public RedisUtil(String host, int port, boolean logEnabled) {
		URI uri = URI.create(host.contains("://") ? host : "redis://" + host);
		boolean tls = "rediss".equalsIgnoreCase(uri.getScheme());
		this.jedis = POOLS.computeIfAbsent((tls ? "rediss://" : "redis://") + uri.getHost() + ":" + port,
				server -> new JedisPooled(uri.getHost(), port, tls));
		this.logEnabled = logEnabled;
	}

	/** The record of key in table, or null. */
	public String fetchByKey(String table, String key) {
		return fetchByKey(table + ":" + key);
	}

	/** The record at a full Redis key, as getFetchByGeneric lists them; null when there is none. */
	public String fetchByKey(String redisKey) {
		String record = jedis.get(redisKey);
		log("GET " + redisKey + " -> " + record);
		return record;
	}

	/**
	 * The full Redis keys of table whose key starts with the generic key ("*" or "AB*" as well as
	 * "AB"), in key order; empty when none.
	 */
	public List<String> getFetchByGeneric(String table, String genericKey) {
		String pattern = table + ":" + (genericKey == null ? "" : genericKey);
		if (!pattern.endsWith("*")) {
			pattern += "*";
		}
		List<String> keys = new ArrayList<>();
		ScanParams params = new ScanParams().match(pattern).count(1000);
		String cursor = ScanParams.SCAN_POINTER_START;
		do {
			ScanResult<String> page = jedis.scan(cursor, params);
			keys.addAll(page.getResult());
			cursor = page.getCursor();
		} while (!ScanParams.SCAN_POINTER_START.equals(cursor));
		Collections.sort(keys);
		log("SCAN " + pattern + " -> " + keys.size() + " keys");
		return keys;
	}

	private void log(String message) {
		if (logEnabled) {
			System.out.println("RedisUtil: " + message);
		}
	}
}
