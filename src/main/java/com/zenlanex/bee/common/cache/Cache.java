package com.zenlanex.bee.common.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

import org.springframework.core.annotation.AliasFor;

/**
 * The key is SpEL evaluated to a String. By default it is the first argument's id, or the argument
 * itself when it has no id or that id is null. When the method returns an ICacheable, only value()
 * is stored, and realClass is used to read it back. A ttl of 0 means no expiry.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Cache {

    /**
     * 默认取第一个参数的id属性作为key<br>
     * 如果无法取到id，就取第一个参数<br>
     * 
     * 例：<br>
     * 
     * <pre>
     * &#064;Cache("'hello'.concat(#root.args[0])")
     * public String getHelloWorld(String name){
     *     return "hello".contact(#root.args[0]);
     * }
     *  <code>#root.methodName</code> <code>#root.method.name</code> 可取方法名<br>
     *  <code>"#root.args[0].id == null ? '当入参没有id属性时取第一个参数'.concat(#root.args[0]).concat('并拼接成字符串')  : '当入参有id属性时，就取id属性当key'.concat(#root.args[0].id).concat('字符串拼接也ok')"</code>
     *  <br>
     * </pre>
     * 
     * @return key
     */
    @AliasFor("key")
    public String value() default "T(org.springframework.beans.BeanUtils).getPropertyDescriptor(#root.args[0].getClass(), 'id') == null || #root.args[0].id == null ? #root.args[0] : #root.args[0].id";

    /**
     * 作用同value，建议优先使用key<br>
     * 
     * 例：<br>
     * 
     * <pre>
     * &#064;Cache(key="LazyRecover",prefix="com.bucket", ttl=10, unit = TimeUnit.SECONDS) <br>
     * public String demo(int i){<br>
     *   return "hello";<br>
     * }<br>
     * </pre>
     * 
     * @return key
     */
    @AliasFor("value")
    public String key() default "T(org.springframework.beans.BeanUtils).getPropertyDescriptor(#root.args[0].getClass(), 'id') == null || #root.args[0].id == null ? #root.args[0] : #root.args[0].id";

    /**
     * key的前缀<br>
     * 建议每个方法都设置一个独一无二的数据，确保不会和别的方法冲突<br>
     * 例：“com.zenlanex.bee.demo”<br>
     * 
     * @return prefix
     */
    public String prefix() default "";

    /**
     * 缓存的过期时间<br>
     * 如果设置了ttl，又返回ICacheable类型，赋值顺序ICacheable > ttl<br>
     * 默认无过期时间
     * @return ttl
     */
    public long ttl() default 0;

    /**
     * 删除延迟时间（毫秒）<br>
     * 
     * @return evictDelayMilliSecs
     */
    public long evictDelayMilliSecs() default 50;

    /**
     * ttl的单位<br>
     * 默认秒<br>
     * 
     * @return unit
     */
    public TimeUnit unit() default TimeUnit.SECONDS;

    /**
     * 存入的真实类型<br>
     * 取出时使用<br>
     * 
     * @return realClass
     */
    public Class realClass() default Object.class;

}
