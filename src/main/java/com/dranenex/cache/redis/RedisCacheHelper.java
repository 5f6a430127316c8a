/*
 * Wraps one static RedisClient, taken from RedisClientFactoryAdapter when the class loads, with
 * hash and key operations that RedisCache calls. Each operation checks the field and then
 * delegates the Redis command to that client. hkeys and del(String) are instance methods; the rest
 * are static.
 */
package com.dranenex.cache.redis;

import com.dranenex.cache.redis.client.RedisClient;
import com.dranenex.cache.redis.support.RedisClientFactoryAdapter;

import java.util.Map;
import java.util.Set;

public class RedisCacheHelper {
    private static RedisClient redisClient;

    static {
        redisClient= RedisClientFactoryAdapter.getResource();
    }

    public static RedisClient getResource() {
        return redisClient;
    }

    public static byte[] hget(final byte[] key, final byte[] fieldKey) {
        if (redisClient != null) {
            return redisClient.hget(key, fieldKey);
        } else {
            redisClient = getResource();
            return redisClient.hget(key, fieldKey);
        }
    }

    public static void hset(final byte[] key, final byte[] fieldKey, final byte[] val) {
        if (redisClient != null) {
            redisClient.hset(key, fieldKey, val);
        } else {
            redisClient = getResource();
            redisClient.hset(key, fieldKey, val);
        }
    }

    /**
     * The expiry is set on the whole hash key after the field is written. As a result, every timed
     * write restarts the countdown for all fields in that region.
     */
    public static void hset(final byte[] key, final byte[] fieldKey, final byte[] val, int expireInSec) {
        if (redisClient != null) {
            redisClient.hset(key, fieldKey, val);
            redisClient.expire(key, expireInSec);
        } else {
            redisClient = getResource();
            redisClient.hset(key, fieldKey, val);
            redisClient.expire(key, expireInSec);
        }
    }

    /**
     * Varargs lets one call remove several fields of the same hash; RedisCache passes one field.
     */
    public static void hdel(final byte[] key, byte[]... fieldKey) {
        if (redisClient != null) {
            redisClient.hdel(key, fieldKey);
        } else {
            redisClient = getResource();
            redisClient.hdel(key, fieldKey);
        }
    }

    public Set<byte[]> hkeys(final byte[] key) {
        if (redisClient != null) {
            return redisClient.hkeys(key);
        } else {
            redisClient = getResource();
            return redisClient.hkeys(key);
        }
    }

    public void del(String key) {
        if (redisClient != null) {
            redisClient.del(key);
        } else {
            redisClient = getResource();
            redisClient.del(key);
        }
    }

    /**
     * Deletes the whole hash, which is how RedisCache.clear empties a region.
     */
    public static void del(final byte[] key) {
        if (redisClient != null) {
            redisClient.del(key);
        } else {
            redisClient = getResource();
            redisClient.del(key);
        }
    }

    /**
     * Returns every field and value of the hash as raw bytes, which RedisCache deserializes.
     */
    public static Map<byte[], byte[]> hgetAll(byte[] key) {
        if (redisClient != null) {
            return redisClient.hgetAll(key);
        } else {
            redisClient = getResource();
            return redisClient.hgetAll(key);
        }
    }


}
