/*
 * Putting this annotation on a configuration class imports HimAutoConfig, which brings in the
 * Socket.IO and JMX wiring.
 */
package cn.caldaza.him.annotation;

import cn.caldaza.him.HimAutoConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(HimAutoConfig.class)
public @interface EnableHim {
}
