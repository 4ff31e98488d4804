/*
 * Holds string constants shared by the service interface: one session key under which user info is
 * stored, and the names of the message, authorization, connection, disconnection and exception
 * events.
 */
package cn.caldaza.him;

/**
 * Each constant's value is identical to its field name, so the constant reads the same as the
 * event it names.
 */
public interface HimConst {

	/**
	 * 在`Session`中存储用户信息的`KEY`
	 */
	String SESSION_USER = "SESSION_USER";

	/**
	 * 对好友发送消息的事件命名
	 */
	String MESSAGE_FRIEND = "MESSAGE_FRIEND";

	/**
	 * 发送群组消息的事件命名
	 */
	String MESSAGE_GROUP = "MESSAGE_GROUP";

	/**
	 * 发送系统消息的事件命名
	 */
	String MESSAGE_SYSTEM = "MESSAGE_SYSTEM";

	/**
	 * 在授权前时发送的事件命名
	 */
	String AUTHORIZATION_BEFORE_EVENT = "AUTHORIZATION_BEFORE_EVENT";

	/**
	 * 在授权后时发送的事件命名
	 */
	String AUTHORIZATION_AFTER_EVENT = "AUTHORIZATION_AFTER_EVENT";

	/**
	 * 连接成功发送的事件命名
	 */
	String CONNECT_EVENT = "CONNECT_EVENT";

	/**
	 * 与服务器失去连接发送的事件命名
	 */
	String DISCONNECT_EVENT = "DISCONNECT_EVENT";

	/**
	 * 程序异常后发送的事件命名
	 */
	String EXCEPTION_EVENT = "EXCEPTION_EVENT";
}
