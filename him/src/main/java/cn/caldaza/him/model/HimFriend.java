/*
 * Friend group shown to a client: an id, a display name and the users it lists, set through
 * chained setters.
 */
package cn.caldaza.him.model;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 好友分组
 */
@Data
@Accessors(chain = true)
public class HimFriend {

	private String id;

	private String groupname;

	/**
	 * 分组内的好友
	 */
	private List<HimUserInfo> list;

}
