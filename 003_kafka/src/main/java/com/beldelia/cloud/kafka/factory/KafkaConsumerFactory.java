package com.beldelia.cloud.kafka.factory;

import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;

/**
 * Keeps a reference to the caller's config map, as KafkaProducerFactory does; the superclass works
 * on its own copy.
 */
public class KafkaConsumerFactory<K, V> extends DefaultKafkaConsumerFactory {

    private Map<String, Object> configs;

    public Map<String, Object> getConfigs() {
        return configs;
    }

    public KafkaConsumerFactory(Map configs) {
        super(configs);
        this.configs = configs;
    }

    /**
     * Every consumer is created here, with the container's group id already set; the bootstrap
     * servers are taken from the kept map, so changes made through getConfigs apply to new
     * consumers.
     */
    @Override
    protected Consumer<K, V> createRawConsumer(Map configProps) {
        configProps.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, configs.get(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG));
        return super.createRawConsumer(configProps);
    }
}
