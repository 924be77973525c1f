/*
 * Drives CachedService through its cache annotations and RedisHelper directly, then checks what
 * was stored in Redis. Each test first deletes the keys the tests use and resets the body-call
 * counter, so one test's leftovers cannot decide another's outcome. The counter shows whether a
 * method body ran, and the separate client reads the key, its value and its remaining ttl in
 * milliseconds.
 */
package com.zenlanex.bee.testapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.zenlanex.bee.common.cache.CacheException;
import com.zenlanex.bee.common.cache.CacheableWrapper;
import com.zenlanex.bee.common.cache.ICacheable;
import com.zenlanex.bee.common.cache.RedisHelper;
import com.zenlanex.bee.testapp.CacheTestApplication.CachedService;
import com.zenlanex.bee.testapp.CacheTestApplication.Item;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Runs against the Redis server on 127.0.0.1:6379; application.properties sets redis.database=3,
 * and {@link #redis}, a client of its own on that database, checks what was written there.
 */
@SpringBootTest
class CacheTest {

    static RedissonClient redis;

    @Autowired
    CachedService service;

    @Autowired
    RedisHelper helper;

    @BeforeAll
    static void connect() {
        Config config = new Config();
        // Database 3 must match redis.database in application.properties, or every lookup misses
        // what the cache wrote.
        config.useSingleServer().setAddress("redis://127.0.0.1:6379").setDatabase(3);
        redis = Redisson.create(config);
    }

    @AfterAll
    static void disconnect() {
        redis.shutdown();
    }

    @BeforeEach
    void clear() {
        // Deleting a key that does not exist is harmless, so the list can name every key any test
        // writes.
        redis.getKeys().delete("test.item.7", "test.item.8", "test.wrapped.ann", "helloalice", "test.map",
                "test.helper", "test.hash", "test.plain.ann", "test.plain.5");
        CachedService.calls = 0;
    }

    @Test
    void cacheStoresResultUnderPrefixAndIdWithTtl() {
        assertEquals("seven", service.find(new Item("7", "seven")));
        // The key comes from the id alone, so a different name with id 7 still hits and returns
        // "seven".
        assertEquals("seven", service.find(new Item("7", "other")));
        assertEquals(1, CachedService.calls);
        assertEquals("seven", redis.getBucket("test.item.7").get());
        long ttl = redis.getBucket("test.item.7").remainTimeToLive();
        // A ttl of 30 seconds leaves at most 30000 ms to live.
        assertTrue(ttl > 0 && ttl <= 30000, "ttl " + ttl);

        // A null result is not stored, so both calls run the body: calls goes from 1 to 3, and no
        // key exists.
        assertNull(service.find(new Item("8", null)));
        assertNull(service.find(new Item("8", null)));
        assertEquals(3, CachedService.calls);
        assertFalse(redis.getBucket("test.item.8").isExists());

        // With no key given, the argument's string form completes the key: "ann" gives
        // test.plain.ann and 5 gives test.plain.5. The repeat of "ann" is a hit, leaving calls at
        // 5.
        assertEquals("plain ann", service.plain("ann"));
        assertEquals("plain 5", service.plain(5));
        assertEquals("plain ann", service.plain("ann"));
        assertEquals(5, CachedService.calls);
        assertEquals("plain 5", redis.getBucket("test.plain.5").get());
    }

    @Test
    void cacheOfICacheableStoresValueWithWrappersTtl() {
        ICacheable<String> first = service.wrapped("ann");
        assertEquals("wrapped ann", redis.getBucket("test.wrapped.ann").get());
        long ttl = redis.getBucket("test.wrapped.ann").remainTimeToLive();
        // The wrapper's 40-second ttl is what applies, so between 30000 and 40000 ms remain.
        assertTrue(ttl > 30000 && ttl <= 40000, "ttl " + ttl);

        ICacheable<String> hit = service.wrapped("ann");
        assertEquals(1, CachedService.calls);
        // A hit comes back as a new CacheableWrapper holding the stored value with ttl 0, not as
        // the object the body returned.
        assertInstanceOf(CacheableWrapper.class, hit);
        assertEquals(first.value(), hit.value());
        assertEquals(0, hit.ttl());
    }

    @Test
    void cacheKeyGivenAsValueIsUsed() {
        assertEquals("hello alice", service.hello("alice"));
        assertEquals("hello alice", service.hello("alice"));
        assertEquals(1, CachedService.calls);
        // The SpEL expression joins 'hello' with the first argument, giving the key helloalice.
        assertEquals("hello alice", redis.getBucket("helloalice").get());
    }

    @Test
    void mapCacheStoresMapAndReturnsItFromRedis() {
        Map<String, Integer> first = service.map();
        Map<String, Integer> hit = service.map();
        assertEquals(1, CachedService.calls);
        // Copying into a HashMap compares only the entries, whatever map type the hit returns.
        assertEquals(first, new HashMap<>(hit));
        assertEquals(first, redis.getMap("test.map").readAllMap());
        long ttl = redis.getMap("test.map").remainTimeToLive();
        assertTrue(ttl > 0 && ttl <= 30000, "ttl " + ttl);

        // notMap returns a String, so the map cache rejects it with CacheException.
        assertThrows(CacheException.class, service::notMap);
    }

    @Test
    void cacheEvictExpiresKeysOnlyWhenMethodReturns() throws InterruptedException {
        service.find(new Item("7", "seven"));
        // A method that throws evicts nothing. Sleeping 400 ms, past the 200 ms eviction delay,
        // proves the key was never scheduled to expire.
        assertThrows(IllegalStateException.class, () -> service.forget(new Item("7", null), true));
        Thread.sleep(400);
        assertTrue(redis.getBucket("test.item.7").isExists());

        service.forget(new Item("7", null), false);
        Thread.sleep(400);
        // After a normal return, the key is gone once the 200 ms delay has passed.
        assertFalse(redis.getBucket("test.item.7").isExists());
    }

    @Test
    void redisHelperWritesIntoConfiguredDatabase() {
        // The helper uses the application's configured database, so the separate client on
        // database 3 sees the value.
        helper.put("test.helper", "value", 30, TimeUnit.SECONDS);
        assertEquals("value", redis.getBucket("test.helper").get());
        assertEquals("value", helper.get("test.helper", String.class));
        helper.delete("test.helper");
        assertFalse(redis.getBucket("test.helper").isExists());
    }

    @Test
    void putHashReplacesEarlierMap() {
        assertNull(helper.getHash("test.hash", String.class));
        helper.putHash("test.hash", Map.of("a", "1"));
        helper.putHash("test.hash", Map.of("b", "2"), 30, TimeUnit.SECONDS);
        // The second putHash replaces the whole hash rather than merging, so "a" is gone and only
        // "b" remains.
        assertEquals(Map.of("b", "2"), new HashMap<>(helper.getHash("test.hash", String.class)));
    }
}
