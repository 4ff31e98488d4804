/*
 * Static helpers that route chat payloads over a Socket.IO server kept in one static field, which
 * setServer must fill before any lookup or send. User info is read from the SESSION_USER attribute
 * of each client, so a lookup by user ID scans the connected clients. Friend and group sends
 * validate sender and receiver fields, put sender name, avatar, target ID, type, content, a mine
 * value and a millisecond timestamp under "data" in a success result, then pass its root to the
 * session-ID or room send. System messages go either to one client or, when no recipient is given,
 * to every connected client.
 */
package cn.caldaza.him.util;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.caldaza.him.HimConst;
import cn.caldaza.him.exception.NotFoundClientException;
import cn.caldaza.him.exception.NullException;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.model.R;

import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通信通讯工具类
 */
public class HimUtil implements HimConst {

    private static final Logger log = LoggerFactory.getLogger(HimUtil.class);
    /**
     * Stays null until setServer runs; every method below that reads it depends on that call
     * having happened first.
     */
    private static SocketIOServer server;
    /**
     * 通过用户ID获取用户信息
     *
     * @param userId 获取用户ID
     * @return 返回用户信息，如果不存在返回null
     */
    public static HimUserInfo getUserInfoById(String userId) {
        // A null userId skips the scan and returns null directly.
        if (userId != null) {
            // Linear scan over every connected client that returns the first one whose stored user
            // ID matches, so the cost grows with the number of connections; no match gives null.
            for (SocketIOClient client : server.getAllClients()) {
                HimUserInfo userInfo = getUserInfo(client);
                if (userInfo != null && userId.equals(userInfo.getId())) {
                    return userInfo;
                }
            }
        }
        return null;
    }

    /**
     * 通过用户客户端对象获取用户信息
     *
     * @param client 客户端对象
     * @return 返回用户信息对象
     */
    public static HimUserInfo getUserInfo(SocketIOClient client) {
        // Reads the attribute stored under SESSION_USER; ServerUtil sets it on connect only when
        // the service returns a user, so clients without it yield null.
        return client.get(SESSION_USER);
    }

    /**
     * 包装发送
     *
     * @param roomId    房间号
     * @param eventName 事件名
     * @param object    内容
     */
    public static void send(String roomId, String eventName, Object object) {
        // Null or blank room IDs are rejected before any lookup; a null room operations object
        // then raises NotFoundClientException with the room ID filled into the message.
        if (StrUtil.isBlank(roomId)) {
            throw new NullException("群ID不能为空");
        }
        BroadcastOperations roomOperations = server.getRoomOperations(roomId);
        if (roomOperations == null) {
            throw new NotFoundClientException("群未找到:{}", roomId);
        }
        roomOperations.sendEvent(eventName, object);
    }

    /**
     * 发送
     *
     * @param receiveSessionId 接收方用户Session Id
     * @param eventName        事件名
     * @param object           推送对象
     */
    public static void send(UUID receiveSessionId, String eventName, Object object) {
        if (receiveSessionId == null) {
            throw new NullException("接收方用户SessionID不能为空");
        }
        // Looks the client up by its Socket.IO session UUID; a session with no live client raises
        // NotFoundClientException rather than dropping the event.
        SocketIOClient client = server.getClient(receiveSessionId);
        if (client == null) {
            throw new NotFoundClientException("接收方客户端对象未找到:{}", receiveSessionId);
        }
        client.sendEvent(eventName, object);
    }

    /**
     * 包装发送给好友
     *
     * @param client  发送方客户端
     * @param friend  接收方信息
     * @param message 消息内容
     */
    public static void sendFriend(SocketIOClient client, HimUserInfo friend, String message) {
        // The sender's info comes from the client's session attribute and the work is delegated to
        // the HimUserInfo overload.
        HimUserInfo user = getUserInfo(client);
        sendFriend(user, friend, message);
    }


    /**
     * 包装发送给好友
     *
     * @param user    发送方信息
     * @param friend  接收方信息
     * @param message 消息内容
     */
    public static void sendFriend(HimUserInfo user, HimUserInfo friend, String message) {
        // The receiver ID is checked before the sender ID, so when both are blank the receiver
        // message is the one thrown.
        if (StrUtil.isBlank(friend.getId())) {
            throw new NullException("接收方用户ID不能为空");
        }
        if (StrUtil.isBlank(user.getId())) {
            throw new NullException("发送方用户ID不能为空");
        }
        // R.success() is the outer result and createChild("data") yields the r that receives the
        // items; r.getRoot() below is what gets logged and sent.
        R r = R.success().createChild("data");
        r.addItem("username", user.getUsername());
        r.addItem("avatar", user.getAvatar());
        r.addItem("id", user.getId());
        r.addItem("type", "friend");
        r.addItem("content", message);
        // True only when sender and receiver IDs are equal, e.g. "u1" sending to "u1"; any other
        // pair gives false.
        r.addItem("mine", user.getId().equals(friend.getId()));
        r.addItem("timestamp", new Date().getTime());
        log.debug("发送消息[{}]:{}", MESSAGE_FRIEND, JSONUtil.toJsonStr(r.getRoot()));
        // Delivery uses the friend's session ID, which ServerUtil sets at connect; a friend object
        // without one makes send throw NullException.
        send(friend.getSessionId(), MESSAGE_FRIEND, r.getRoot());
    }

