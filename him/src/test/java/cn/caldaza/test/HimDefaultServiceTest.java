/*
 * Starts an application with no HimService bean of its own and checks that a default service is
 * chosen. A client with an empty query is connected and named 测试账号. Closing the context stops the
 * socket server, so a new connection fails.
 */
package cn.caldaza.test;

import static org.assertj.core.api.Assertions.assertThat;

import cn.caldaza.him.HimProperties;
import cn.caldaza.him.annotation.EnableHim;
import cn.caldaza.him.util.HimUtil;

import io.socket.client.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 没有自定义HimService的应用: 使用默认实现, 关闭时停止服务
 */
@ExtendWith(OutputCaptureExtension.class)
class HimDefaultServiceTest {

    @EnableHim
    @EnableAutoConfiguration
    static class DefaultApplication {
    }

    @Test
    void startsWithTheDefaultServiceAndStopsOnClose(CapturedOutput output) throws Exception {
        // server.port=0 picks a free web port, while the socket port still comes from
        // HimProperties.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(DefaultApplication.class)
                .run("--him.jmx.enable=false", "--server.port=0");
        int port = context.getBean(HimProperties.class).getPort();
        // This startup log line is the sign that the default implementation was chosen.
        assertThat(output).contains("未找到自定义HimService的实现类");

        Socket socket = TestApplication.connect(port, "");
        assertThat(socket.connected()).isTrue();
        assertThat(HimUtil.getUserInfoById(socket.id()).getUsername()).isEqualTo("测试账号");

        context.close();
        // The connect helper waits up to 10 seconds for a result, then the client is still not
        // connected.
        assertThat(TestApplication.connect(port, "").connected()).isFalse();
    }
}
