/*
 * Event whose data is an Exception. Him forwards the whole exception as notification user data,
 * together with the event's type and content. The constructors only delegate to HimEvent.
 */
package cn.caldaza.him.event;

public class HimExceptionEvent extends HimEvent<Exception> {
    private static final long serialVersionUID = 1L;

    public HimExceptionEvent(Object source, String type, Exception data) {
        super(source, type, data);
    }

    public HimExceptionEvent(Object source, String type, String content, Exception data) {
        super(source, type, content, data);
    }

    public HimExceptionEvent(Object source, String type, String content) {
        super(source, type, content);
    }

    public HimExceptionEvent(Object source) {
        super(source);
    }
}
