/*
 * Spring AOP aspect that implements the Cache, MapCache and CacheEvict method annotations on top
 * of RedisHelper. For Cache it builds a SpEL context from the call and evaluates the key. It
 * returns a stored value if there is one; otherwise it runs the method and stores any non-null
 * result. MapCache does the same with a fixed key and a hash. CacheEvict evaluates its keys, runs
 * the method, then sets each key to expire after a delay.
 */
package com.zenlanex.bee.common.cache;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * <b>Description(描述)：缓存切面</b><br>
 */
@Aspect
@Component
public class ZenlaNexCacheInterceptor {

    private static final Logger log = LoggerFactory.getLogger(ZenlaNexCacheInterceptor.class);

    static final String OPERATION_CACHE = "cache";

    static final String OPERATION_EVICT = "evict";

    @Autowired
    private RedisHelper cache;

    /**
     * One parser serves every call, but expressions are parsed again on each call.
     */
    private ExpressionParser   parser = new SpelExpressionParser();

    public ZenlaNexCacheInterceptor() {
    }

    @Pointcut("@annotation(com.zenlanex.bee.common.cache.Cache)")
    public void bucketCachePointcut() {
    }

    @Pointcut("@annotation(com.zenlanex.bee.common.cache.MapCache)")
    public void mapCachePointcut() {
    }

    @Pointcut("@annotation(com.zenlanex.bee.common.cache.CacheEvict)")
    public void evictPointcut() {
    }

    @Around("bucketCachePointcut()")
    public Object aroundBucketCacheNotice(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        Class returnClazz = method.getReturnType();
        // findAnnotation returns an annotation that honours AliasFor, so setting either value or
        // key is read back through key().
        Cache cacheAnnotation = AnnotationUtils.findAnnotation(method, Cache.class);
        return  opsForCache(pjp, cacheAnnotation, returnClazz);
    }

    @Around("mapCachePointcut()")
    public Object aroundMapCacheNotice(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        Class returnClazz = method.getReturnType();
        MapCache cacheAnnotation = method.getAnnotation(MapCache.class);
        return opsForCacheMap(pjp, cacheAnnotation, returnClazz);
    }

