/*
 * Runs the cache annotations end to end from the command line: main starts the Spring context,
 * takes the Greeter bean and, for each argument, calls greet, visit and words twice and then
 * forget. Each Greeter method sets the shared static flag ran when its body executes, and print
 * reads and clears that flag after every call. A second call that prints without the body having
 * run therefore shows the result came from the cache.
 */
package com.zenlanex.bee.example;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import com.zenlanex.bee.common.cache.Cache;
import com.zenlanex.bee.common.cache.CacheEvict;
import com.zenlanex.bee.common.cache.CacheableWrapper;
import com.zenlanex.bee.common.cache.ICacheable;
import com.zenlanex.bee.common.cache.MapCache;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * For each name on the command line, calls the cached methods twice, then the evicting one, and
 * prints what each call returned and whether the method body ran.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        Greeter greeter = context.getBean(Greeter.class);
        for (String name : args) {
            for (int i = 1; i <= 2; i++) {
                print("greet(" + name + ")", greeter.greet(name));
                print("visit(" + name + ")", greeter.visit(name).value());
                // Copying into a TreeMap sorts the keys, so both rounds print the map in the same
                // order whether it came from the body or from Redis.
                print("words()", new TreeMap<>(greeter.words()));
            }
            greeter.forget(name);
            // The result is always null here; the flag set by forget's body is what this line
            // reports.
            print("forget(" + name + "), which expires greet(" + name + ") after 50 ms,", null);
        }
        // SpringApplication.exit closes the context and returns its exit code, which System.exit
        // then passes to the process.
        System.exit(SpringApplication.exit(context));
    }

    static void print(String call, Object result) {
        // Clearing the flag after each report means every call is judged on its own, not on an
        // earlier call that ran.
        System.out.println(call + " returned " + result + (Greeter.ran ? ", method body ran" : ", from Redis"));
        Greeter.ran = false;
    }

    @Component
    public static class Greeter {

        /**
         * Static, so the static print method can read and reset it without holding the bean.
         */
        static boolean ran;

        @Cache(prefix = "example.greeting", key = "#name", ttl = 60)
        public String greet(String name) {
            ran = true;
            return "hello " + name;
        }

        @Cache(prefix = "example.visit", key = "#name")
        public ICacheable<String> visit(String name) {
            ran = true;
            // The timestamp makes a cache hit visible, because a hit repeats the first call's
            // time. The wrapper's own 60-second ttl applies because the annotation sets no ttl.
            return new CacheableWrapper<>(name + " visited at " + System.currentTimeMillis(), 60, TimeUnit.SECONDS);
        }

        @MapCache(key = "example.words", ttl = 60)
        public Map<String, String> words() {
            ran = true;
            return Map.of("hello", "greeting", "bye", "farewell");
        }

        @CacheEvict(prefix = "example.greeting", keys = "#name")
        public void forget(String name) {
            ran = true;
        }
    }
}
