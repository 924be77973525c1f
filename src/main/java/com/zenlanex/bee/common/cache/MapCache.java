package com.zenlanex.bee.common.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * The method must return a Map, which is stored as a hash under the literal key. The key is not
 * SpEL and has no prefix. A ttl of 0 means no expiry.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MapCache {

    /**
     * hash的key，按字面使用<br>
     * 
     * 例：<br>
     * 
     * <pre>
     * &#064;MapCache(key = "com.zenlanex.bee.demo.map", ttl = 10)
     * public Map&lt;String, String&gt; demo(){
     *     return map;
     * }
     * </pre>
     * 
     * @return key
     */
    public String key();

    /**
     * 缓存的过期时间<br>
     * 默认无过期时间
     * 
     * @return ttl
     */
    public long ttl() default 0;

    /**
     * ttl的单位<br>
     * 默认秒<br>
     * 
     * @return unit
     */
    public TimeUnit unit() default TimeUnit.SECONDS;

}
