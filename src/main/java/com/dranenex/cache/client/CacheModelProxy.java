/*
 * This registry keeps one CacheModel per subclass. It is created on first request through the
 * subclass's no-argument constructor. getCacheModel is synchronized, so a class is checked and
 * stored atomically. Later requests return the stored instance, and every caller shares its
 * caches.
 */
package com.dranenex.cache.client;

import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.HashMap;
import java.util.Map;

public final class CacheModelProxy {
	/**
	 * Plain HashMap, read and written only under getCacheModel's lock, so each class is built once.
	 */
	private static Map<Class<? extends CacheModel<?, ?>>, CacheModel<?, ?>> cacheModelMap = new HashMap<Class<? extends CacheModel<?, ?>>, CacheModel<?, ?>>();
	/**
	 * This eagerly creates each listed model. A null array does nothing. A failure stops the loop,
	 * and models created earlier stay registered.
	 */
	public static <K> void initCacheModel(Class<? extends CacheModel<K, ?>>... cacheModelClass)throws CustomException{
		if(cacheModelClass == null) return ;
		for(Class<? extends CacheModel<K, ?>> cacheModel : cacheModelClass){
			getCacheModel((Class) cacheModel);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized <K, V, T extends CacheModel<K, V>> T getCacheModel(Class<T> cacheModelClass)throws CustomException{
		CacheModel<?, ?> cacheModel = cacheModelMap.get(cacheModelClass);
		if(cacheModel == null){
			cacheModel = generatorCacheModel(cacheModelClass);
			cacheModelMap.put(cacheModelClass, cacheModel);
		}
		return (T) cacheModel;
	}
	
	private static <K, V> CacheModel<K, V> generatorCacheModel(Class<? extends CacheModel<K, V>> cacheModelClass)throws CustomException{
		try {
			// On failure, the stack trace is printed and a CustomException is thrown. Nothing is
			// stored, so a later request tries again.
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
