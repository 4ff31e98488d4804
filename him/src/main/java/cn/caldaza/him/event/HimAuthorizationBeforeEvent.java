/*
 * Event whose data is a handshake. Him does not send the whole HandshakeData; it sends only the
 * handshake's URL parameters as notification user data. The four constructors only delegate to
 * HimEvent.
 */
package cn.caldaza.him.event;

import com.corundumstudio.socketio.HandshakeData;

/**
 * 客户端连接事件: 授权之前
 */
public class HimAuthorizationBeforeEvent extends HimEvent<HandshakeData> {
    private static final long serialVersionUID = 1L;

    public HimAuthorizationBeforeEvent(Object source, String type, HandshakeData data) {
        super(source, type, data);
    }

    public HimAuthorizationBeforeEvent(Object source, String type, String content, HandshakeData data) {
        super(source, type, content, data);
    }

    public HimAuthorizationBeforeEvent(Object source, String type, String content) {
        super(source, type, content);
    }

    public HimAuthorizationBeforeEvent(Object source) {
        super(source);
    }
}
