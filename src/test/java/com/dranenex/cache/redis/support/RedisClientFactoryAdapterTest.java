/*
 * Runs the same round of hash commands through each RedisClient implementation. It first checks
 * that the factory's default client is the single-server one and the very instance
 * RedisCacheHelper uses.
 */
package com.dranenex.cache.redis.support;

import com.dranenex.cache.redis.RedisCacheHelper;
import com.dranenex.cache.redis.client.ClusterRedisClient;
import com.dranenex.cache.redis.client.RedisClient;
import com.dranenex.cache.redis.client.ShardedRedisClient;
import com.dranenex.cache.redis.client.SingleRedisClient;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.properties.PropertiesFile;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each policy's client against a real server of scripts/start-redis.sh: the plain one of
 * cache.properties, and the cluster-enabled one on port 7000.
 */
public class RedisClientFactoryAdapterTest {
	private static final int CLUSTER_PORT = 7000;

	@Test
	public void singleIsBuiltFromCachePropertiesAndSharedWithTheHelper() {
		RedisClient client = RedisClientFactoryAdapter.getResource();
		assertTrue(client instanceof SingleRedisClient);
		assertSame(client, RedisCacheHelper.getResource());
		talk(client, "test:single");
	}

	@Test
	public void clusterTalksToTheClusterServer() throws CustomException {
		talk(new ClusterRedisClient(config(CLUSTER_PORT)), "test:cluster");
	}

	@Test
	public void shardedTalksToThePlainServer() throws CustomException {
		Map<String, String> props = PropertiesFile.properties2Map("cache.properties");
		// The sharded client goes to the plain server at the port in cache.properties, so no
		// cluster is needed.
		RedisClient sharded = new ShardedRedisClient(config(Integer.parseInt(props.get("port"))));
		sharded.hset("test:sharded".getBytes(), "f".getBytes(), "v".getBytes());
		// Reading back through the helper's client shows that both reached the same server.
		assertArrayEquals("v".getBytes(), RedisCacheHelper.hget("test:sharded".getBytes(), "f".getBytes()));
		talk(sharded, "test:sharded");
	}

	/**
	 * Host from cache.properties, with the given port and a 2000 ms timeout; the password stays
	 * null and the database 0.
	 */
	private static RedisPoolConfig config(int port) throws CustomException {
		RedisPoolConfig config = new RedisPoolConfig();
		config.setHost(PropertiesFile.properties2Map("cache.properties").get("host"));
		config.setPort(port);
		config.setTimeout(2000);
		return config;
	}

	/**
	 * Uses every RedisClient method on one hash of two fields; del(String) of the name must reach
	 * the same key as its bytes.
	 */
	private static void talk(RedisClient client, String name) {
		byte[] key = name.getBytes(), field = "f".getBytes();
		// Clears leftovers of an earlier run first.
		client.del(key);
		client.hset(key, field, "v".getBytes());
		client.hset(key, "g".getBytes(), "w".getBytes());
		assertArrayEquals("v".getBytes(), client.hget(key, field));
		assertEquals(2, client.hkeys(key).size());
		assertEquals(2, client.hgetAll(key).size());
		// expire answers 1 because the key exists.
		assertEquals(Long.valueOf(1), client.expire(key, 60));
		client.hdel(key, field);
		assertNull(client.hget(key, field));
		client.del(name);
		assertTrue(client.hgetAll(key).isEmpty());
	}
}
