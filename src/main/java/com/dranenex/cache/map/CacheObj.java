/*
 * Wraps a cached value with a use count starting at 1 and its creation time in milliseconds.
 */
package com.dranenex.cache.map;

public class CacheObj<T> implements Comparable<CacheObj<T>>{
	public CacheObj(T value){
		this.value = value;
	}
	
	public CacheObj(T value, int useCount){
		this.value = value;
		this.useCount = useCount;
	}
	
	@Override
	public String toString() {
		return value+">"+useCount+">"+time;
	}
	
	public T value;
	public long time = System.currentTimeMillis();
	public int useCount = 1;

	@Override
	public int compareTo(CacheObj<T> o) {
		// Higher use count sorts first, and ties put the newer time first. For example,
		// this.useCount 5 against o.useCount 2 gives -3, so compareTo returns -1.
		long result = o.useCount - this.useCount;
		if(result == 0){
			result = o.time - this.time;
		}
		return result >0? 1: (result <0? -1: 0);
	}
}
