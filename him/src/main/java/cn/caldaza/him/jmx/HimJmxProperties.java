/*
 * Binds the him.jmx.* settings. The master switch and the notification, RMI and authorization
 * flags all default to false. The RMI endpoint defaults to port 8090 on localhost, and the
 * credentials default to read-only access.
 */
package cn.caldaza.him.jmx;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * jmx配置
 */
@Data
@Configuration
@ConfigurationProperties("him.jmx")
public class HimJmxProperties {
    private boolean enable;
    private int rmiPort = 8090;
    private String rmiHost = "localhost";
    private boolean notificationEnable;
    private boolean rmiEnable;
    private boolean authorizationEnable;
    private String userName = "him";
    private String password = "him123";
    private RMIAuth userAuthorization = RMIAuth.readonly;
}
