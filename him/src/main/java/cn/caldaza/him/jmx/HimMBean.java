/*
 * Read operations that Him exposes as a standard MBean, each returning descriptive strings.
 */
package cn.caldaza.him.jmx;

import java.util.List;

public interface HimMBean {
    List<String> getClients();
    List<String> getGroups();
    List<String> getGroups(String userId);
    List<String> getGroupMembers(String groupId);
    List<String> getFriend(String userId);
}
