package com.zenlanex.bee.common.cache;

import java.util.concurrent.TimeUnit;

/**
 * <b>Description(描述)：可缓存接口</b><br>
 *
 * 此接口用于被<b>Cache</b>注解的方法返回值中，<br>
 * 实现此方法，可自定义返回值缓存的时长，单位<br>
 */
public interface ICacheable<T> {
    /**
     * 返回缓存的时长<br>
     * 需配合<b>timeUnit</b>使用<br>
     *
     * @see {@link java.util.concurrent.TimeUnit}
     * @return ttl
     */
    public long ttl();

    /**
     * 返回缓存的时间单位<br>
     * 需配合<b>ttl</b>使用<br>
     *
     * @see {@link java.util.concurrent.TimeUnit}
     * @return timeUnit
     */
    public TimeUnit timeUnit();

    /**
     * 返回入库的实例<br>
     *
     * @return 缓存的对象
     */

    public T value();

}
