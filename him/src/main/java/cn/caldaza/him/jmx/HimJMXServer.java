/*
 * Registers the Him bean with the platform MBean server and, when configured, exposes it over an
 * RMI connector. That connector can check a user name and password and give the user a readonly or
 * readwrite access level. start returns early when JMX or RMI is disabled, and any failure along
 * the way is rethrown as a HimException.
 */
package cn.caldaza.him.jmx;

import cn.caldaza.him.HimProperties;
import cn.caldaza.him.exception.HimException;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * jmx服务: 注册Him MBean, 按配置开启RMI远程连接及用户权限
 */
@Component
public class HimJMXServer {
    private static final Logger log = LoggerFactory.getLogger(HimJMXServer.class);

    @Resource
    private HimProperties himProperties;

    @Resource
    private Him him;

    public void start() {
        final HimJmxProperties jmx = himProperties.getJmx();
        // With JMX disabled, neither registration nor RMI happens.
        if (!jmx.isEnable()) {
            return;
        }
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            // The name can be registered once per MBean server, so a second start in the same JVM
            // fails here and ends in HimException.
            mBeanServer.registerMBean(him, new ObjectName("cn.caldaza.him:type=Him"));
            if (!jmx.isRmiEnable()) {
                return;
            }
            // Creates an RMI registry inside this JVM; if the port is already taken the call
            // throws and start fails.
            LocateRegistry.createRegistry(jmx.getRmiPort());
            Map<String, Object> env = new HashMap<>();
            if (jmx.isAuthorizationEnable()) {
                env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
                    // Credentials that are not a String array are treated as empty, so they fail
                    // the length check below.
                    String[] c = credentials instanceof String[] ? (String[]) credentials : new String[0];
                    // User name and password must both match exactly; e.g. {"him","wrong"} or
                    // {"other","him123"} is refused with SecurityException.
                    if (c.length != 2 || !jmx.getUserName().equals(c[0]) || !jmx.getPassword().equals(c[1])) {
                        throw new SecurityException("用户名或密码错误");
                    }
                    // Read-only subject with one JMXPrincipal named after the configured user; the
                    // access file below grants rights by that same name.
                    return new Subject(true, Collections.singleton(new JMXPrincipal(jmx.getUserName())),
                            Collections.emptySet(), Collections.emptySet());
                });
                // 用户权限由JDK的访问控制文件决定: "用户名 readonly|readwrite"
                Path access = Files.createTempFile("him-jmx", ".access");
                // The temporary file is deleted when the JVM exits.
                access.toFile().deleteOnExit();
                Files.write(access, (jmx.getUserName() + " " + jmx.getUserAuthorization()).getBytes(StandardCharsets.UTF_8));
                // The JDK RMI connector reads this property to map principals to access levels.
                // readonly allows attribute reads but refuses operations, as HimJmxReadonlyTest
                // checks.
                env.put("jmx.remote.x.access.file", access.toString());
            }
            JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + jmx.getRmiHost() + ":" + jmx.getRmiPort() + "/jmxrmi");
            JMXConnectorServerFactory.newJMXConnectorServer(url, env, mBeanServer).start();
            log.info("JMX服务已启动,连接地址为:{}", url);
        } catch (Exception e) {
            throw new HimException("JMX服务启动失败", e);
        }
    }
}
