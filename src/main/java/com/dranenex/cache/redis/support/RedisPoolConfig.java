/*
 * A plain bean: each added field has a getter and a setter with no checks, and the Jedis pool
 * settings are inherited.
 */
package com.dranenex.cache.redis.support;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Pool settings plus the server's address, password, timeout and database, filled by
 * RedisClientFactoryAdapter.
 */
public class RedisPoolConfig extends JedisPoolConfig {
	private String host;
	private int port;
	private String password;
	/**
	 * Milliseconds, as Jedis reads it; the same value is used for connecting and for reading.
	 */
	private int timeout;
	/**
	 * Of the clients shown, only SingleRedisClient passes it on; when unset it stays 0.
	 */
	private int database;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getDatabase() {
		return database;
	}

	public void setDatabase(int database) {
		this.database = database;
	}
}
