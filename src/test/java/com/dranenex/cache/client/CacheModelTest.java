/*
 * Runs CacheModel against a real RedisCache whose default region the models also write to, so the
 * tests can look at each level directly. Models come from CacheModelProxy and live across tests.
 * Before each test only Redis and the static data source are cleared, so each test uses keys of
 * its own in the memory level.
 */
package com.dranenex.cache.client;

import com.dranenex.cache.redis.RedisCache;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * CacheModel with the levels of the shipped cache.properties: ConcurrentMapCache, then RedisCache.
 */
public class CacheModelTest {

	/** Data source and call log are static: the model's constructor runs before subclass fields are set. */
	public static class Users extends CacheModel<String, String> {
		static final Map<String, String> DB = new HashMap<String, String>();
		/**
		 * Logs each data-source call, so tests can count loads and writes.
		 */
		static final List<String> CALLS = new ArrayList<String>();

		@Override
		protected String getDB(String key) throws CustomException {
			CALLS.add("getDB " + key);
			return DB.get(key);
		}

		@Override
		protected void updateDB(String key, Object obj, String type) throws CustomException {
			// The type "fail" throws before the map or the log changes.
			if("fail".equals(type)){
				throw new CustomException("", "data source refused");
			}
			CALLS.add("updateDB " + key);
			DB.put(key, (String) obj);
		}
	}

	/**
	 * A class of its own, so the proxy builds a fresh model only after the level class has been
	 * swapped.
	 */
	public static class Unleveled extends Users {
	}

	public static class Preloaded extends CacheModel<String, String> {
		public Preloaded() {
		}

		/**
		 * Lets a subclass pass the model's max; the public constructor is the one the proxy uses.
		 */
		Preloaded(int max) {
			super(max);
		}

		@Override
		protected void init(Map<String, String> dataMap) throws CustomException {
			dataMap.put("p1", "one");
			dataMap.put("p2", "two");
		}

		@Override
		protected String getDB(String key) throws CustomException {
			return null;
		}
	}

	public static class BoundedToTwo extends Preloaded {
		public BoundedToTwo() {
			super(2);
		}
	}

	private final RedisCache redis;

	public CacheModelTest() throws CustomException {
		redis = new RedisCache();
	}

	@Before
	public void clear() throws CustomException {
		redis.clear();
		Users.DB.clear();
		Users.CALLS.clear();
	}

	@Test
	public void getLoadsAMissOnceThroughGetDBAndStoresItInBothLevels() throws CustomException {
		Users users = CacheModelProxy.getCacheModel(Users.class);
		Users.DB.put("job1", "Ada");
		assertEquals("Ada", users.get("job1"));
		assertEquals("Ada", users.get("job1"));
		// The second get is served from the cache, so getDB ran once.
		assertEquals(Arrays.asList("getDB job1"), Users.CALLS);
		assertEquals("Ada", users.getCacheObj_("job1").value);
		assertEquals("Ada", redis.get("job1"));
	}

	@Test
	public void aHitInTheSecondLevelIsCopiedIntoTheFirst() throws CustomException {
		Users users = CacheModelProxy.getCacheModel(Users.class);
		redis.put("copied", "from redis");
		// getCacheObj_ looks only at the memory level, which starts without the key.
		assertNull(users.getCacheObj_("copied"));
		assertEquals("from redis", users.getCache("copied"));
		assertEquals("from redis", users.getCacheObj_("copied").value);
		assertTrue(Users.CALLS.isEmpty());
	}

	@Test
	public void updateWritesTheDataSourceThenPutsTheCacheValueInBothLevels() throws CustomException {
		Users users = CacheModelProxy.getCacheModel(Users.class);
		// The arguments are the data-source value, the cached value, and the type passed to
		// updateDB.
		users.update("job2", "Ada King", "Countess Ada", "save");
		assertEquals("Ada King", Users.DB.get("job2"));
		assertEquals("Countess Ada", users.getCacheObj_("job2").value);
		assertEquals("Countess Ada", redis.get("job2"));
	}

