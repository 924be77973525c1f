/*
 * Holds a value together with an optional per-result ttl and unit. The aspect reads these in place
 * of the annotation's ttl, and wraps cache hits with the one-argument form.
 */
package com.zenlanex.bee.common.cache;

import java.util.concurrent.TimeUnit;

/**
 * <b>Description(描述)：可缓存正式类</b><br>
 */
public class CacheableWrapper<T> implements ICacheable<T> {

    private T   value;
    private long    ttl;
    private TimeUnit timeUnit;

    /**
     * Leaves ttl at 0 and timeUnit null, which the aspect treats as no expiry.
     */
    public CacheableWrapper(T value) {
        this.value = value;
    }

    public CacheableWrapper(T value, long ttl, TimeUnit timeUnit) {
        this.value = value;
        this.ttl = ttl;
        this.timeUnit = timeUnit;
    }

    @Override
    public long ttl() {
        return ttl;
    }

    @Override
    public TimeUnit timeUnit() {
        return timeUnit;
    }

    @Override
    public T value() {
        return value;
    }
}
