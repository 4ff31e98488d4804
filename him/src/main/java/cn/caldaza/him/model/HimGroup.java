/*
 * Chat group with an id, a display name and its member list, set through chained setters.
 */
package cn.caldaza.him.model;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 群组
 */
@Data
@Accessors(chain = true)
public class HimGroup {

	private String id;

	private String groupname;

	/**
	 * 群组成员
	 */
	private List<HimUserInfo> list;

}
