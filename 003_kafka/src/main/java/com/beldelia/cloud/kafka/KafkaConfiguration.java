/*
 * Registers a producer factory and a consumer factory, both this module's own subclasses built
 * from the bound KafkaProperties, and a KafkaFactory wired with them, the KafkaTemplate, the
 * listener container factory and the ApplicationContext. The class is ordered before Spring Boot's
 * Kafka auto-configuration, and each bean is created only when no bean of that type exists. The
 * kafkaFactory bean casts the injected factories to KafkaConsumerFactory and KafkaProducerFactory,
 * so the ConsumerFactory and ProducerFactory beans must be those subclasses.
 */
package com.beldelia.cloud.kafka;

import com.beldelia.cloud.kafka.factory.KafkaConsumerFactory;
import com.beldelia.cloud.kafka.factory.KafkaFactory;
import com.beldelia.cloud.kafka.factory.KafkaProducerFactory;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

/**
 * kafka配置类
 **/
@Configuration
@AutoConfigureBefore(KafkaAutoConfiguration.class)
public class KafkaConfiguration {

    @Bean
    @ConditionalOnMissingBean(KafkaFactory.class)
    public KafkaFactory kafkaFactory(KafkaProperties kafkaProperties,
                                     KafkaTemplate<?, ?> kafkaTemplate,
                                     ConcurrentKafkaListenerContainerFactory<?, ?> containerFactory,
                                     ApplicationContext applicationContext,
                                     ProducerFactory<?, ?> producerFactory,
                                     ConsumerFactory<?, ?> consumerFactory) {
        KafkaFactory kafkaFactory = new KafkaFactory();
        kafkaFactory.setApplicationContext(applicationContext);
        kafkaFactory.setKafkaProperties(kafkaProperties);
        kafkaFactory.setKafkaTemplate(kafkaTemplate);
        kafkaFactory.setContainerFactory(containerFactory);
        kafkaFactory.setConsumerFactory((KafkaConsumerFactory) consumerFactory);
        kafkaFactory.setProducerFactory((KafkaProducerFactory) producerFactory);
        // init runs last because the thread it starts reads kafkaProperties, producerFactory,
        // kafkaTemplate, containerFactory and the context, so every setter above must already have
        // run.
        kafkaFactory.init();
        return kafkaFactory;
    }

    @Bean
    @ConditionalOnMissingBean(ProducerFactory.class)
    public ProducerFactory<?, ?> kafkaProducerFactory(KafkaProperties properties) {
        // The configs map built from the producer properties is kept by KafkaProducerFactory, so
        // KafkaFactory can later rewrite the bootstrap servers in it.
        KafkaProducerFactory<?, ?> factory = new KafkaProducerFactory<Object, Object>(properties.buildProducerProperties());
        String transactionIdPrefix = properties.getProducer().getTransactionIdPrefix();
        // The prefix is applied only when one is configured; with none set, the factory is left
        // without a transaction id prefix.
        if (transactionIdPrefix != null) {
            factory.setTransactionIdPrefix(transactionIdPrefix);
        }
        return factory;
    }

    @Bean
    @ConditionalOnMissingBean(ConsumerFactory.class)
    public ConsumerFactory<?, ?> kafkaConsumerFactory(KafkaProperties properties) {
        // The subclass keeps its configs map, which KafkaFactory edits to point each listener at
        // its own servers.
        return new KafkaConsumerFactory<Object, Object>(properties.buildConsumerProperties());
    }
}
