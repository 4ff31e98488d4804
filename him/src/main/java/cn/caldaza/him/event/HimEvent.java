/*
 * Spring application event carrying a type name, optional text content and optional typed data.
 * The shorter constructors pass null for whichever of content or data they do not take.
 */
package cn.caldaza.him.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * Him事件基类
 *
 * @param <T> 事件数据类型
 */
@Getter
public class HimEvent<T> extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    /**
     * 事件命名, 见HimConst
     */
    private String type;

    private String content;

    private T data;

    /**
     * Leaves type, content and data all null.
     */
    public HimEvent(Object source) {
        super(source);
    }

    public HimEvent(Object source, String type, String content) {
        this(source, type, content, null);
    }

    public HimEvent(Object source, String type, T data) {
        this(source, type, null, data);
    }

    public HimEvent(Object source, String type, String content, T data) {
        super(source);
        this.type = type;
        this.content = content;
        this.data = data;
    }
}
