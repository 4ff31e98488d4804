/*
 * A standard MBean that reports connected clients, rooms, group members and friends as string
 * lists. The clients and rooms come from the live Socket.IO server; the group members and friends
 * come from HimService. It also relays Spring HimEvents as JMX notifications. Each async listener
 * reduces its event to a user-data object and calls the four-argument sendNotification. That
 * method sends nothing unless notifications are enabled, and it numbers the notifications of each
 * type in sequence.
 */
package cn.caldaza.him.jmx;

import cn.hutool.json.JSONUtil;
import cn.caldaza.him.HimProperties;
import cn.caldaza.him.event.HimAuthorizationAfterEvent;
import cn.caldaza.him.event.HimAuthorizationBeforeEvent;
import cn.caldaza.him.event.HimEvent;
import cn.caldaza.him.event.HimExceptionEvent;
import cn.caldaza.him.event.HimMessageEvent;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.service.HimService;
import cn.caldaza.him.util.HimUtil;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class Him extends NotificationBroadcasterSupport implements HimMBean {
    @Resource
    private HimService himService;
    @Resource
    private SocketIOServer server;

    /**
     * Gives "id:<id>,username:<name>". The argument must not be null, because its getters are
     * called directly.
     */
    private String userToString(HimUserInfo userInfo) {
        return "id:" + userInfo.getId() + ",username:" + userInfo.getUsername();
    }

    /**
     * Gives one entry per connected client with no deduplication, so two clients that map to the
     * same user give two identical strings.
     */
    @Override
    public List<String> getClients() {
        List<String> list = new ArrayList<>();
        for(SocketIOClient client : server.getAllClients()) {
            list.add(userToString(HimUtil.getUserInfo(client)));
        }
        return list;
    }

    /**
     * Gathers every room of every client, then distinct drops repeats and keeps the order in which
     * each room first appears.
     */
    @Override
    public List<String> getGroups() {
        List<String> list = new ArrayList<>();
        server.getAllClients()
                .stream()
                .map(c -> c.getAllRooms())
                .forEach(r -> list.addAll(r));
        return list.stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Selects the clients whose user id equals userId, then looks each client up again by session
     * id to read its rooms. There is no distinct step, so a room joined by two of the user's
     * sessions is listed twice.
     */
    @Override
    public List<String> getGroups(String userId) {
        List<String> list = new ArrayList<>();
        server.getAllClients().stream()
                .map(client -> HimUtil.getUserInfo(client))
                .filter(user -> user.getId().equals(userId))
                .map(user -> server.getClient(user.getSessionId()).getAllRooms())
                .forEach(g -> list.addAll(g));
        return list;
    }

    /**
     * Members come from HimService's group record, not from socket rooms.
     */
    @Override
    public List<String> getGroupMembers(String groupId) {
        return himService.findGroupById(groupId)
                .getList()
                .stream()
                .map(u -> userToString(u))
                .collect(Collectors.toList());
    }

    /**
     * Each friend is written out as a Hutool JSON string, not in the id/username form.
     */
    @Override
    public List<String> getFriend(String userId) {
        return himService.findFriends(userId)
                .stream()
                .map(u -> JSONUtil.toJsonStr(u))
                .collect(Collectors.toList());
    }

    /**
     * Holds the last sequence number sent for each notification type. The map is static, so all
     * instances share it. Example: CONNECT_EVENT, CONNECT_EVENT, DISCONNECT_EVENT get 1, 2, 1.
     */
    private static final Map<String, Long> seqs = new HashMap<>(5);

    @Resource
    private HimProperties himProperties;

    /**
     * When Spring async execution is enabled, these listeners run off the publishing thread.
     */
    @Async
    @EventListener
    public void listenerAuthorizationBefore(HimAuthorizationBeforeEvent event) {
        sendNotification(event, event.getData().getUrlParams());
    }

    @Async
    @EventListener
    public void listenerAuthorizationAfter(HimAuthorizationAfterEvent event) {
        sendNotification(event);
    }

    /**
     * The SpEL condition selects events by their type string. No notification is sent when the
     * event has no data.
     */
    @Async
    @EventListener(condition = "#event.type == 'CONNECT_EVENT'")
    public void listenerConnect(HimEvent<HimUserInfo> event) {
        Map<String, Object> userData = new HashMap<>();
        HimUserInfo userInfo = event.getData();
        if(userInfo != null) {
            userData.put("id", userInfo.getId());
            userData.put("username", userInfo.getUsername());
            userData.put("sessionId", userInfo.getSessionId().toString());
            userData.put("status", userInfo.getStatus().toString());
            sendNotification(event, userData);
        }
    }

    /**
     * Unlike the connect listener, this one still sends when the data is null, and then the user
     * data is an empty map.
     */
    @Async
    @EventListener(condition = "#event.type == 'DISCONNECT_EVENT'")
    public void listenerDisconnect(HimEvent<HimUserInfo> event) {
        Map<String, Object> userData = new HashMap<>();
        HimUserInfo userInfo = event.getData();
        if(userInfo != null) {
            userData.put("id", userInfo.getId());
            userData.put("username", userInfo.getUsername());
            userData.put("sessionId", userInfo.getSessionId().toString());
            userData.put("status", userInfo.getStatus().toString());
        }
        sendNotification(event, userData);
    }

    @Async
    @EventListener
    public void listenerMessage(HimMessageEvent event) {
        Map<String, Object> userData = new HashMap<>();
        if(event.getData() != null) {
            userData.put("id", event.getData().getId());
            userData.put("message", event.getData().getMessage());
        }
        sendNotification(event, userData);
    }

    @Async
    @EventListener
    public void listenerException(HimExceptionEvent event) {
        sendNotification(event);
    }

    public void sendNotification(HimEvent<?> event){
        sendNotification(event.getType(), event.getSource(), event.getContent(), event.getData());
    }

    public void sendNotification(HimEvent<?> event, Object userData){
        sendNotification(event.getType(), event.getSource(), event.getContent(), userData);
    }

    public void sendNotification(HimEvent<?> event, String content, Object userData){
        sendNotification(event.getType(), event.getSource(), content, userData);
    }

    /**
     * Does nothing unless JMX properties are present and notificationEnable is true; that flag
     * defaults to false.
     */
    public void sendNotification(String type, Object source, String content, Object userData) {
        final HimJmxProperties jmxProperties = himProperties.getJmx();
        if(jmxProperties == null || !jmxProperties.isNotificationEnable()) {
            return;
        }
        // Sequence numbers start at 1 for each type and go up by one on each send, for example 1,
        // then 2 on the next send of the same type.
        long seq = 1L;
        if(seqs.containsKey(type)) {
            seq = seqs.get(type) + 1;
        }
        seqs.put(type, seq);
        // The notification source is the class name of the event source, not the source object
        // itself.
        Notification n =
                new Notification(type, source.getClass().getName(), seq, System.currentTimeMillis(), content);
        n.setUserData(userData);
        // The broadcaster support class delivers the notification to its registered listeners.
        sendNotification(n);
    }
}
