/*
 * Binds the him.* settings: Socket.IO port, heartbeat timeout and interval, allowed origin, an
 * optional host name, and the nested JMX settings.
 */
package cn.caldaza.him;

import cn.caldaza.him.jmx.HimJmxProperties;

import javax.annotation.Resource;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties("him")
public class HimProperties {
    private int port = 8088;

    private int heartbeatTimeout = 60;
    private int heartbeatInterval = 25;

    private String origin = ":*:";

    /**
     * 绑定的主机名
     */
    private String hostname;

    @Resource
    private HimJmxProperties jmx;
}
