/*
 * Builds one RedisClient in a static initializer from cache.properties. Pool settings come from
 * named properties with fixed defaults, and the policy property picks SingleRedisClient,
 * ClusterRedisClient or ShardedRedisClient. getResource only returns the stored client. The three
 * getProperty overloads share one rule: a null or empty value yields the default, and any other
 * value is trimmed and converted.
 */
package com.dranenex.cache.redis.support;

import com.dranenex.cache.redis.client.ClusterRedisClient;
import com.dranenex.cache.redis.client.RedisClient;
import com.dranenex.cache.redis.client.ShardedRedisClient;
import com.dranenex.cache.redis.client.SingleRedisClient;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.properties.PropertiesFile;

import java.util.Map;

public class RedisClientFactoryAdapter{
    private static RedisClient redisClient;
    static {
        try {
            Map<String, String> props = PropertiesFile.properties2Map("cache.properties");
            RedisPoolConfig poolConfig = new RedisPoolConfig();
            poolConfig.setHost(getProperty(props, "host", "127.0.0.1"));
            poolConfig.setPort(getProperty(props, "port", 6379));
            // Read directly, so an absent password stays null, and a present value is neither
            // trimmed nor defaulted.
            poolConfig.setPassword(props.get("password"));

            poolConfig.setTimeout(getProperty(props, "timeout", 2000));

            poolConfig.setBlockWhenExhausted(getProperty(props,"blockWhenExhausted",true));
            poolConfig.setMaxIdle(getProperty(props,"maxIdle",10));
            poolConfig.setMinIdle(getProperty(props,"minIdle",5));
            poolConfig.setMaxTotal(getProperty(props,"maxTotal",10000));
            poolConfig.setMaxWaitMillis(getProperty(props,"maxWait",100));

            poolConfig.setTestWhileIdle(getProperty(props,"testWhileIdle",false));
            poolConfig.setTestOnBorrow(getProperty(props,"testOnBorrow",true));
            poolConfig.setTestOnReturn(getProperty(props,"testOnReturn",false));
            poolConfig.setNumTestsPerEvictionRun(getProperty(props,"numTestsPerEvictionRun",10));
            poolConfig.setMinEvictableIdleTimeMillis(getProperty(props,"minEvictableIdleTimeMillis",1000));
            poolConfig.setSoftMinEvictableIdleTimeMillis(getProperty(props,"softMinEvictableIdleTimeMillis",10));
            poolConfig.setTimeBetweenEvictionRunsMillis(getProperty(props,"timeBetweenEvictionRunsMillis",10));

            poolConfig.setLifo(getProperty(props,"lifo",false));
            poolConfig.setDatabase(getProperty(props,"database",0));

            // Only "single", "cluster" or "sharded" create a client. Any other value leaves
            // redisClient null, and getResource() then returns null.
            switch (getProperty(props, "policy", "single")) {
                case "single":
                    redisClient=new SingleRedisClient(poolConfig);
                    break;
                case "cluster":
                    redisClient=new ClusterRedisClient(poolConfig);
                    break;
                case "sharded":
                    redisClient=new ShardedRedisClient(poolConfig);
                    break;
            }
        } catch (CustomException e) {
            // If loading the properties throws CustomException, the trace is printed and
            // redisClient stays null.
            e.printStackTrace();
        }
    }

    public static RedisClient getResource() {
        return redisClient;
    }

    /**
     * A value of only spaces passes the length check and is trimmed, so it returns an empty string
     * instead of the default.
     */
    private static String getProperty(Map<String, String> props, String key, String defaultValue) {
        return (props.get(key) != null && props.get(key).length() > 0) ? props.get(key).trim() : defaultValue;
    }

    /**
     * Non-numeric text throws NumberFormatException, which the initializer's CustomException
     * handler does not catch. A value of only spaces fails the same way, because it trims to an
     * empty string.
     */
    private static int getProperty(Map<String, String> props, String key, int defaultValue) {
        return (props.get(key) != null && props.get(key).length() > 0) ? Integer.parseInt(props.get(key).trim()) : defaultValue;
    }

    /**
     * Only true, in any letter case, gives true. A set value such as yes or 1 gives false, not the
     * default.
     */
    private static boolean getProperty(Map<String, String> props, String key, boolean defaultValue) {
        return (props.get(key) != null && props.get(key).length() > 0) ? "true".equalsIgnoreCase(props.get(key).trim()) : defaultValue;
    }


}
