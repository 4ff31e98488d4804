/*
 * End-to-end socket.io tests against TestApplication. They cover connection authorization,
 * replacement of a user who logs in twice, friend, system and group delivery, and the error paths
 * of HimUtil and the message handlers. Published HimEvents are read in order through
 * TestApplication.Events. Each test's clients are tracked so the cleanup can close them and drain
 * their disconnect events before the next test starts.
 */
package cn.caldaza.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.caldaza.him.HimConst;
import cn.caldaza.him.HimProperties;
import cn.caldaza.him.event.HimEvent;
import cn.caldaza.him.event.HimMessageEvent;
import cn.caldaza.him.exception.NotFoundClientException;
import cn.caldaza.him.exception.NullException;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.util.HimUtil;

import com.corundumstudio.socketio.SocketIOServer;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = TestApplication.class)
class HimSocketTest {
    @Resource
    private HimProperties himProperties;
    @Resource
    private SocketIOServer server;
    @Resource
    private TestApplication.Events events;
    @Resource
    private TestApplication.TestHimService himService;

    /**
     * Clients opened by the current test, filled by connect and emptied of effect by close.
     */
    private final List<Socket> sockets = new ArrayList<>();

    private Socket connect(String query) throws Exception {
        Socket socket = TestApplication.connect(himProperties.getPort(), query);
        sockets.add(socket);
        return socket;
    }

    /**
     * 关闭本测试的客户端并等到其离线事件, 下个测试从空的事件开始
     */
    @AfterEach
    void close() throws Exception {
        // Waiting for each disconnect event keeps a late disconnect from leaking into the next
        // test's event queue.
        for (Socket socket : sockets) {
            if (socket.connected()) {
                socket.close();
                events.next(HimConst.DISCONNECT_EVENT);
            }
        }
        // Cleared only after the waits, so every leftover event and disconnected id from this test
        // is dropped.
        events.queue.clear();
        himService.disconnected.clear();
    }

    @Test
    void connectAuthorizesPublishesAndReplacesTheSameUser() throws Exception {
        // Without userId authorization fails and the client never connects. Both authorization
        // events are still published, the second with result false.
        assertThat(connect("username=nobody").connected()).isFalse();
        assertThat(events.next(HimConst.AUTHORIZATION_BEFORE_EVENT)).isNotNull();
        assertThat(((Map<?, ?>) events.next(HimConst.AUTHORIZATION_AFTER_EVENT).getData()).get("result")).isEqualTo(false);

        Socket first = connect("userId=u1&username=A");
        assertThat(first.connected()).isTrue();
        HimEvent<?> connected = events.next(HimConst.CONNECT_EVENT);
        HimUserInfo user = HimUtil.getUserInfoById("u1");
        assertThat(user.getUsername()).isEqualTo("A");
        assertThat(connected.getData()).isEqualTo(user);

        // The listener is attached before the second login, which is expected to push the first
        // session off.
        BlockingQueue<Object> kicked = TestApplication.received(first, Socket.EVENT_DISCONNECT);
        // Logging in again as u1 disconnects the first client, and TestHimService.disconnection
        // records u1. The disconnect event carries the old session, while HimUtil then holds the
        // new session id.
        Socket second = connect("userId=u1&username=A");
        assertThat(second.connected()).isTrue();
        assertThat(kicked.poll(10, TimeUnit.SECONDS)).isNotNull();
        assertThat(himService.disconnected.poll(10, TimeUnit.SECONDS)).isEqualTo("u1");
        assertThat(((HimUserInfo) events.next(HimConst.DISCONNECT_EVENT).getData()).getSessionId()).isEqualTo(user.getSessionId());
        assertThat(HimUtil.getUserInfoById("u1").getSessionId()).isNotEqualTo(user.getSessionId());
    }

