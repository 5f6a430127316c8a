/*
 * Keeps one lazily created instance per CacheModelWeb subclass in a static map, keyed by class.
 * Each instance is built through the class's no-argument constructor on its first request.
 * initCacheModel only preloads entries through getCacheModel. getAllCacheModel hands out the
 * registry map itself rather than a copy.
 */
package com.dranenex.cache.monitor;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CacheModelWebProxy
{
	private static Map<Class<? extends CacheModelWeb<?, ?>>, CacheModelWeb<?, ?>> cacheModelMap = new LinkedHashMap<Class<? extends CacheModelWeb<?, ?>>, CacheModelWeb<?, ?>>();

	@SuppressWarnings("unchecked")
	public static <K>void initCacheModel(Class<? extends CacheModelWeb<K, ?>>... cacheModelClass)
			throws CustomException {
		if(cacheModelClass==null)return;
		for (Class<? extends CacheModelWeb<?, ?>> cacheModel : cacheModelClass) {
			getCacheModel((Class<? extends CacheModelWeb<K, Object>>) cacheModel);
		}
	}
	@SuppressWarnings("unchecked")
	public static synchronized <K,V,T extends CacheModelWeb<K, V>> T getCacheModel(Class<T> cacheModelWebClass)
			throws CustomException {
		CacheModelWeb<?,?> cacheModel = cacheModelMap.get(cacheModelWebClass);
		if (cacheModel == null) {
			cacheModel = generatorCacheModel(cacheModelWebClass);
			cacheModelMap.put(cacheModelWebClass, cacheModel);
		}
		return (T) cacheModel;
	}
	@SuppressWarnings("unchecked")
	public static <K,V> Map<Class<? extends CacheModelWeb<?,?>>, CacheModelWeb<?,?>> getAllCacheModel() throws CustomException
	{
		return cacheModelMap;
	}
	private static <K, V> CacheModelWeb<K, V> generatorCacheModel(
			Class<? extends CacheModelWeb<K, V>> cacheModelClass)
			throws CustomException {
		try {
			// Requires an accessible no-argument constructor. Each of the two reflective failures
			// is printed and rethrown as a CustomException with its own message.
			return cacheModelClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new CustomException("", "实例化失败1");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new CustomException("", "实例化失败2");
		}

	}
}
