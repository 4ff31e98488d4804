/*
 * Builds and wires a Socket.IO server from HimProperties, delegating each handshake, connect,
 * disconnect and incoming message to one HimService held in a static field. Each callback wraps
 * the service call in a try block, publishes a Spring application event describing the outcome,
 * and on an exception prints the stack trace and publishes an exception event instead of
 * rethrowing. Connected clients are tracked in a synchronized map keyed by user ID so a user keeps
 * one live connection. The built server is handed to HimUtil.setServer before being returned, and
 * createServer does not call start on it.
 */
package cn.caldaza.him.util;

import cn.caldaza.him.HimConst;
import cn.caldaza.him.HimProperties;
import cn.caldaza.him.event.HimAuthorizationAfterEvent;
import cn.caldaza.him.event.HimAuthorizationBeforeEvent;
import cn.caldaza.him.event.HimEvent;
import cn.caldaza.him.event.HimExceptionEvent;
import cn.caldaza.him.event.HimMessageEvent;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.model.Message;
import cn.caldaza.him.service.HimService;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.AuthorizationListener;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ServerUtil {
    private static final Logger log = LoggerFactory.getLogger(ServerUtil.class);
    /**
     * 监听服务对象
     */
    private static HimService himService;
    /**
     * 当前在线用户
     */
    private static Map<String, SocketIOClient> clients = Collections.synchronizedMap(new HashMap<>());

    /**
     * Null properties fall back to a new HimProperties and a null service to an anonymous
     * HimService with no overrides, so every listener has a service to call; the static himService
     * is replaced on each call and the listeners read that field.
     */
    public static SocketIOServer createServer(HimProperties himProperties, HimService service, final ApplicationContext application) {
        if (himProperties == null) {
            himProperties = new HimProperties();
        }
        if (service == null) {
            himService = new HimService() {

            };
        } else {
            himService = service;
        }
        Configuration configuration = new Configuration();
        configuration.setPort(himProperties.getPort());

        // Clients may connect over HTTP long polling or WebSocket.
        configuration.setTransports(Transport.POLLING, Transport.WEBSOCKET);
        configuration.setOrigin(himProperties.getOrigin());
        configuration.setHostname(himProperties.getHostname());

        configuration.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public boolean isAuthorized(HandshakeData handshakeData) {
                // The before-event is published outside the try block, so an exception from a
                // listener of it is not turned into an exception event here.
                application.publishEvent(new HimAuthorizationBeforeEvent(himService, HimConst.AUTHORIZATION_BEFORE_EVENT, "权限鉴定", handshakeData));
                // Starts false, so an exception from isAuthorization rejects the handshake, while
                // one raised afterwards, while publishing the after-event, keeps the result
                // already computed.
                boolean result = false;
                try {
                    result = himService.isAuthorization(handshakeData);
                    // The after-event payload holds the decision under "result" and the
                    // handshake's URL parameters under "data".
                    Map<String, Object> data = new HashMap<>();
                    data.put("result", result);
                    data.put("data", handshakeData.getUrlParams());
                    application.publishEvent(new HimAuthorizationAfterEvent(himService, HimConst.AUTHORIZATION_AFTER_EVENT, "鉴定结果", data));
                } catch (Exception e) {
                    e.printStackTrace();
                    application.publishEvent(new HimExceptionEvent(himService, HimConst.EXCEPTION_EVENT, e.getMessage()));
                }
                return result;
            }
        });
        // The properties are multiplied by 1000 to give milliseconds, e.g. a heartbeat timeout of
        // 60 becomes 60000.
        configuration.setPingTimeout(himProperties.getHeartbeatTimeout() * 1000);
        configuration.setPingInterval(himProperties.getHeartbeatInterval() * 1000);

        final SocketIOServer server = new SocketIOServer(configuration);
        log.info("正在启动Him服务器,服务端口为:{}", himProperties.getPort());
        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                HimUserInfo user = null;
                try {
                    // The service decides who the client is; a null user leaves the connection
                    // open without session info, and the connect event is still published with a
                    // null user.
                    user = himService.connection(client);
                    if (user != null) {
                        // The session ID lets HimUtil address this user, and the SESSION_USER
                        // attribute is what HimUtil.getUserInfo and the disconnect listener read
                        // back.
                        user.setSessionId(client.getSessionId());
                        client.set(HimConst.SESSION_USER, user);

                        // A second connection with the same user ID disconnects the older client
                        // before the newer one replaces it in the map, e.g. user "u1" opening two
                        // tabs keeps only the later one.
                        if (clients.containsKey(user.getId())) {
                            clients.get(user.getId()).disconnect();
                        }
                        clients.put(user.getId(), client);

                    }
                    application.publishEvent(new HimEvent<>(himService, HimConst.CONNECT_EVENT, "用户上线", user));
                } catch (Exception e) {
                    e.printStackTrace();
                    application.publishEvent(new HimExceptionEvent(himService, HimConst.EXCEPTION_EVENT, e.getMessage()));
                }
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                HimUserInfo user = null;
                try {
                    // User info exists only if the connect listener stored it, so the service's
                    // disconnection runs only then, while the disconnect event is published either
                    // way.
                    user = client.get(HimConst.SESSION_USER);
                    if (user != null) {
                        himService.disconnection(client, user);
                    }
                    application.publishEvent(new HimEvent<>(himService, HimConst.DISCONNECT_EVENT, "用户离线", user));
                } catch (Exception e) {
                    e.printStackTrace();
                    application.publishEvent(new HimExceptionEvent(himService, HimConst.EXCEPTION_EVENT, e.getMessage()));
                }
            }
        });

        // Each message listener deserializes the payload into Message and publishes its message
        // event only after the service handler returns normally; a thrown handler produces an
        // exception event instead.
        server.addEventListener(HimConst.MESSAGE_FRIEND, Message.class, new DataListener<Message>() {
            @Override
            public void onData(SocketIOClient client, Message data, AckRequest ackSender) throws Exception {
                log.debug("接收消息[{}]:{}", HimConst.MESSAGE_FRIEND, data);
                try {
                    himService.messageFriend(client, ackSender, data);
                    application.publishEvent(new HimMessageEvent(himService, HimConst.MESSAGE_FRIEND, "好友消息", data));
                } catch (Exception e) {
                    e.printStackTrace();
                    application.publishEvent(new HimExceptionEvent(himService, HimConst.EXCEPTION_EVENT, e.getMessage()));
                }
            }
        });
        // Group messages follow the same path, delegating to messageGroup.
        server.addEventListener(HimConst.MESSAGE_GROUP, Message.class, new DataListener<Message>() {
            @Override
            public void onData(SocketIOClient client, Message data, AckRequest ackSender) throws Exception {
                log.debug("接收消息[{}]:{}", HimConst.MESSAGE_GROUP, data);
                try {
                    himService.messageGroup(client, ackSender, data);
                    application.publishEvent(new HimMessageEvent(himService, HimConst.MESSAGE_GROUP, "群消息", data));
                } catch (Exception e) {
                    e.printStackTrace();
                    application.publishEvent(new HimExceptionEvent(himService, HimConst.EXCEPTION_EVENT, e.getMessage()));
                }
            }
        });
        // Client-sent system messages go to messageSystem, separate from HimUtil.sendSystem, which
        // pushes system messages out.
        server.addEventListener(HimConst.MESSAGE_SYSTEM, Message.class, new DataListener<Message>() {
            @Override
            public void onData(SocketIOClient client, Message data, AckRequest ackSender) throws Exception {
                log.debug("接收消息[{}]:{}", HimConst.MESSAGE_SYSTEM, data);
                try {
                    himService.messageSystem(client, ackSender, data);
                    application.publishEvent(new HimMessageEvent(himService, HimConst.MESSAGE_SYSTEM, "系统消息", data));
                } catch (Exception e) {
                    e.printStackTrace();
                    application.publishEvent(new HimExceptionEvent(himService, HimConst.EXCEPTION_EVENT, e.getMessage()));
                }
            }
        });

        // Registering the server here is what makes HimUtil's send methods usable once this method
        // has run.
        HimUtil.setServer(server);
        return server;
    }

}
