/*
 * Example HimService that admits any handshake with a non-blank userId. It builds the user from
 * the userId and username URL parameters, and joins the client to the room named by groupId when
 * one is given. Friend, group and system messages go straight to HimUtil with the text unchanged.
 * Group members are read live from the socket.io room, so only connected clients appear. Uploads
 * are written under a local upload directory and answered with a root-relative path.
 */
package cn.caldaza.example;

import cn.caldaza.him.model.HimGroup;
import cn.caldaza.him.model.HimUserInfo;
import cn.caldaza.him.model.Message;
import cn.caldaza.him.service.HimService;
import cn.caldaza.him.util.HimUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 示例: 以URL参数userId、username、groupId上线, 消息原样转发
 */
@Service
public class ExampleHimService implements HimService {
    private static final long serialVersionUID = 1L;

    /**
     * Injected lazily, so the SocketIOServer is only looked up when findGroupById first needs it.
     */
    @Lazy
    @Resource
    private transient SocketIOServer server;

    @Override
    public boolean isAuthorization(HandshakeData data) {
        // Only the presence of userId is checked; username and groupId may be missing.
        return StrUtil.isNotBlank(data.getSingleUrlParam("userId"));
    }

    @Override
    public HimUserInfo connection(SocketIOClient client) {
        HandshakeData data = client.getHandshakeData();
        String groupId = data.getSingleUrlParam("groupId");
        // A missing or blank groupId leaves the client in no room.
        if (StrUtil.isNotBlank(groupId)) {
            HimUtil.addGroup(client, groupId);
        }
        return new HimUserInfo().setId(data.getSingleUrlParam("userId")).setUsername(data.getSingleUrlParam("username"));
    }

    @Override
    public void messageFriend(SocketIOClient client, AckRequest ackRequest, Message message) {
        HimUtil.sendFriend(client, HimUtil.getUserInfoById(message.getId()), message.getMessage());
    }

    @Override
    public void messageGroup(SocketIOClient client, AckRequest ackRequest, Message message) {
        HimUtil.sendGroup(client, message.getId(), message.getMessage());
    }

    @Override
    public void messageSystem(SocketIOClient client, AckRequest ackRequest, Message message) {
        HimUtil.sendSystem(message.getMessage());
    }

    @Override
    public HimUserInfo findMine(String userId) {
        return HimUtil.getUserInfoById(userId);
    }

    /**
     * 群成员: 当前在群里的在线用户
     */
    @Override
    public HimGroup findGroupById(String groupId) {
        // The group name simply repeats the id, and the members are whichever clients are in that
        // room at the moment of the call.
        return new HimGroup().setId(groupId).setGroupname(groupId).setList(server.getRoomOperations(groupId).getClients()
                .stream().map(HimUtil::getUserInfo).collect(Collectors.toList()));
    }

    @Override
    public String uploadImage(MultipartFile file) throws Exception {
        return uploadFile(file);
    }

    /**
     * 保存到upload目录, 由静态资源映射返回地址
     */
    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // A random UUID prefix keeps two uploads with the same name apart, e.g. a.png becomes a
        // 32-character hex id, a dash, then a.png. FileUtil.getName keeps only the last path part
        // of the client-supplied name.
        String name = IdUtil.fastSimpleUUID() + "-" + FileUtil.getName(file.getOriginalFilename());
        FileUtil.writeBytes(file.getBytes(), FileUtil.file("upload", name));
        // The answer carries no upload prefix; per the class note, static resource mapping serves
        // the file under this path.
        return "/" + name;
    }
}
