package cn.caldaza.him.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 客户端发送的消息
 */
@Data
@Accessors(chain = true)
public class Message {

	/**
	 * 接收方好友ID或群组ID
	 */
	private String id;

	/**
	 * 消息内容
	 */
	private String message;

}
