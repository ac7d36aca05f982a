/*
 * A DefaultKafkaProducerFactory subclass that keeps its own references to the configs map, the
 * serializers and the last producer it created. KafkaFactory edits the map through getConfigs and
 * checks getProducer before calling destroy. createKafkaProducer builds from these stored fields,
 * so changes to the map apply to producers created afterwards.
 */
package com.beldelia.cloud.kafka.factory;

import java.util.Map;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;

public class KafkaProducerFactory<K, V> extends DefaultKafkaProducerFactory {

    private static final Logger log = LoggerFactory.getLogger(KafkaProducerFactory.class);

    private Map<String, Object> configs;
    private Serializer<K> keySerializer;
    private Serializer<V> valueSerializer;

    private String transactionIdPrefix;
    /**
     * volatile because createProducer writes it, while getProducer may be read from KafkaFactory's
     * own thread.
     */
    private volatile CloseSafeProducer<K, V> producer;

    public Map<String, Object> getConfigs() {
        return configs;
    }

    public Serializer<K> getKeySerializer() {
        return keySerializer;
    }

    public void setKeySerializer(Serializer keySerializer) {
        this.keySerializer = keySerializer;
        // Forwarded to the superclass so its serializer and this field stay the same.
        super.setKeySerializer(keySerializer);
    }

    public Serializer<V> getValueSerializer() {
        return valueSerializer;
    }

    public void setValueSerializer(Serializer valueSerializer) {
        this.valueSerializer = valueSerializer;
        super.setValueSerializer(valueSerializer);
    }

    public CloseSafeProducer<K, V> getProducer() {
        return producer;
    }

    public KafkaProducerFactory(Map configs) {
        super(configs);
        this.configs = configs;
    }

    public KafkaProducerFactory(Map configs, Serializer keySerializer, Serializer valueSerializer) {
        super(configs, keySerializer, valueSerializer);
        this.configs = configs;
        this.keySerializer = keySerializer;
        this.valueSerializer = valueSerializer;
    }

    @Override
    public Producer<K, V> createProducer() {
        // The superclass result is cached here so getProducer can report whether a producer
        // exists.
        this.producer = (CloseSafeProducer<K, V>) super.createProducer();
        return this.producer;
    }

    protected Producer<K, V> createKafkaProducer() {
        // With the one-argument constructor the serializers stay null unless set through the
        // setters, and Kafka then takes the serializer classes from configs.
        return new KafkaProducer<K, V>(configs, keySerializer, valueSerializer);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
