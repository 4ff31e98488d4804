/*
 * Test Spring Boot application with helpers shared by the tests. connect opens a socket.io client
 * over websocket and waits for the handshake result, and received queues a client's incoming
 * events. Events records every published HimEvent. TestHimService behaves like the example service
 * but adds fixed friends, groups and failures that the controller, JMX and socket tests assert on.
 * Tests read Events and the disconnected queue in arrival order, so each test must drain or clear
 * them.
 */
package cn.caldaza.test;

import cn.caldaza.him.annotation.EnableHim;
import cn.caldaza.him.event.HimEvent;
import cn.caldaza.him.exception.HimException;
import cn.caldaza.him.exception.NotFoundClientException;
import cn.caldaza.him.model.HimFriend;
import cn.caldaza.him.model.HimGroup;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.model.Message;
import cn.caldaza.him.service.HimService;
import cn.caldaza.him.util.HimUtil;
import cn.hutool.core.util.StrUtil;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 测试应用: 与示例相同的HimService, 另记录事件与离线用户
 */
@EnableHim
@SpringBootApplication
public class TestApplication {

    /**
     * 以URL参数连接(websocket), 不自动重连
     */
    public static Socket connect(int port, String query) throws Exception {
        IO.Options options = new IO.Options();
        // Each call gets its own connection instead of sharing one per host, so two sockets with
        // the same query are separate clients.
        options.forceNew = true;
        // A refused or closed client stays disconnected instead of retrying, which the tests rely
        // on to see failures.
        options.reconnection = false;
        // Only the websocket transport is used, so there is no polling phase before the upgrade.
        options.transports = new String[] {WebSocket.NAME};
        options.query = query;
        Socket socket = IO.socket("http://localhost:" + port, options);
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        // The queued value is only used to wait and is never read; callers check
        // socket.connected() instead.
        socket.once(Socket.EVENT_CONNECT, args -> result.add(true));
        socket.once(Socket.EVENT_CONNECT_ERROR, args -> result.add(false));
        socket.connect();
        // Returns after 10 seconds even when neither event arrived.
        result.poll(10, TimeUnit.SECONDS);
        return socket;
    }

    /**
     * 收集客户端收到的某个事件
     */
    public static BlockingQueue<Object> received(Socket socket, String event) {
        BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        // An event with no arguments is stored as its own name, so the queue still gets an entry.
        socket.on(event, args -> queue.add(args.length > 0 ? args[0] : event));
        return queue;
    }

    @Component
    public static class Events {
        /**
         * Package-private so HimSocketTest can clear it between tests.
         */
        final BlockingQueue<HimEvent<?>> queue = new LinkedBlockingQueue<>();

        @EventListener
        public void on(HimEvent<?> event) {
            queue.add(event);
        }

        /**
         * 等待某类型的事件, 跳过其它
         */
        public HimEvent<?> next(String type) throws InterruptedException {
            // Events of other types are discarded while waiting. After 10 seconds without events
            // it returns null, so a test fails instead of hanging.
            for (HimEvent<?> e; (e = queue.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (type.equals(e.getType())) {
                    return e;
                }
            }
            return null;
        }
    }

    @Service
    public static class TestHimService implements HimService {
        private static final long serialVersionUID = 1L;

        /**
         * User ids passed to disconnection, in order, read by HimSocketTest.
         */
        public final BlockingQueue<String> disconnected = new LinkedBlockingQueue<>();

        @Override
        public boolean isAuthorization(HandshakeData data) {
            return StrUtil.isNotBlank(data.getSingleUrlParam("userId"));
        }

        @Override
        public HimUserInfo connection(SocketIOClient client) {
            HandshakeData data = client.getHandshakeData();
            if (StrUtil.isNotBlank(data.getSingleUrlParam("groupId"))) {
                HimUtil.addGroup(client, data.getSingleUrlParam("groupId"));
            }
            return new HimUserInfo().setId(data.getSingleUrlParam("userId")).setUsername(data.getSingleUrlParam("username"));
        }

        @Override
        public void disconnection(SocketIOClient client, HimUserInfo user) {
            disconnected.add(user.getId());
        }

        @Override
        public void messageFriend(SocketIOClient client, AckRequest ackRequest, Message message) {
            // Unlike the example, a friend missing from HimUtil makes this throw, with the message
            // 好友不在线: followed by the id.
            HimUserInfo friend = HimUtil.getUserInfoById(message.getId());
            if (friend == null) {
                throw new NotFoundClientException("好友不在线:{}", message.getId());
            }
            HimUtil.sendFriend(client, friend, message.getMessage());
        }

        @Override
        public void messageGroup(SocketIOClient client, AckRequest ackRequest, Message message) {
            HimUtil.sendGroup(client, message.getId(), message.getMessage());
        }

        @Override
        public void messageSystem(SocketIOClient client, AckRequest ackRequest, Message message) {
            HimUtil.sendSystem(message.getMessage());
        }

        @Override
        public HimUserInfo findMine(String userId) {
            return HimUtil.getUserInfoById(userId);
        }

        @Override
        public List<HimFriend> findFriends(String userId) {
            // Every user gets the same single friend group holding u9.
            return List.of(new HimFriend().setId("f1").setGroupname("好友").setList(List.of(new HimUserInfo().setId("u9").setUsername("U9"))));
        }

        @Override
        public List<HimGroup> findGroups(String userId) {
            // Every user belongs to g1 only.
            return List.of(findGroupById("g1"));
        }

        @Override
        public HimGroup findGroupById(String groupId) {
            // none is the only id that fails, used to test the controller's error path.
            if ("none".equals(groupId)) {
                throw new HimException("群组不存在:{}", groupId);
            }
            return new HimGroup().setId(groupId).setGroupname("群" + groupId).setList(List.of(new HimUserInfo().setId("u9").setUsername("U9")));
        }

        @Override
        public String uploadImage(MultipartFile file) {
            // Echoes the name under /img/ without storing the file.
            return "/img/" + file.getOriginalFilename();
        }

        @Override
        public String uploadFile(MultipartFile file) {
            // Only an empty upload is refused; any other is echoed under /file/.
            if (file.isEmpty()) {
                throw new HimException("文件为空:{}", file.getOriginalFilename());
            }
            return "/file/" + file.getOriginalFilename();
        }
    }
}
