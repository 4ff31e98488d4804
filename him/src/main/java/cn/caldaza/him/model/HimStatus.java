package cn.caldaza.him.model;

/**
 * ordinal() and compareTo follow declaration order, so add new states at the end.
 */
public enum HimStatus {

	/**
	 * 在线
	 */
	ONLINE,
	/**
	 * 隐身
	 */
	HIDE;
}
