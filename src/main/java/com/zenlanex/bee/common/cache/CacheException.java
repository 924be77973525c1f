/*
 * Unchecked exception the cache aspect throws when an evict call fails or a map-cached method
 * returns no map.
 */
package com.zenlanex.bee.common.cache;

/**
 * <b>Description(描述)：缓存异常</b><br>
 */
public class CacheException extends RuntimeException {

    public CacheException(String err) {
        super(err);
    }

    public CacheException(Throwable e) {
        super(e);
    }

    public CacheException(String error, Throwable e) {
        super(error, e);
    }
}
