/*
 * Event whose data is a map of values. Him forwards it with no changes as a JMX notification,
 * using the map as user data. The four constructors only delegate to the matching HimEvent
 * constructors.
 */
package cn.caldaza.him.event;

import java.util.Map;

/**
 * 客户端连接事件: 授权之后
 */
public class HimAuthorizationAfterEvent extends HimEvent<Map<String, Object>> {
    private static final long serialVersionUID = 1L;

    public HimAuthorizationAfterEvent(Object source, String type, Map<String, Object> data) {
        super(source, type, data);
    }

    public HimAuthorizationAfterEvent(Object source, String type, String content, Map<String, Object> data) {
        super(source, type, content, data);
    }

    public HimAuthorizationAfterEvent(Object source, String type, String content) {
        super(source, type, content);
    }

    public HimAuthorizationAfterEvent(Object source) {
        super(source);
    }
}
