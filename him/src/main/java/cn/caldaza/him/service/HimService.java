package cn.caldaza.him.service;

import cn.caldaza.him.HimConst;
import cn.caldaza.him.model.HimFriend;
import cn.caldaza.him.model.HimGroup;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.model.Message;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Every method has a default, so an implementation overrides only the events and queries it
 * handles.
 */
public interface HimService extends HimConst, Serializable {

	/**
	 * 对好友发送消息的事件
	 */
	default void messageFriend(SocketIOClient client, AckRequest ackRequest, Message message) {
	}

	/**
	 * 发送群组消息的事件
	 */
	default void messageGroup(SocketIOClient client, AckRequest ackRequest, Message message) {
	}

	/**
	 * 发送系统消息的事件
	 */
	default void messageSystem(SocketIOClient client, AckRequest ackRequest, Message message) {
	}

	/**
	 * 连接成功发送的事件
	 * 
	 * @param client 如HimConst.SESSION_USER存入Session，则后面的消息收发可通过从client中获取
	 * @return
	 */
	default HimUserInfo connection(SocketIOClient client) {
		// Each connection's session id becomes its user id, so every client is a distinct user
		// sharing one placeholder name.
		return new HimUserInfo().setId(client.getSessionId().toString()).setUsername("测试账号");
	}

	/**
	 * 断开连接发送的事件
	 */
	default void disconnection(SocketIOClient client, HimUserInfo user) {
	}

	/**
	 * 判断是否有权限连接服务器
	 * 
	 * @param data
	 * @return
	 */
	default boolean isAuthorization(HandshakeData data) {
		// By default every handshake is accepted. Override this to reject connections.
		return true;
	}

	/**
	 * 查询当前用户
	 * 
	 * @return
	 */
	default HimUserInfo findMine(String userId) {
		// Returns null unless overridden, so callers must handle a missing user.
		return null;
	}

	/**
	 * 查询某个群组信息
	 * 
	 * @param groupId
	 * @return
	 */
	default HimGroup findGroupById(String groupId) {
		return null;
	}
	
	/**
	 * 查询某个用户的好友
	 * 
	 * @param userId
	 * @return
	 */
	default List<HimFriend> findFriends(String userId) {
		// Collections.emptyList is immutable, so callers must not add to the default result.
		return Collections.emptyList();
	}

	/**
	 * 查询某个用户所拥有的讨论组
	 * 
	 * @param userId
	 * @return
	 */
	default List<HimGroup> findGroups(String userId) {
		return Collections.emptyList();
	}

	/**
	 * 上传图片，用于入库，并返回图片地址
	 * 
	 * @param file
	 * @return imgUrl 图片地址
	 * @throws Exception
	 */
	default String uploadImage(MultipartFile file) throws Exception {
		// Returns null until overridden, meaning no image URL is available.
		return null;
	}

	/**
	 * 上传文件，用于入库，并返回文件地址
	 * 
	 * @param file
	 * @return fileUrl 文件地址
	 * @throws Exception
	 */
	default String uploadFile(MultipartFile file) throws Exception {
		return null;
	}

}
