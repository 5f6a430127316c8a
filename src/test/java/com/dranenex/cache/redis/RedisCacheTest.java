/*
 * Exercises RedisCache on one region, test:redis-cache, which is cleared before each test; keys
 * and values of mixed types share one Redis hash.
 */
package com.dranenex.cache.redis;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * RedisCache on the server of cache.properties, in a region of its own.
 */
public class RedisCacheTest {
	private final RedisCache cache;

	public RedisCacheTest() throws CustomException {
		// Its own region keeps these fields apart from the default region that other tests use.
		cache = new RedisCache("test:redis-cache", null);
	}

	@Before
	public void clear() throws CustomException {
		cache.clear();
	}

	@Test
	public void keysAndValuesRoundTripThroughOneHashPerRegion() throws CustomException {
		cache.put("list", Arrays.asList(1, 2, 3));
		cache.put(7, "seven");
		assertEquals(Arrays.asList(1, 2, 3), cache.get("list"));
		// Both entries are fields of the one hash named by the region.
		assertEquals(2, RedisCacheHelper.hgetAll("test:redis-cache".getBytes()).size());
		cache.remove("list");
		assertNull(cache.get("list"));
		// getCacheMap gives back deserialized keys, so the Integer key 7 survives the round trip.
		assertEquals(Collections.<Object, Object>singletonMap(7, "seven"), cache.getCacheMap());
		cache.clear();
		assertTrue(cache.getCacheMap().isEmpty());
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("a", 1L);
		map.put("b", 2L);
		cache.setCacheMap(map);
		assertEquals(map, cache.getCacheMap());
	}

	@Test
	public void putOfNullRemovesTheField() throws CustomException {
		cache.put("k", "v");
		// Putting null removes the field instead of storing it.
		cache.put("k", null);
		assertTrue(cache.getCacheMap().isEmpty());
	}

	@Test
	public void anExpiryLandsOnTheWholeHash() throws Exception {
		cache.put("lasting", "a");
		cache.put("expiring", "b", 1);
		assertEquals("a", cache.get("lasting"));
		Thread.sleep(2100);
		// The 1-second expiry on one put took the whole hash, lasting included.
		assertNull(cache.get("lasting"));
	}

	@Test
	public void aFieldThatCannotBeReadIsRemoved() throws Exception {
		cache.put("broken", "v");
		// Replaces the field's bytes with ones the test expects deserialization to reject; get
		// then returns null and removes the field.
		RedisCacheHelper.hset(cache.region2, cache.getKeyName("broken"), new byte[] {(byte) 0xff, 0x7f});
		assertNull(cache.get("broken"));
		assertTrue(RedisCacheHelper.hgetAll(cache.region2).isEmpty());
	}

	@Test
	public void aNullOrEmptyRegionIsNamedUnderscore() throws CustomException {
		assertEquals("_", new RedisCache("", null).region);
		assertEquals("_", new RedisCache(null, null).region);
	}
}
