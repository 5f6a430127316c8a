/*
 * A two-level cache sits in front of a data source that subclasses define. The cache1 and cache2
 * implementation classes are read once from cache.properties. Each instance then builds its own
 * objects of those classes, and init fills each one's starting map. get checks cache1, then
 * cache2, then getDB. The update methods call updateDB first, then either write the new value to
 * both levels or remove the key from both.
 */
package com.dranenex.cache.client;

import com.dranenex.cache.core.Cache;
import com.dranenex.cache.map.CacheObj;
import com.dranenex.cache.map.ConcurrentMapCache;
import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.properties.PropertiesFile;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CacheModel<K , V>{
	/**
	 * This bound is passed to each ConcurrentMapCache the constructor creates. It stays
	 * Integer.MAX_VALUE unless a positive value is given.
	 */
	private int max = Integer.MAX_VALUE;
	private static Class<?> cache1Clazz, cache2Clazz;
	private Cache cache1, cache2;
	static{
		try {
			Map<String, String> cacheMap = PropertiesFile.properties2Map("cache.properties");
			String cache1Str = cacheMap.get("cache1");
			if(!StringUtils.isNull(cache1Str)){
				cache1Clazz = Class.forName(cache1Str);
			}
			String cache2Str = cacheMap.get("cache2");
			if(!StringUtils.isNull(cache2Str)){
				cache2Clazz = Class.forName(cache2Str);
			}
		} catch (CustomException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public CacheModel(){
		this(Integer.MAX_VALUE);
	}
	
	public int getMax() {
		return max;
	}
	/**
	 * init fills a cache's starting map, and the default adds nothing. It is called from inside
	 * the constructor, so it runs before subclass fields are assigned and must not rely on them.
	 */
	@SuppressWarnings("unchecked")
	protected void init(Map<K, V> dataMap)throws CustomException{};
	
	/**
	 * reInit builds one fresh map and gives the same instance to both levels. The constructor
	 * instead gives each level a separate map from its own init call.
	 */
	public final void reInit()throws CustomException{
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		init((Map<K, V>) map);
		System.err.println("长度现在："+map.size());
		if(cache1 != null){
			cache1.setCacheMap(map);
		}
		if(cache2 != null){
			cache2.setCacheMap(map);
		}
	}
	
	public CacheModel(int max){
		if(max > 0){
			this.max = max;
		}
		// max must already be set here, because getCache passes it to each new ConcurrentMapCache.
		try {
			cache1 = getCache("cache1", cache1Clazz);
System.err.println("cache1Clazz==="+cache1Clazz);
System.err.println("cache1==="+cache1);
			cache2 = getCache("cache2", cache2Clazz);
		} catch (CustomException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This returns null when no class is configured or instantiation fails. A created object that
	 * is not a Cache throws CustomException, which the constructor prints, leaving that level
	 * null.
	 */
	private Cache getCache(String type, Class<?> cacheClazz)throws CustomException{
		if(StringUtils.isNull(cacheClazz)){
			return null;
		}
System.err.println(type+"。。。。。。。。。。。。。。《=="+cacheClazz+"|"+this);
        try {
			Object obj = cacheClazz.newInstance();
			if(!(obj instanceof Cache)){
				throw new CustomException("", type+"配置的【" + cacheClazz.getName() +"必须继承父类：com.dranenex.cache.core.Cache】");
			}
			Cache cache = (Cache)obj;
			if(cache instanceof ConcurrentMapCache){
				((ConcurrentMapCache) cache).setMax(max);
			}
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			init((Map<K, V>) map);
			cache.setCacheMap(map);
			return cache;
		}catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从DB中查询
	 * @param key
	 * @return
	 * @throws CustomException
	 */
	protected abstract V getDB(K key)throws CustomException;
	
	protected void updateDB(K key, Object obj, String type)throws CustomException{};
	
	/**
	 * 包括数据库及缓存
	 * @param key
	 * @param obj
	 * @param cacheValue
	 * @param type
	 * @throws CustomException
	 */
	public final void update(K key, Object obj, V cacheValue, String type)throws CustomException{
		// This fails before the database is touched when neither level exists.
		if(cache1 == null && cache2 == null){
			throw new CustomException("", "请设cache1或cache2");
		}
		updateDB(key, obj, type);
		updateCache(key, cacheValue);
	}
	
	/**
	 * 包括数据库及缓存
	 * @param key
	 * @param obj
	 * @param type
	 * @throws CustomException
	 */
	public final void update(K key, Object obj, String type)throws CustomException{
		if(cache1 == null && cache2 == null){
			throw new CustomException("", "请设cache1或cache2");
		}
		updateDB(key, obj, type);
		// The key is removed rather than rewritten, so the next get reloads it through getDB.
		removeCache(key);
	}
	
	public final V get(K key)throws CustomException{
		V value = getCache(key);
		if(value == null){
System.err.println("从数据库中查询");
			// When both levels miss, the value comes from getDB and is stored in every level, even
			// if it is null.
			value = getDB(key);
			updateCache(key, value);
		}
		return value;
	}
	
	public final V getCache(K key)throws CustomException{
		if(cache1 == null && cache2 == null){
			throw new CustomException("", "请设cache1或cache2");
		}
		V value = null;
		if(cache1 != null) value = (V) cache1.get(key);
		// A cache2 hit is copied into cache1, so the next lookup for that key stops at the first
		// level.
		if(value == null && cache2 != null){
			value = (V) cache2.get(key);
			if(value!= null && cache1 != null){
				cache1.put(key, value);
			}
		}
		return value;
	}
	
	public final void removeCache(K key)throws CustomException{
		if(cache1 != null)  cache1.remove(key);
		if(cache2 != null) cache2.remove(key);
	}
	
	public final void updateCache(K key, V cacheValue)throws CustomException{
		if(cache1 != null)  cache1.put(key, cacheValue);
		if(cache2 != null) cache2.put(key, cacheValue);
	}
	
	public final Map<K , V> getCacheDatas(){
		// cache1's map is returned when that level exists. cache2's map is returned only when
		// cache1 is absent.
		if(cache1 != null) return (Map<K, V>) cache1.getCacheMap();
		if(cache2 != null) return (Map<K, V>) cache2.getCacheMap();
		return null;
	}
	
	public final void setCacheDatas(Map<K , V> cacheDatas){
		if(cache1 != null) cache1.setCacheMap((Map) cacheDatas);
		if(cache2 != null) cache2.setCacheMap((Map) cacheDatas);
	}
	
	public final CacheObj<V> getCacheObj(Object key){
		if(cache1 != null) return (CacheObj<V>) cache1.getCacheObj(key);
		if(cache2 != null) return (CacheObj<V>) cache2.getCacheObj(key);
		return null;
	}
	
	public final void clearCache(){
		// Both levels receive the same new empty map instance.
		setCacheDatas(new HashMap<K, V>());
	}
	
	public CacheObj<V> getCacheObj_(Object key){
		if(cache1 != null) return (CacheObj<V>) cache1.getCacheObj_(key);
		if(cache2 != null) return (CacheObj<V>) cache2.getCacheObj_(key);
		return null;
	}
	
}
