package com.zenlanex.bee.common.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The keys are evaluated against the arguments before the method runs. Each key is expired after
 * evictDelayMilliSecs, but only if the method returns normally. With an empty keys array nothing
 * is touched.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CacheEvict {

    /**
     * 需要删除的key<br>
     * 
     * 例：<br>
     * 
     * <pre>
     * &#064;CacheEvict(keys={"#param.key","'hello'+#param2"})
     * public boolean deleteSth(CookieParam param,String param2){
     *     return true;
     * }
     * 此处key值为param对象中的key属性字段与param2字段
     * 如果是直接执行表达式，记得用引号括起来'xxxxx'
     * </pre>
     * 
     * @return keys
     */
    public String[] keys() default {};

    /**
     * key前缀<br>
     * 
     * 例：“redis.core”<br>
     * 
     * @return prefix
     */
    public String prefix() default "";

    /**
     * 删除延迟时间（毫秒）<br>
     * 方法执行后，key在此时间后过期<br>
     * 
     * @return evictDelayMilliSecs
     */
    public long evictDelayMilliSecs() default 50;

}
