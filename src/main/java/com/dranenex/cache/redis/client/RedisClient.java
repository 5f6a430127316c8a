/*
 * Keys and hash fields are raw bytes, apart from the String form of del; the cluster,
 * single-server and sharded clients each implement it.
 */
package com.dranenex.cache.redis.client;

import java.util.Map;
import java.util.Set;

/**
 * The Redis commands RedisCacheHelper calls, whatever the server layout.
 */
public interface RedisClient {

	public byte[] hget(byte[] key, byte[] fieldKey);
	public Long hset(byte[] key, byte[] fieldKey, byte[] val);
	public Long expire(byte[] key, int seconds);
	public Long hdel(byte[] key, byte[]... fieldKey);
	public Set<byte[]> hkeys(byte[] key);
	public Long del(String key);
	public Long del(byte[] key);
	public Map<byte[], byte[]> hgetAll(byte[] key);
}
