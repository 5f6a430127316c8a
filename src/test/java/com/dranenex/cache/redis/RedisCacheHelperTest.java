/*
 * Checks each static and instance helper call against the Redis server through the shared client.
 */
package com.dranenex.cache.redis;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RedisCacheHelperTest {

	@Test
	public void hashCommandsAndDeletesReachTheSharedClient() {
		byte[] key = "test:helper".getBytes();
		byte[] f1 = "f1".getBytes(), f2 = "f2".getBytes();
		// Deleting first clears whatever an earlier run may have left.
		RedisCacheHelper.del(key);
		RedisCacheHelper.hset(key, f1, "v1".getBytes());
		// This form also sets a 60-second expiry on the key.
		RedisCacheHelper.hset(key, f2, "v2".getBytes(), 60);
		assertArrayEquals("v1".getBytes(), RedisCacheHelper.hget(key, f1));
		assertEquals(2, new RedisCacheHelper().hkeys(key).size());
		assertEquals(2, RedisCacheHelper.hgetAll(key).size());
		RedisCacheHelper.hdel(key, f1);
		assertNull(RedisCacheHelper.hget(key, f1));
		// The String delete reaches the same key as its bytes.
		new RedisCacheHelper().del("test:helper");
		assertTrue(RedisCacheHelper.hgetAll(key).isEmpty());
		RedisCacheHelper.hset(key, f1, "v1".getBytes());
		RedisCacheHelper.del(key);
		assertTrue(RedisCacheHelper.hgetAll(key).isEmpty());
	}
}