    @Test
    void friendSystemMessagesReachTheirReceivers() throws Exception {
        Socket a = connect("userId=a&username=A");
        Socket b = connect("userId=b&username=B");
        BlockingQueue<Object> toB = TestApplication.received(b, HimConst.MESSAGE_FRIEND);
        BlockingQueue<Object> toA = TestApplication.received(a, HimConst.MESSAGE_FRIEND);
        BlockingQueue<Object> systemA = TestApplication.received(a, HimConst.MESSAGE_SYSTEM);
        BlockingQueue<Object> systemB = TestApplication.received(b, HimConst.MESSAGE_SYSTEM);

        // Only b receives the message, shaped with the sender's id and name, type friend and mine
        // false; a gets no copy.
        a.emit(HimConst.MESSAGE_FRIEND, new JSONObject().put("id", "b").put("message", "你好"));
        JSONObject data = ((JSONObject) toB.poll(10, TimeUnit.SECONDS)).getJSONObject("data");
        assertThat(data.getString("id")).isEqualTo("a");
        assertThat(data.getString("username")).isEqualTo("A");
        assertThat(data.getString("type")).isEqualTo("friend");
        assertThat(data.getString("content")).isEqualTo("你好");
        assertThat(data.getBoolean("mine")).isFalse();
        assertThat(toA.isEmpty()).isTrue();
        HimEvent<?> event = events.next(HimConst.MESSAGE_FRIEND);
        assertThat(event).isInstanceOf(HimMessageEvent.class);

        // A system message from any client reaches every connected client, the sender included.
        b.emit(HimConst.MESSAGE_SYSTEM, new JSONObject().put("message", "全体"));
        assertThat(systemA.poll(10, TimeUnit.SECONDS).toString()).contains("全体");
        assertThat(systemB.poll(10, TimeUnit.SECONDS).toString()).contains("全体");

        // The three-argument sendSystem targets one user, so only b receives it, under msg.
        HimUtil.sendSystem(HimUtil.getUserInfoById("b"), "单独", null);
        assertThat(((JSONObject) systemB.poll(10, TimeUnit.SECONDS)).getString("msg")).isEqualTo("单独");
        // A one-second wait shows that a received nothing.
        assertThat(systemA.poll(1, TimeUnit.SECONDS)).isNull();
    }

    @Test
    void groupMessagesReachOnlyMembers() throws Exception {
        Socket a = connect("userId=ga&username=A&groupId=g1");
        Socket b = connect("userId=gb&username=B&groupId=g1");
        Socket c = connect("userId=gc&username=C");
        BlockingQueue<Object> toA = TestApplication.received(a, HimConst.MESSAGE_GROUP);
        BlockingQueue<Object> toB = TestApplication.received(b, HimConst.MESSAGE_GROUP);
        BlockingQueue<Object> toC = TestApplication.received(c, HimConst.MESSAGE_GROUP);

        // Both members of g1 receive it, the sender a included, while c outside the room gets
        // nothing.
        a.emit(HimConst.MESSAGE_GROUP, new JSONObject().put("id", "g1").put("message", "群聊"));
        JSONObject data = ((JSONObject) toB.poll(10, TimeUnit.SECONDS)).getJSONObject("data");
        assertThat(data.getString("id")).isEqualTo("g1");
        assertThat(data.getString("content")).isEqualTo("群聊");

        assertThat(toA.poll(10, TimeUnit.SECONDS)).isNotNull();

        // After b leaves room g1, only a receives the next message.
        HimUtil.removeGroup(server.getClient(HimUtil.getUserInfoById("gb").getSessionId()), "g1");
        a.emit(HimConst.MESSAGE_GROUP, new JSONObject().put("id", "g1").put("message", "再聊"));
        assertThat(toA.poll(10, TimeUnit.SECONDS).toString()).contains("再聊");
        assertThat(toB.isEmpty()).isTrue();
        assertThat(toC.isEmpty()).isTrue();
    }

    @Test
    void errorPathsThrowOrPublishExceptionEvent() throws Exception {
        // A blank room name throws NullException, and an unknown session id throws
        // NotFoundClientException naming that id.
        assertThatThrownBy(() -> HimUtil.send(" ", HimConst.MESSAGE_GROUP, "x")).isInstanceOf(NullException.class);
        UUID unknown = UUID.randomUUID();
        assertThatThrownBy(() -> HimUtil.send(unknown, HimConst.MESSAGE_SYSTEM, "x"))
                .isInstanceOf(NotFoundClientException.class)
                .hasMessageContaining(unknown.toString());

        // Messaging an offline friend makes TestHimService throw, and the failure shows up as an
        // exception event with the filled-in message.
        connect("userId=e&username=E").emit(HimConst.MESSAGE_FRIEND, new JSONObject().put("id", "nobody").put("message", "?"));
        assertThat(events.next(HimConst.EXCEPTION_EVENT).getContent()).isEqualTo("好友不在线:nobody");
    }
}
