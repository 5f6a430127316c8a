/*
 * Reaches one server through a JedisPool; the config supplies the pool settings plus host, port,
 * timeout, password and database index.
 */
package com.dranenex.cache.redis.client;

import com.dranenex.cache.redis.support.RedisPoolConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * One Redis server, through a JedisPool.
 */
public class SingleRedisClient extends PooledRedisClient<Jedis> {

	public SingleRedisClient(RedisPoolConfig config){
		super(new JedisPool(config, config.getHost(), config.getPort(), config.getTimeout(), config.getPassword(), config.getDatabase()));
	}
}
