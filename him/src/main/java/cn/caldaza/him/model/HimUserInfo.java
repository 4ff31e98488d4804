/*
 * Serializable user record with chained setters. status starts as ONLINE, and sessionId links the
 * user to its socket.io client.
 */
package cn.caldaza.him.model;

import java.io.Serializable;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 用户信息
 */
@Data
@Accessors(chain = true)
public class HimUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String username;

	/**
	 * 头像地址
	 */
	private String avatar;

	/**
	 * 客户端连接的SessionID
	 */
	private UUID sessionId;

	private HimStatus status = HimStatus.ONLINE;

}
