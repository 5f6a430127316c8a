/*
 * Builds a pool of ShardedJedis over a single shard, then leaves every command to
 * PooledRedisClient.
 */
package com.dranenex.cache.redis.client;

import com.dranenex.cache.redis.support.RedisPoolConfig;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

import java.util.Collections;

/**
 * Client-side sharding through a ShardedJedisPool, with the configured server as its one shard.
 */
public class ShardedRedisClient extends PooledRedisClient<ShardedJedis> {

	@SuppressWarnings("unchecked")
	public ShardedRedisClient(RedisPoolConfig config){
		// The raw GenericObjectPoolConfig cast is what needs the unchecked suppression; the pool
		// settings come from the same config as the address.
		super(new ShardedJedisPool((GenericObjectPoolConfig) config, Collections.singletonList(shard(config))));
	}

	private static JedisShardInfo shard(RedisPoolConfig config){
		JedisShardInfo shard = new JedisShardInfo(config.getHost(), config.getPort(), config.getTimeout());
		// The constructor used above takes no password, so it is set through the setter.
		shard.setPassword(config.getPassword());
		return shard;
	}
}
