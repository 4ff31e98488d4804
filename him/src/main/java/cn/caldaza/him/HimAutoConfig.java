/*
 * Builds the Socket.IO server as a bean and starts it, binds a Spring annotation scanner to it,
 * and supplies a fallback HimService when none is defined. It also ties both servers to the
 * context lifecycle: the JMX server starts on each context refresh, and the Socket.IO server stops
 * when the context closes.
 */
package cn.caldaza.him;

import cn.caldaza.him.jmx.HimJMXServer;
import cn.caldaza.him.service.HimService;
import cn.caldaza.him.util.ServerUtil;

import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.annotation.SpringAnnotationScanner;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

@Configuration
@ComponentScan("cn.caldaza.him")
public class HimAutoConfig {
    private static final Logger log = LoggerFactory.getLogger(HimAutoConfig.class);

    @Resource
    private SocketIOServer server;

    @Resource
    private HimProperties himProperties;

    @Resource
    private HimJMXServer jmxServer;

    /**
     * The logged port is read from the properties, not from the running server.
     */
    @EventListener
    public void closed(ContextClosedEvent e) {
        log.info("正在停止服务,停止端口为:{}", himProperties.getPort());
        server.stop();
    }

    /**
     * The server is started before it is returned, so it listens as soon as the bean exists,
     * before the context finishes refreshing.
     */
    @Bean
    public SocketIOServer socketIOServer(HimService himService, HimProperties himProperties, ApplicationContext
            applicationContext) {
        SocketIOServer server = ServerUtil.createServer(himProperties, himService, applicationContext);
        server.start();
        return server;
    }

    /**
     * Spring publishes this event again on every refresh of this context or of a child context,
     * and jmxServer.start runs each time.
     */
    @EventListener
    public void init(ContextRefreshedEvent e) {
        jmxServer.start();
    }

    /**
     * The netty-socketio scanner registers the annotated handler methods of other beans with this
     * server.
     */
    @Bean
    public SpringAnnotationScanner springAnnotationScanner(SocketIOServer server) {
        return new SpringAnnotationScanner(server);
    }

    /**
     * Created only when no other HimService bean exists. The empty anonymous body compiles only
     * because HimService declares no abstract methods.
     */
    @Bean
    @ConditionalOnMissingBean(HimService.class)
    public HimService himService() {
        log.warn("未找到自定义HimService的实现类,将使用默认实现");
        return new HimService() { };
    }
}
