/*
 * Prints each record's value from the example topic under group "example", then acknowledges the
 * whole batch in one call.
 */
package com.beldelia.cloud.example;

import com.beldelia.cloud.kafka.annotation.KafkaConsumerListener;
import com.beldelia.cloud.kafka.listener.ConsumerBatchListener;

import java.util.List;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.support.Acknowledgment;

/**
 * 打印收到的每条消息并确认整批
 */
@KafkaConsumerListener(topics = ExampleApplication.TOPIC, groupId = "example")
public class WordListener implements ConsumerBatchListener {

    @Override
    public void onMessage(List<ConsumerRecord<String, String>> data, Acknowledgment acknowledgment, Consumer<?, ?> consumer) {
        data.forEach(record -> System.out.println("received from kafka: " + record.value()));
        // Called once per batch after every record is printed, so the batch is committed as a
        // unit.
        acknowledgment.acknowledge();
    }
}
