package com.beldelia.cloud.kafka.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * kafka 监听注解
 **/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface KafkaConsumerListener {

    //消费者名称
    String name() default "";

    //集群地址
    String bootstrapServers() default "";

    //消费组id
    String groupId() default "";

    //监听的topics
    String[] topics() default {};

}
