/*
 * Registers a RedisHelper bean built from the bound RedisProperties, but only when the context has
 * no RedisHelper yet. It also scans this package and its subpackages for components, which picks
 * up the cache aspect that uses the helper.
 */
package com.zenlanex.bee.common;

import com.zenlanex.bee.common.cache.RedisHelper;
import com.zenlanex.bee.common.cache.RedissonBuilder;
import com.zenlanex.bee.common.cache.props.RedisProperties;

import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <b>Description(描述)：缓存配置类</b><br>
 */
@Configuration
@EnableConfigurationProperties(RedisProperties.class)
@ConditionalOnMissingBean(RedisHelper.class)
@ComponentScan
public class CacheConfiguration {

    @Bean(destroyMethod = "shutdown")
    public RedisHelper getRedisHelperAgainstSingle(RedisProperties redisProperties) {
        // The client is built once, here, and handed to the helper, which then owns it and closes
        // it through the destroy method.
        RedissonClient client = RedissonBuilder.buildClient(redisProperties);
        return new RedisHelper(client);
    }

}
