package com.zenlanex.bee.common.cache.props;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <b>Description(描述)：单机Redis配置</b><br>
 */
@Data
@ConfigurationProperties(prefix = "redis")
public class RedisProperties {

    /**
     * Redis地址，例：redis://127.0.0.1:6379
     */
    private String address = "redis://127.0.0.1:6379";

    /**
     * 密码，默认无
     */
    private String password;

    /**
     * 数据库编号，默认0
     */
    private int database = 0;

}
