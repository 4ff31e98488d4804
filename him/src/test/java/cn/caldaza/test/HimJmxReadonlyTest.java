/*
 * Runs with the JMX user set to readonly and notifications off. Reading the Clients attribute must
 * work, invoking getGroups must be refused with SecurityException, and no notification may arrive
 * within two seconds even though a client connects.
 */
package cn.caldaza.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.caldaza.him.HimProperties;

import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 用户权限readonly, 关闭通知
 */
@SpringBootTest(classes = TestApplication.class,
        properties = {"him.jmx.user-authorization=readonly", "him.jmx.notification-enable=false"})
class HimJmxReadonlyTest {
    @Resource
    private HimProperties himProperties;

    @Test
    void readonlyReadsButMayNotInvokeAndNoNotificationArrives() throws Exception {
        // him/him123 must match the configured JMX user, which this test's properties leave
        // unchanged.
        MBeanServerConnection jmx = HimJmxTest.jmx(himProperties, "him", "him123");
        ObjectName him = new ObjectName(HimJmxTest.NAME);
        BlockingQueue<Notification> notifications = new LinkedBlockingQueue<>();
        // The listener is added before the client connects, so a connect notification would be
        // caught if one were sent.
        jmx.addNotificationListener(him, (n, handback) -> notifications.add(n), null, null);
        Socket socket = TestApplication.connect(himProperties.getPort(), "userId=r1&username=R");

        // Only r1 is connected in this context, so exactly one client is listed.
        assertThat((List<?>) jmx.getAttribute(him, "Clients")).hasSize(1);
        assertThatThrownBy(() -> jmx.invoke(him, "getGroups", new Object[] {"r1"}, new String[] {String.class.getName()}))
                .isInstanceOf(SecurityException.class);
        // Two seconds with nothing in the queue counts as no notification sent.
        assertThat(notifications.poll(2, TimeUnit.SECONDS)).isNull();
        socket.close();
    }
}