	@Test
	public void updateWithoutACacheValueEvictsSoTheNextGetReloads() throws CustomException {
		Users users = CacheModelProxy.getCacheModel(Users.class);
		users.updateCache("evicted", "old");
		// Without a cache value, update drops the key from both levels, and the next get loads it
		// through getDB.
		users.update("evicted", "new", "save");
		assertNull(users.getCacheObj_("evicted"));
		assertNull(redis.get("evicted"));
		assertEquals("new", users.get("evicted"));
		assertEquals(Arrays.asList("updateDB evicted", "getDB evicted"), Users.CALLS);
	}

	@Test
	public void aFailingUpdateDBLeavesTheOldCachedValue() throws CustomException {
		Users users = CacheModelProxy.getCacheModel(Users.class);
		users.updateCache("kept", "old");
		try {
			// updateDB throws here, and the test expects both levels to keep the old value.
			users.update("kept", "new", "new", "fail");
			fail("updateDB threw");
		} catch (CustomException e) {
			assertEquals("data source refused", e.getMessage());
		}
		assertEquals("old", users.getCacheObj_("kept").value);
		assertEquals("old", redis.get("kept"));
	}

	@Test
	public void aLevelClassThatIsNotACacheIsRefusedAndUpdateThenThrowsBeforeTheDataSource() throws Exception {
		Field cache1Clazz = CacheModel.class.getDeclaredField("cache1Clazz");
		cache1Clazz.setAccessible(true);
		Object shipped = cache1Clazz.get(null);
		// Swaps the static first-level class for one that is not a cache, and restores it in
		// finally so later tests see the shipped level.
		cache1Clazz.set(null, String.class);
		try {
			Unleveled model = CacheModelProxy.getCacheModel(Unleveled.class);
			try {
				model.update("none", "x", "x", "save");
				fail("no level is configured");
			} catch (CustomException e) {
				// The update must fail before updateDB runs, so nothing is logged.
				assertTrue(Users.CALLS.isEmpty());
			}
		} finally {
			cache1Clazz.set(null, shipped);
		}
	}

	@Test
	public void initPreloadsAndTheBulkCallsReadAndReplaceTheCache() throws CustomException {
		Preloaded model = CacheModelProxy.getCacheModel(Preloaded.class);
		assertEquals(map("p1", "one", "p2", "two"), model.getCacheDatas());
		model.updateCache("p3", "three");
		// removeCache drops p1 from Redis as well as from memory.
		model.removeCache("p1");
		assertEquals(map("p2", "two", "p3", "three"), model.getCacheDatas());
		assertNull(redis.get("p1"));
		// setCacheDatas replaces every entry rather than merging.
		model.setCacheDatas(Collections.singletonMap("p9", "nine"));
		assertEquals(map("p9", "nine"), model.getCacheDatas());
		model.clearCache();
		assertTrue(model.getCacheDatas().isEmpty());
		// reInit runs init again and writes its entries to Redis too.
		model.reInit();
		assertEquals(map("p1", "one", "p2", "two"), model.getCacheDatas());
		assertEquals("one", redis.get("p1"));
	}

	@Test
	public void getCacheObjCountsAUseAndGetCacheObj_DoesNot() throws CustomException {
		Users users = CacheModelProxy.getCacheModel(Users.class);
		users.updateCache("counted", "v");
		// updateCache leaves one use, getCacheObj adds one, and getCacheObj_ reads without
		// counting.
		assertEquals(1, users.getCacheObj_("counted").useCount);
		assertEquals(2, users.getCacheObj("counted").useCount);
		assertEquals(2, users.getCacheObj_("counted").useCount);
	}

	@Test
	public void theModelsMaxBoundsTheMemoryLevelAndRedisKeepsWhatItEvicts() throws CustomException {
		BoundedToTwo model = CacheModelProxy.getCacheModel(BoundedToTwo.class);
		// The preload already fills BoundedToTwo's bound of 2. The test expects this put to leave
		// only p3 in memory, while getCache still finds p1 in Redis.
		model.updateCache("p3", "three");
		assertEquals(map("p3", "three"), model.getCacheDatas());
		assertEquals("one", model.getCache("p1"));
	}

	/**
	 * Builds an ordered map from alternating keys and values; an odd count would overrun the
	 * array.
	 */
	private static Map<String, String> map(String... keysAndValues){
		Map<String, String> map = new LinkedHashMap<String, String>();
		for(int i = 0; i < keysAndValues.length; i += 2){
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