    /**
     * 包装发送给群组
     *
     * @param client  发送方客户端
     * @param groupId 群组ID
     * @param message 消息内容
     */
    public static void sendGroup(SocketIOClient client, String groupId, String message) {
        HimUserInfo user = getUserInfo(client);
        sendGroup(user, groupId, message);
    }

    /**
     * 包装发送给群组
     *
     * @param user    发送方信息
     * @param groupId 群组ID
     * @param message 消息内容
     */
    public static void sendGroup(HimUserInfo user, String groupId, String message) {
        // The sender object and its session ID are checked here as well; the group ID itself is
        // validated later by the room send.
        if (user == null) {
            throw new NullException("发送方对象不能为空");
        }
        if (user.getSessionId() == null) {
            throw new NullException("发送方用户SessionID不能为空");
        }
        if (StrUtil.isBlank(user.getId())) {
            throw new NullException("发送方用户ID不能为空");
        }
        R r = R.success().createChild("data");
        r.addItem("username", user.getUsername());
        r.addItem("avatar", user.getAvatar());
        // Here "id" carries the group ID, not the sender's ID as in friend messages.
        r.addItem("id", groupId);
        r.addItem("type", "group");
        r.addItem("content", message);
        // In group messages "mine" carries the sender's user ID string instead of a boolean.
        r.addItem("mine", user.getId());
        r.addItem("timestamp", new Date().getTime());
        log.debug("发送消息[{}]:{}", MESSAGE_GROUP, JSONUtil.toJsonStr(r.getRoot()));
        // A room send reaches every client that joined groupId through addGroup, the sender
        // included if it joined.
        send(groupId, MESSAGE_GROUP, r.getRoot());
    }


    /**
     * 发送系统消息
     *
     * @param message 发送消息
     */
    public static void sendSystem(String message) {
        sendSystem(message, null);
    }

    /**
     * 发送系统消息
     *
     * @param message 发送消息
     * @param data    内容对象
     */
    public static void sendSystem(String message, Object data) {
        sendSystem(null, message, data);
    }

    /**
     * 发送系统消息
     *
     * @param user    接收人(为null时发送给所有用户)
     * @param message 消息
     * @param data    内容对象
     */
    public static void sendSystem(HimUserInfo user, String message, Object data) {
        // The text becomes the result's msg and the payload goes under "data"; the shorter
        // overloads pass null for the recipient and for data.
        R r = R.success();
        r.setMsg(message);
        r.addItem("data", data);
        // A non-null recipient needs a session ID and a live client, otherwise NullException or
        // NotFoundClientException is thrown.
        if (user != null) {
            if (user.getSessionId() == null) {
                throw new NullException("接收方用户SessionID不能为空");
            }
            SocketIOClient client = server.getClient(user.getSessionId());
            if (client == null) {
                throw new NotFoundClientException("接收方客户端对象未找到:{}", user.getSessionId());
            }
            log.debug("发送消息[{}]给[{}]:{}", MESSAGE_SYSTEM, user.getSessionId(), JSONUtil.toJsonStr(r));
            client.sendEvent(MESSAGE_SYSTEM, r);
        } else {
            log.debug("发送消息[{}]:{}", MESSAGE_SYSTEM, JSONUtil.toJsonStr(r));
            BroadcastOperations op = server.getBroadcastOperations();
            if (op != null) {
                // This broadcast branch sends the JSON text of r while the single-recipient branch
                // sends the R object; a null broadcast operations object means nothing is sent and
                // no error is raised.
                op.sendEvent(MESSAGE_SYSTEM, JSONUtil.toJsonStr(r));
            }
        }

    }

    /**
     * 加入群聊
     *
     * @param client  客户端对象
     * @param groupId 群聊ID
     */
    public static void addGroup(SocketIOClient client, String groupId) {
        log.debug("用户[{}]加入群聊:{}", client.getSessionId(), groupId);
        // Joining the room named groupId is what lets send(String, ...) and sendGroup reach this
        // client.
        client.joinRoom(groupId);
    }

    /**
     * 退出群聊
     *
     * @param client  客户端对象
     * @param groupId 群聊ID
     */
    public static void removeGroup(SocketIOClient client, String groupId) {
        log.debug("用户[{}]退出群聊:{}", client.getSessionId(), groupId);
        client.leaveRoom(groupId);
    }

    /**
     * ServerUtil.createServer calls this with the server it builds, just before returning it.
     */
    public static void setServer(final SocketIOServer server) {
        HimUtil.server = server;
    }
}
