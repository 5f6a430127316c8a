/*
 * Walks a CacheModel through a load on a miss, a hit, an update that stores a cache value, an
 * update that evicts, and a remove, printing each result. It then builds a monitor model and
 * prints its description and its rows. Every key carries the example: prefix.
 */
package com.dranenex.cache.example;

import com.dranenex.cache.client.CacheModel;
import com.dranenex.cache.client.CacheModelProxy;
import com.dranenex.cache.monitor.CacheModelWeb;
import com.dranenex.cache.monitor.CacheModelWebProxy;
import com.dranenex.cache.redis.RedisCache;
import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's example: a CacheModel over a small map that stands for a database, then a monitor
 * model. Needs the Redis server of scripts/start-redis.sh.
 */
public class CacheExample {
	/** The data source; static, since the model's constructor calls init before subclass fields are set. */
	static final Map<String, String> DB = new HashMap<String, String>();

	/**
	 * getDB and updateDB print each call, so the output shows when the data source is reached.
	 */
	public static class UserCache extends CacheModel<String, String> {
		@Override
		protected String getDB(String key) throws CustomException {
			System.out.println("  getDB(" + key + ")");
			return DB.get(key);
		}

		@Override
		protected void updateDB(String key, Object obj, String type) throws CustomException {
			System.out.println("  updateDB(" + key + ", " + obj + ", " + type + ")");
			DB.put(key, (String) obj);
		}
	}

	public static class CityCache extends CacheModelWeb<String, Integer> {
		public CityCache() {
			// The model's name, remark and max, as the monitor lists them.
			super("cities", "population by city", 100);
		}

		@Override
		protected void init(Map<String, Integer> dataMap) throws CustomException {
			dataMap.put("example:Lyon", 522000);
			dataMap.put("example:Porto", 232000);
		}
	}

	public static void main(String[] args) throws CustomException {
		DB.put("example:ada", "Ada Lovelace");
		UserCache users = CacheModelProxy.getCacheModel(UserCache.class);
		// Removing first makes the next get a miss even if an earlier run left the key in Redis.
		users.removeCache("example:ada");
		System.out.println("get, a miss that loads: " + users.get("example:ada"));
		System.out.println("  the Redis level now holds: " + new RedisCache().get("example:ada"));
		System.out.println("get, a hit: " + users.get("example:ada"));
		// The data source gets Ada King while the cache holds Countess Ada, so the next get prints
		// the cache value.
		users.update("example:ada", "Ada King", "Countess Ada", "rename");
		System.out.println("after update with a cache value: get = " + users.get("example:ada") + ", DB = " + DB.get("example:ada"));
		// With no cache value the key is evicted: getCache then finds nothing, and get reloads Ada
		// King-Noel from the map.
		users.update("example:ada", "Ada King-Noel", "rename");
		System.out.println("after update that evicts: getCache = " + users.getCache("example:ada"));
		System.out.println("get reloads: " + users.get("example:ada"));
		users.removeCache("example:ada");
		System.out.println("after removeCache: getCache = " + users.getCache("example:ada"));

		CityCache cities = CacheModelWebProxy.getCacheModel(CityCache.class);
		cities.get("example:Lyon");
		System.out.println("monitor models: " + CacheModelWebProxy.getAllCacheModel().keySet());
		System.out.println(cities.getName() + " (" + cities.getRemark() + "), max " + cities.getMax() + ", " + cities.getCacheCount() + " keys:");
		// Each row holds the key, the content as JSON, the use count and the time.
		for (Map<String, Object> row : cities.getCacheDetail().values()) {
			System.out.println("  " + row);
		}
	}
}
