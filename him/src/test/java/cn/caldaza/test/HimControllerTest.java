/*
 * MockMvc tests of the /him endpoints against TestApplication with JMX switched off. They check
 * the R envelope on success, and the code 500 and message produced when TestHimService throws.
 */
package cn.caldaza.test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.caldaza.him.HimProperties;

import io.socket.client.Socket;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * him.jmx.enable=false makes HimJMXServer skip both MBean registration and the RMI registry for
 * this context.
 */
@AutoConfigureMockMvc
@SpringBootTest(classes = TestApplication.class, properties = "him.jmx.enable=false")
class HimControllerTest {
    @Resource
    private HimProperties himProperties;
    @Resource
    private MockMvc mvc;

    @Test
    void initAnswersMineFriendsAndGroups() throws Exception {
        // u1 is connected first because findMine reads the online user through HimUtil; friend u9
        // and group g1 come from TestHimService's fixed data.
        Socket socket = TestApplication.connect(himProperties.getPort(), "userId=u1&username=A");
        mvc.perform(get("/him/init").param("userId", "u1"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.mine.id").value("u1"))
                .andExpect(jsonPath("$.data.friend[0].list[0].id").value("u9"))
                .andExpect(jsonPath("$.data.group[0].id").value("g1"));
        socket.close();
    }

    @Test
    void membersAnswersTheGroupListOrTheError() throws Exception {
        // Any id other than none answers the fixed single member U9.
        mvc.perform(get("/him/members").param("id", "g2"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.list[0].username").value("U9"));
        // none makes findGroupById throw, and the {} in its message is filled with the id.
        mvc.perform(get("/him/members").param("id", "none"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("群组不存在:none"));
    }

    @Test
    void uploadsAnswerTheAddressOrTheError() throws Exception {
        // TestHimService answers /img/ plus the original name without storing anything.
        mvc.perform(multipart("/him/uploadImage").file(new MockMultipartFile("file", "a.png", "image/png", new byte[] {1})))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.src").value("/img/a.png"));
        mvc.perform(multipart("/him/uploadFile").file(new MockMultipartFile("file", "b.txt", "text/plain", "b".getBytes())))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.src").value("/file/b.txt"))
                .andExpect(jsonPath("$.data.name").value("b.txt"));
        // An empty file is the one upload TestHimService refuses, giving 文件为空:c.txt.
        mvc.perform(multipart("/him/uploadFile").file(new MockMultipartFile("file", "c.txt", "text/plain", new byte[0])))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("文件为空:c.txt"));
    }
}
