/*
 * Gives the single-server and sharded clients one body. Each command is wrapped in a lambda and
 * run by call, which borrows a connection from the pool, runs the command and gives the connection
 * back. The type bound lets T take both byte-array and String commands, as the two forms of del
 * need.
 */
package com.dranenex.cache.redis.client;

import redis.clients.jedis.commands.BinaryJedisCommands;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.util.Pool;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A RedisClient over a Jedis pool: each call borrows a connection and closing it gives it back.
 */
abstract class PooledRedisClient<T extends BinaryJedisCommands & JedisCommands & Closeable> implements RedisClient {
	private final Pool<T> pool;

	PooledRedisClient(Pool<T> pool){
		this.pool = pool;
	}

	/**
	 * The try-with-resources closes the borrowed connection even when the command throws, and
	 * closing returns it to the pool. IOException, which Closeable.close may declare, becomes an
	 * unchecked JedisException.
	 */
	private <R> R call(Function<T, R> command){
		try (T redis = pool.getResource()) {
			return command.apply(redis);
		} catch (IOException e) {
			throw new JedisException(e);
		}
	}

	@Override
	public byte[] hget(byte[] key, byte[] fieldKey) {
		return call(redis -> redis.hget(key, fieldKey));
	}

	@Override
	public Long hset(byte[] key, byte[] fieldKey, byte[] val) {
		return call(redis -> redis.hset(key, fieldKey, val));
	}

	@Override
	public Long expire(byte[] key, int seconds) {
		return call(redis -> redis.expire(key, seconds));
	}

	@Override
	public Long hdel(byte[] key, byte[]... fieldKey) {
		return call(redis -> redis.hdel(key, fieldKey));
	}

	@Override
	public Set<byte[]> hkeys(byte[] key) {
		return call(redis -> redis.hkeys(key));
	}

	@Override
	public Long del(String key) {
		return call(redis -> redis.del(key));
	}

	@Override
	public Long del(byte[] key) {
		return call(redis -> redis.del(key));
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		return call(redis -> redis.hgetAll(key));
	}
}
