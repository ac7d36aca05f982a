package com.beldelia.cloud.kafka.listener;

import com.beldelia.cloud.kafka.dto.KafkaConfigDTO;

/**
 * Customize config object for easier override while integrating Kafka
 */
public interface KafkaInitListener {

    /**
     * Update config object with custom implementations
     *
     * @param config the base config object that needs to be updated
     * @return updated config object
     */
    KafkaConfigDTO updateConfig(KafkaConfigDTO config);
}
