/*
 * Serves RedisClient from a Redis cluster: every method hands its arguments straight to one
 * JedisCluster and returns its reply unchanged. JedisCluster routes each key to the node that owns
 * its slot, so callers never pick a node.
 */
package com.dranenex.cache.redis.client;

import com.dranenex.cache.redis.support.RedisPoolConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

import java.util.Map;
import java.util.Set;

/**
 * A Redis cluster, found from the configured node; JedisCluster borrows and gives back a
 * connection of the right node on each call.
 */
public class ClusterRedisClient implements RedisClient {
	private final JedisCluster jedisCluster;

	public ClusterRedisClient(RedisPoolConfig config){
		// The configured host and port are only a seed from which JedisCluster learns the cluster.
		// The one timeout serves as both the connect and the read timeout, and the config also
		// supplies the pool settings for each node.
		jedisCluster = new JedisCluster(new HostAndPort(config.getHost(), config.getPort()), config.getTimeout(), config.getTimeout(), JedisCluster.DEFAULT_MAX_ATTEMPTS, config.getPassword(), config);
	}

	@Override
	public byte[] hget(byte[] key, byte[] fieldKey) {
		return jedisCluster.hget(key, fieldKey);
	}

	@Override
	public Long hset(byte[] key, byte[] fieldKey, byte[] val) {
		return jedisCluster.hset(key, fieldKey, val);
	}

	@Override
	public Long expire(byte[] key, int seconds) {
		return jedisCluster.expire(key, seconds);
	}

	@Override
	public Long hdel(byte[] key, byte[]... fieldKey) {
		return jedisCluster.hdel(key, fieldKey);
	}

	@Override
	public Set<byte[]> hkeys(byte[] key) {
		return jedisCluster.hkeys(key);
	}

	@Override
	public Long del(String key) {
		return jedisCluster.del(key);
	}

	@Override
	public Long del(byte[] key) {
		return jedisCluster.del(key);
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		return jedisCluster.hgetAll(key);
	}
}
