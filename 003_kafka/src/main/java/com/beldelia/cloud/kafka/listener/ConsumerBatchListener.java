package com.beldelia.cloud.kafka.listener;

import com.beldelia.cloud.kafka.dto.KafkaConfigDTO;

import java.util.List;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.listener.BatchAcknowledgingConsumerAwareMessageListener;
import org.springframework.kafka.support.Acknowledgment;

/**
 * Records arrive as String keys and values, and each call gets the whole batch with one
 * acknowledgment handle.
 */
public interface ConsumerBatchListener extends BatchAcknowledgingConsumerAwareMessageListener<String, String> {

    /**
     * Some custom additions to the config that are specific to this case
     *
     * @param config the config object that need to be modified
     * @return the modified config object, or null when not overridden
     */
    default KafkaConfigDTO config(KafkaConfigDTO config) {
        // Returns null rather than the passed config, so callers must treat null as "no changes".
        return null;
    }

    /**
     * Listener implementation
     * @param data the batch of received records
     * @param acknowledgment handle used to acknowledge the batch
     * @param consumer the consumer that received the batch
     */
    @Override
    void onMessage(List<ConsumerRecord<String, String>> data, Acknowledgment acknowledgment, Consumer<?, ?> consumer);
}
