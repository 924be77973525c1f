/*
 * Wraps a RedissonClient. Single values go through buckets, and maps go through local-cached maps
 * that all share one options instance. The aspect calls get then put for single values, getHash
 * then putHash for maps, and expireHash on evict; shutdown closes the client.
 */
package com.zenlanex.bee.common.cache;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.api.LocalCachedMapOptions;
import org.redisson.api.RBucket;
import org.redisson.api.RKeys;
import org.redisson.api.RLocalCachedMap;
import org.redisson.api.RedissonClient;

/**
 * <b>Description(描述)：缓存操作类</b><br>
 */
public class RedisHelper {


    /**
     * These default local-cache options are shared by every map call, so each one opens its key
     * with the same settings.
     */
    LocalCachedMapOptions options = LocalCachedMapOptions.defaults();
    private RedissonClient redissonClient;

    public RedisHelper(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    public void put(String key, Object object, long ttl, TimeUnit unit) {
        RBucket rb = redissonClient.getBucket(key);
        rb.set(object, ttl, unit);
    }

    public void put(String key, Object object) {
        RBucket rb = redissonClient.getBucket(key);
        rb.set(object);
    }

    public <T> T get(String key, Class<T> clazz) {
        // clazz plays no part in the read: the value comes back as the client's codec decoded it
        // and is cast unchecked to T.
        RBucket<T> rb = redissonClient.getBucket(key);
        return rb.get();
    }

    public void delete(String key) {
        RKeys keys = redissonClient.getKeys();
        keys.delete(key);
    }

    public void delayExpire(String key, long duration, TimeUnit timeUnit) {
        RBucket rb = redissonClient.getBucket(key);
        rb.expire(duration, timeUnit);
    }

    public <V> void putHash(String key, Map<String, V> map, long duration, TimeUnit timeUnit) {
        RLocalCachedMap<String, V> rMap = redissonClient.getLocalCachedMap(key, options);
        // Clearing first replaces the stored map instead of merging into it, so entries missing
        // from the new map are gone afterwards.
        rMap.clear();
        rMap.putAll(map);
        rMap.expire(duration, timeUnit);
    }

    public <V> void putHash(String key, Map<String, V> map) {
        RLocalCachedMap<String, V> rMap = redissonClient.getLocalCachedMap(key, options);
        rMap.clear();
        rMap.putAll(map);
    }

    public <V> Map<String, V> getHash(String key, Class<V> valueClass) {
        RLocalCachedMap<String, V> rMap = redissonClient.getLocalCachedMap(key, options);
        // Returns null for a missing key so a miss differs from an empty map; otherwise it returns
        // the live Redisson map object itself.
        if (!rMap.isExists()) {
            return null;
        }
        return rMap;
    }

    public void expireHash(String key, long ttl, TimeUnit timeUnit) {
        RLocalCachedMap rMap = redissonClient.getLocalCachedMap(key, options);
        rMap.expire(ttl, timeUnit);
    }

    /**
     * Shuts the Redisson client down; the context calls it when it closes.
     */
    public void shutdown() {
        redissonClient.shutdown();
    }

}
