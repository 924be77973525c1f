/*
 * Builds a Redisson client for one Redis server from RedisProperties. Each call creates a new
 * client, which the caller must shut down.
 */
package com.zenlanex.bee.common.cache;

import com.zenlanex.bee.common.cache.props.RedisProperties;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;

/**
 * <b>Description(描述)：Redisson客户端构建类</b><br>
 */
public class RedissonBuilder {

    public static RedissonClient buildClient(RedisProperties redisProperties) {
        Config config = new Config();
        config.useSingleServer()
                .setAddress(redisProperties.getAddress())
                .setPassword(redisProperties.getPassword())
                .setDatabase(redisProperties.getDatabase());
        return Redisson.create(config);
    }

}
