/*
 * Every cache level used by CacheModel implements this contract. Implementations need an
 * accessible no-argument constructor, because CacheModel creates them with newInstance.
 */
package com.dranenex.cache.core;

import com.dranenex.cache.map.CacheObj;
import com.dranenex.myqdp.server.utils.exception.CustomException;

import java.util.Map;

public interface Cache {

	public Object get(Object key)throws CustomException;
	public void put(Object key, Object value)throws CustomException;
	public void remove(Object key)throws CustomException;
	public void clear()throws CustomException;
	public Map<Object, Object> getCacheMap();
	public void setCacheMap(Map<Object, Object> cacheMap);
	public CacheObj<Object> getCacheObj(Object key);
	public CacheObj<Object> getCacheObj_(Object key);
}
