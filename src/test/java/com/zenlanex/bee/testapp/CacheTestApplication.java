/*
 * Defines the Spring Boot application and the annotated bean that CacheTest calls. Every
 * CachedService method except notMap and forget increments the static calls counter, so a test can
 * tell a cache hit from a run of the body. The annotations cover the key forms: prefix only,
 * prefix with SpEL key, a full SpEL expression, a literal hash key, and an eviction keyed by a
 * property of the argument.
 */
package com.zenlanex.bee.testapp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.zenlanex.bee.common.cache.Cache;
import com.zenlanex.bee.common.cache.CacheEvict;
import com.zenlanex.bee.common.cache.CacheableWrapper;
import com.zenlanex.bee.common.cache.ICacheable;
import com.zenlanex.bee.common.cache.MapCache;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;

/**
 * The tests' application: it sits outside com.zenlanex.bee.common, so only the library's
 * auto-configuration joins the cache to it.
 */
@SpringBootApplication
public class CacheTestApplication {

    @Data
    @AllArgsConstructor
    public static class Item {
        /**
         * The id is all that find's cache key uses, as CacheTest shows with test.item.7.
         */
        String id;
        String name;
    }

    @Component
    public static class CachedService {

        /** How many times a method body ran. */
        static int calls;

        @Cache(prefix = "test.item", ttl = 30)
        public String find(Item item) {
            calls++;
            return item.getName();
        }

        @Cache(prefix = "test.plain")
        public String plain(Object argument) {
            calls++;
            return "plain " + argument;
        }

        @Cache(prefix = "test.wrapped", key = "#name")
        public ICacheable<String> wrapped(String name) {
            calls++;
            // The annotation sets no ttl, so the wrapper's 40 seconds is the only expiry.
            return new CacheableWrapper<>("wrapped " + name, 40, TimeUnit.SECONDS);
        }

        /**
         * The annotation's value is a complete SpEL key with no prefix, evaluated against the
         * call's arguments.
         */
        @Cache("'hello'.concat(#root.args[0])")
        public String hello(String name) {
            calls++;
            return "hello " + name;
        }

        @MapCache(key = "test.map", ttl = 30)
        public Map<String, Integer> map() {
            calls++;
            Map<String, Integer> map = new HashMap<>();
            map.put("one", 1);
            map.put("two", 2);
            return map;
        }

        /**
         * Returns a non-Map on purpose, so CacheTest can expect CacheException.
         */
        @MapCache(key = "test.notmap")
        public Object notMap() {
            return "not a map";
        }

        /**
         * Evicts test.item.<id> 200 ms after the method returns normally, and not when it throws.
         */
        @CacheEvict(prefix = "test.item", keys = "#item.id", evictDelayMilliSecs = 200)
        public void forget(Item item, boolean fail) {
            if (fail) {
                throw new IllegalStateException("failed");
            }
        }
    }
}
