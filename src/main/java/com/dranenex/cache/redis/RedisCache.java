/*
 * Implements Cache over one Redis hash: the hash key is the region name as bytes, and each entry
 * is a hash field whose name and value are both Kryo-serialized. All Redis access goes through the
 * static methods of RedisCacheHelper. A null value in put removes the field and clear deletes the
 * whole hash. getCacheMap and setCacheMap copy all entries out of the hash or into it.
 */
package com.dranenex.cache.redis;

import com.dranenex.cache.core.Cache;
import com.dranenex.cache.map.CacheObj;
import com.dranenex.cache.redis.util.KryoSerializer;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.properties.PropertiesFile;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RedisCache implements Cache {

    /**
     * Byte form of region, using the platform default charset. Every Redis call uses these bytes
     * rather than the string, so they must be reset whenever region changes.
     */
    protected byte[] region2;

    /**
     * Uses the plain name redis, without the namespace prefix that the other constructor applies.
     */
    public RedisCache() throws CustomException {
        this.region = "redis";
        region2 = region.getBytes();
    }

    protected String region = "redis";

    /**
     * A null or empty region becomes _ before the namespace prefix is added. The helper argument
     * is not stored; calls go through RedisCacheHelper's static methods.
     */
    public RedisCache(String region, RedisCacheHelper redisCacheHelper) throws CustomException {
        if (region == null || region.isEmpty()) {
            region = "_";
        }
        region = getRegionName(region);
        this.region = region;
        region2 = region.getBytes();
    }

    /**
     * Reads cache.properties on each call. With redis.namespace set to app, the region orders
     * becomes app:orders; a missing or empty namespace leaves the region unchanged.
     */
    private String getRegionName(String region) throws CustomException {
        Map<String, String> propertyMap = PropertiesFile.properties2Map("cache.properties");
        String nameSpace = propertyMap.get("redis.namespace");
        if(nameSpace!=null && !nameSpace.isEmpty()){
            return nameSpace+":"+region;
        }
        return region;
    }

    /**
     * Fields match only when the serialized bytes are identical, so two keys that are equal in
     * Java but serialize differently would occupy separate fields.
     */
    protected byte[] getKeyName(Object key) throws IOException{
        return KryoSerializer.serialize(key);
    }

    protected Object getKeyNameFromByte(byte[] bytes) throws IOException {
        return KryoSerializer.deserialize(bytes);
    }

    @Override
    public final Object get(Object key) throws CustomException {
        if (key == null) {
            return null;
        }
        Object obj = null;
        //redis 使用hash保存
        try {
            byte[] b = RedisCacheHelper.hget(region2, getKeyName(key));
            if (b != null) {
                obj = KryoSerializer.deserialize(b);
            }

        } catch (Exception e) {
            // An IOException or NullPointerException during the read or deserialization deletes
            // the stored field, so the bad bytes are not read again. Any other exception is
            // swallowed. In every failure the result is null, but a CustomException thrown by
            // remove itself is not caught.
            if(e instanceof IOException || e instanceof NullPointerException){
                remove(key);//反序列化失败
            }
        }
        return obj;
    }

    @Override
    public final void put(Object key, Object value) throws CustomException {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
        } else {
            //redis 使用hash保存
            //获取数据序列化并保存
            try {
                RedisCacheHelper.hset(region2, getKeyName(key), KryoSerializer.serialize(value));
            } catch (Exception e) {
                throw new CustomException(e);
            }
        }

    }

    @Override
    public void remove(Object key) throws CustomException {
        if (key == null) {
            return;
        }
        //redis 使用hash保存

        try {
            RedisCacheHelper.hdel(region2, getKeyName(key));
        } catch (Exception e) {
            throw new CustomException(e);
        }

    }

    @Override
    public void clear() throws CustomException {
        //redis 使用hash保存

        try {
            RedisCacheHelper.del(region2);
        } catch (Exception e) {
            throw new CustomException(e);
        }

    }


    @Override
    public final CacheObj<Object> getCacheObj(Object key) {
        return null;
    }

    @Override
    public CacheObj<Object> getCacheObj_(Object key) {
        return null;
    }

    //过期时间作用于整个region的hash
    public void put(Object key, Object value, Integer expireInSec) throws CustomException {
        if (key == null) {
            return;
        }

        if (value == null) {
            remove(key);
        } else {
            //redis 使用hash保存
            //获取数据序列化并保存
            try {
                RedisCacheHelper.hset(region2, getKeyName(key), KryoSerializer.serialize(value),expireInSec);
            } catch (Exception e) {
                throw new CustomException(e);
            }
        }

    }
    @Override
    public Map<Object, Object> getCacheMap() {
        // An entry whose key or value fails to deserialize with IOException is printed and left
        // out of the returned map.
        Map<byte[],byte[]> map = RedisCacheHelper.hgetAll(region2);
        Map<Object,Object> lMap = new LinkedHashMap<>();
        for(Map.Entry<byte[],byte[]> entry:map.entrySet()){
            try {
                lMap.put(getKeyNameFromByte(entry.getKey()),KryoSerializer.deserialize(entry.getValue()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lMap;
    }

    @Override
    public void setCacheMap(Map<Object,Object> dataMap) {
        if(dataMap==null)return;
        for(Map.Entry<Object,Object> entry:dataMap.entrySet()){
            try {
                // A null value here removes the field. A failed write is printed and the loop
                // continues with the next entry.
                put(entry.getKey(),entry.getValue());
            } catch (CustomException e) {
                e.printStackTrace();
            }
        }
    }

}
