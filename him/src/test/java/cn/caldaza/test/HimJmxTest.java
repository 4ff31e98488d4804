package cn.caldaza.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.caldaza.him.HimConst;
import cn.caldaza.him.HimProperties;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 通过RMI连接器访问Him MBean, 用户权限readwrite
 */
@SpringBootTest(classes = TestApplication.class)
@SuppressWarnings("unchecked")
class HimJmxTest {
    /**
     * Must match the ObjectName under which HimJMXServer registers the bean.
     */
    static final String NAME = "cn.caldaza.him:type=Him";

    @Resource
    private HimProperties himProperties;

    /**
     * Connects to the RMI registry on localhost at the configured port. The user and password are
     * sent as a two-element String array, the only form HimJMXServer's authenticator accepts.
     */
    static MBeanServerConnection jmx(HimProperties properties, String user, String password) throws Exception {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + properties.getJmx().getRmiPort() + "/jmxrmi");
        JMXConnector connector = JMXConnectorFactory.connect(url, Map.of(JMXConnector.CREDENTIALS, new String[] {user, password}));
        return connector.getMBeanServerConnection();
    }

    @Test
    void clientsGroupsFriendsAndMembersAreServed() throws Exception {
        Socket a = TestApplication.connect(himProperties.getPort(), "userId=ja&username=A&groupId=jg1");
        Socket b = TestApplication.connect(himProperties.getPort(), "userId=jb&username=B&groupId=jg2");
        MBeanServerConnection jmx = jmx(himProperties, "him", "him123");
        ObjectName him = new ObjectName(NAME);

        // Each client appears as an "id:…,username:…" string; contains rather than an exact match
        // tolerates clients left by other tests.
        assertThat((List<String>) jmx.getAttribute(him, "Clients")).contains("id:ja,username:A", "id:jb,username:B");
        assertThat((List<String>) jmx.getAttribute(him, "Groups")).contains("jg1", "jg2");
        String[] signature = {String.class.getName()};
        // getGroups answers only the rooms of the given user, and ja joined jg1 alone through its
        // groupId parameter.
        assertThat((List<String>) jmx.invoke(him, "getGroups", new Object[] {"ja"}, signature)).contains("jg1").doesNotContain("jg2");
        // Members come from TestHimService.findGroupById, which answers its fixed U9 member rather
        // than the room's clients.
        assertThat((List<String>) jmx.invoke(him, "getGroupMembers", new Object[] {"jg1"}, signature)).containsExactly("id:u9,username:U9");
        // getFriend answers JSON strings; the first is TestHimService's 好友 group.
        List<?> friends = (List<String>) jmx.invoke(him, "getFriend", new Object[] {"ja"}, signature);
        assertThat(new JSONObject((String) friends.get(0)).getString("groupname")).isEqualTo("好友");
        a.close();
        b.close();
    }

    @Test
    void wrongPasswordIsRefused() {
        // A wrong password and a wrong user name both fail already at connect time.
        assertThatThrownBy(() -> jmx(himProperties, "him", "wrong")).isInstanceOf(SecurityException.class);
        assertThatThrownBy(() -> jmx(himProperties, "other", "him123")).isInstanceOf(SecurityException.class);
    }

    @Test
    void eventsArriveAsNotifications() throws Exception {
        BlockingQueue<Notification> notifications = new LinkedBlockingQueue<>();
        // The listener is added before any client connects, so the authorization and connect
        // notifications of na and nb are queued too.
        jmx(himProperties, "him", "him123").addNotificationListener(new ObjectName(NAME), (n, handback) -> notifications.add(n), null, null);
        List<Notification> received = new ArrayList<>();

        Socket a = TestApplication.connect(himProperties.getPort(), "userId=na&username=A");
        Socket b = TestApplication.connect(himProperties.getPort(), "userId=nb&username=B");
        a.emit(HimConst.MESSAGE_FRIEND, new JSONObject().put("id", "nb").put("message", "hi"));
        // Each until call also stores the notifications it skipped, so received ends up holding
        // every notification in arrival order.
        received.add(until(notifications, received, HimConst.MESSAGE_FRIEND));
        a.close();
        // Closing a and then b each yields one disconnect notification, awaited one at a time.
        received.add(until(notifications, received, HimConst.DISCONNECT_EVENT));
        b.close();
        received.add(until(notifications, received, HimConst.DISCONNECT_EVENT));

        Map<String, Long> sequence = new HashMap<>();
        // Within each type, sequence numbers must rise strictly in arrival order, starting above
        // 0. E.g. a connect numbered 3 followed by one numbered 2 fails.
        for (Notification n : received) {
            assertThat(n.getSequenceNumber()).isGreaterThan(sequence.getOrDefault(n.getType(), 0L));
            sequence.put(n.getType(), n.getSequenceNumber());
        }
        // Authorization events were forwarded as notifications as well.
        assertThat(sequence).containsKeys(HimConst.AUTHORIZATION_BEFORE_EVENT, HimConst.AUTHORIZATION_AFTER_EVENT);
        Notification connect = received.stream().filter(n -> n.getType().equals(HimConst.CONNECT_EVENT)).findFirst().get();
        // The connect notification's user data is a map of the user's fields, with status given as
        // its enum name.
        assertThat((Map<String, Object>) connect.getUserData()).containsEntry("id", "na").containsEntry("status", "ONLINE");
    }

    /**
     * 收集通知, 直到某类型的通知到达并返回它
     */
    private static Notification until(BlockingQueue<Notification> queue, List<Notification> received, String type) throws Exception {
        // Waits up to 10 seconds per notification. Non-matching ones are appended to received
        // before the next poll, and a 10-second silence fails the test.
        for (Notification n; (n = queue.poll(10, TimeUnit.SECONDS)) != null; received.add(n)) {
            if (n.getType().equals(type)) {
                return n;
            }
        }
        throw new AssertionError("未收到通知:" + type);
    }
}