    @Around("evictPointcut()")
    public Object aroundEvictNotice(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        CacheEvict evictAnnotation = method.getAnnotation(CacheEvict.class);
        // Keys are evaluated before proceed, so they see the arguments as passed, before the
        // method can change them.
        List<String> keys = generateKeys(evictAnnotation, buildEvaluationContext(pjp));
        Object object = pjp.proceed();
        keys.forEach(k -> {
            try {
                // Evict does not delete the key; it shortens its life to evictDelayMilliSecs. With
                // the default of 50, the key lingers 50 ms after the method returns. This runs
                // only if proceed did not throw.
                cache.expireHash(k, evictAnnotation.evictDelayMilliSecs(), TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                log.error("failed to evict key: " + k);
                // One failed expire stops the remaining keys and replaces the method's result with
                // this exception, even though the method already ran.
                throw new CacheException(e);
            }
        });
        return object;
    }

    /**
     * SpEL root: #root.methodName, #root.method and #root.args resolve to these fields through
     * Lombok-generated getters.
     */
    @Data
    @AllArgsConstructor
    class RootObject {
        String methodName;
        Method method;
        Object[] args;

    }

    private StandardEvaluationContext buildEvaluationContext(ProceedingJoinPoint pjp) {
        StandardEvaluationContext context = new StandardEvaluationContext();

        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        Object[] args = pjp.getArgs();
        String methodName = method.getName();
        Parameter[] parameters = method.getParameters();
        // 填入参数
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // These are real parameter names only when the class is compiled with parameter
                // metadata. Otherwise they read arg0, arg1 and so on, and #name expressions using
                // source names resolve to null.
                String name = parameters[i].getName();
                context.setVariable(name, args[i]);
            }
        }
        // 填入#root相关数据
        RootObject root = new RootObject(methodName, method, args);
        context.setRootObject(root);
        return context;
    }

    private Object opsForCache(ProceedingJoinPoint pjp, Cache cacheAnnotation, Class returnClazz) throws Throwable {
        //        根据返回值类型判断后续判断逻辑
        long ttl = cacheAnnotation.ttl();
        TimeUnit timeUnit = cacheAnnotation.unit();
        String key = generateKey(cacheAnnotation, buildEvaluationContext(pjp));
        Object cachedResult = null;
        // For ICacheable returns only the bare value is stored. A hit therefore reads it back with
        // realClass and rewraps it with no ttl, so the caller gets a CacheableWrapper.
        if (ICacheable.class.isAssignableFrom(returnClazz)) {
            cachedResult = cache.get(key, cacheAnnotation.realClass());
            if (cachedResult != null) {
                cachedResult = new CacheableWrapper(cachedResult);
            }
        } else {
            cachedResult = cache.get(key, returnClazz);
        }
        // A stored null can't be told from a miss, so a method whose result was null runs on every
        // call.
        if (cachedResult != null) {
            if (log.isDebugEnabled()) {
                log.debug("get result from cache, key: " + key);
            }
            return cachedResult;
        }
        Object returnValue = pjp.proceed();
        //        如果从数据库取到数据后方法仍为null，则不对其进行缓存
        if (returnValue != null) {
            Object cacheObject = returnValue;
            // The result's ttl and unit replace the annotation's. With annotation ttl 10 seconds
            // and a result of ttl 5 minutes, the value is stored for 5 minutes; a one-argument
            // wrapper gives ttl 0 and so no expiry.
            if (ICacheable.class.isAssignableFrom(returnClazz)) {
                ICacheable cacheable = (ICacheable) returnValue;
                ttl = cacheable.ttl();
                timeUnit = cacheable.timeUnit();
                cacheObject = cacheable.value();
            }
            if(log.isDebugEnabled()) {
                log.debug("cache result, key: " + key);
            }
            // A ttl of 0 or a null unit stores without expiry; any other ttl, negative included,
            // takes the timed put.
            if (ttl != 0 && timeUnit != null) {
                cache.put(key, cacheObject, ttl, timeUnit);
            } else {
                cache.put(key, cacheObject);
            }
        }
        return returnValue;
    }

    private Object opsForCacheMap(ProceedingJoinPoint pjp, MapCache cacheAnnotation, Class returnClazz) throws Throwable {
        long ttl = cacheAnnotation.ttl();
        TimeUnit timeUnit = cacheAnnotation.unit();
        // The annotation's key is used as-is: it is not evaluated as SpEL and not prefixed here,
        // so every call shares one map regardless of arguments.
        Object cachedResult = cache.getHash(cacheAnnotation.key(), returnClazz);
        if (cachedResult != null) {
            return cachedResult;
        }
        Object returnValue = pjp.proceed();
        // A null or non-map result falls through to CacheException after the method has already
        // run.
        if (returnValue instanceof Map) {
            Map cacheMap = (Map) returnValue;
            if (returnValue != null) {
                if (ttl != 0 && timeUnit != null) {
                    cache.putHash(cacheAnnotation.key(), cacheMap, ttl, timeUnit);
                } else {
                    cache.putHash(cacheAnnotation.key(), cacheMap);
                }
            }
            return returnValue;
        }
        throw new CacheException("must return a map");
    }

    List<String> generateKeys(CacheEvict evictAnnotation, StandardEvaluationContext context) {
        String keyPrefix = evictAnnotation.prefix();
        String[] keySpELArray = evictAnnotation.keys();
        List<String> keys = new LinkedList<>();
        // Every expression gets the same prefix. An empty keys array gives an empty list, so the
        // evict advice then only runs the method.
        for (String keySpEL : keySpELArray) {
            keys.add(generateKey(keyPrefix, keySpEL, context));
        }
        return keys;
    }

    String generateKey(Cache cacheAnnotation, StandardEvaluationContext context) {
        String keyPrefix = cacheAnnotation.prefix();
        String keySpEL = cacheAnnotation.key();
        return generateKey(keyPrefix, keySpEL, context);
    }

    /**
     * For example, prefix "com.zenlanex.bee.demo" with an expression yielding "42" gives
     * "com.zenlanex.bee.demo.42". An empty prefix returns the identifier alone. A null identifier
     * with a prefix becomes "prefix.null".
     */
    String generateKey(String keyPrefix, String keySpEL, StandardEvaluationContext context) {
        Expression exp = parser.parseExpression(keySpEL);
        // SpEL converts the result to String, so a numeric id 42 becomes "42".
        String keyIdentifier = exp.getValue(context, String.class);
        if (StringUtils.isEmpty(keyPrefix)) {
            return keyIdentifier;
        }
        return String.format("%s.%s", keyPrefix, keyIdentifier);
    }
}
