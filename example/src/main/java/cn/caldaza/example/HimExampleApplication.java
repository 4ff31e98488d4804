/*
 * Starts the example as a Spring Boot application with Him support switched on through @EnableHim.
 */
package cn.caldaza.example;

import cn.caldaza.him.annotation.EnableHim;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@EnableHim
@SpringBootApplication
public class HimExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(HimExampleApplication.class, args);
    }
}
