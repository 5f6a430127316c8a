/*
 * Tests the memory cache. Each key holds a CacheObj with a use count and a time, and a bounded
 * cache evicts its least-used entries either on a put at max or from ClearCacheTask.
 */
package com.dranenex.cache.map;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConcurrentMapCacheTest {

	@Test
	public void getPutRemoveClearKeepACacheObjPerKey() throws CustomException {
		ConcurrentMapCache cache = new ConcurrentMapCache();
		long before = System.currentTimeMillis();
		cache.put("a", "A");
		cache.put("b", "B");
		assertEquals("A", cache.get("a"));
		CacheObj<Object> a = cache.getCacheObj_("a");
		// put counts one use and get counts another.
		assertEquals(2, a.useCount);
		assertTrue(a.time >= before);
		cache.remove("b");
		assertNull(cache.get("b"));
		assertEquals(Collections.singletonMap("a", "A"), cache.getCacheMap());
		cache.clear();
		assertTrue(cache.getCacheMap().isEmpty());
	}

	@Test
	public void setCacheMapReplacesEveryEntryWithUnusedOnes() throws CustomException {
		ConcurrentMapCache cache = new ConcurrentMapCache(10);
		cache.put("old", "gone");
		cache.setCacheMap(Collections.<Object, Object>singletonMap("new", "kept"));
		assertEquals(Collections.singletonMap("new", "kept"), cache.getCacheMap());
		// Entries set in bulk start unused.
		assertEquals(0, cache.getCacheObj_("new").useCount);
	}

	@Test
	public void aPutThatFindsTheCacheAtMaxEvictsTheLeastUsedHalf() throws CustomException {
		ConcurrentMapCache cache = new ConcurrentMapCache(4);
		cache.setCacheMap(entries("a", "b", "c", "d"));
		cache.get("c");
		cache.get("d");
		// a and b are unused while c and d were each read once. The put finds 4 entries at max 4,
		// evicts the least-used half, a and b, and then adds e.
		cache.put("e", "E");
		assertEquals(Arrays.asList("c", "d", "e"), Arrays.asList(cache.getCacheMap().keySet().toArray()));
	}

	@Test
	public void putsAndReadsFromOtherThreadsDuringEvictionDoNotFail() throws Exception {
		final ConcurrentMapCache cache = new ConcurrentMapCache(20);
		final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread[] threads = new Thread[3];
		for(int t = 0; t < threads.length; t++){
			final int n = t;
			// Three writers with 6000 keys against max 20 force many evictions while getCacheMap
			// reads. Exceptions are collected because a throw in another thread would not fail the
			// test.
			threads[t] = new Thread(){
				@Override
				public void run() {
					try {
						for(int i = 0; i < 2000; i++){
							cache.put(n + ":" + i, i);
							cache.getCacheMap();
						}
					} catch (Throwable e) {
						failures.add(e);
					}
				}
			};
			threads[t].start();
		}
		for(Thread thread : threads){
			thread.join();
		}
		assertEquals(Collections.emptyList(), failures);
	}

	@Test
	public void clearCacheTaskRemovesAtMostHalfOfMaxOfTheLeastUsedAfterTwentySeconds() throws Exception {
		ConcurrentMapCache cache = new ConcurrentMapCache(4);
		cache.setCacheMap(entries("a", "b", "c", "d"));
		cache.get("d");
		ConcurrentMapCache.ClearCacheTask task = cache.new ClearCacheTask();
		// A daemon, so ClearCacheTask cannot keep the JVM alive after the test.
		task.setDaemon(true);
		task.start();
		Thread.sleep(19000);
		// At 19 seconds ClearCacheTask has not run yet.
		assertEquals(4, cache.getCacheMap().size());
		Thread.sleep(2500);
		task.interrupt();
		// d, read once, stays. Of the three unread entries two go, which is half of max 4, leaving
		// c.
		assertEquals(Arrays.asList("c", "d"), Arrays.asList(cache.getCacheMap().keySet().toArray()));
	}

	@Test
	public void compareToPutsTheMostUsedThenTheMostRecentFirst() {
		CacheObj<String> once = new CacheObj<String>("once", 1);
		CacheObj<String> twice = new CacheObj<String>("twice", 2);
		CacheObj<String> olderTwice = new CacheObj<String>("older", 2);
		olderTwice.time = twice.time - 1;
		List<CacheObj<String>> list = Arrays.asList(once, olderTwice, twice);
		Collections.sort(list);
		// A higher useCount sorts first, and among equal counts the later time does; olderTwice is
		// one millisecond older than twice.
		assertEquals(Arrays.asList(twice, olderTwice, once), list);
	}

	/**
	 * An ordered map of each key to its upper case; the key-order assertions depend on that order.
	 */
	private static Map<Object, Object> entries(String... keys){
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		for(String key : keys){
			map.put(key, key.toUpperCase());
		}
		return map;
	}
}
