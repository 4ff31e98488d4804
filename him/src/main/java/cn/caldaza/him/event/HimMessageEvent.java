/*
 * Event whose data is a Message. Before sending a notification, Him reduces it to a map that holds
 * only the message id and text. The constructors only delegate to HimEvent.
 */
package cn.caldaza.him.event;

import cn.caldaza.him.model.Message;

public class HimMessageEvent extends HimEvent<Message> {
    private static final long serialVersionUID = 1L;

    public HimMessageEvent(Object source, String type, Message data) {
        super(source, type, data);
    }

    public HimMessageEvent(Object source, String type, String content, Message data) {
        super(source, type, content, data);
    }

    public HimMessageEvent(Object source, String type, String content) {
        super(source, type, content);
    }

    public HimMessageEvent(Object source) {
        super(source);
    }
}
