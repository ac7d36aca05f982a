/*
 * Runs ordered tests against an embedded one-partition broker and three listener beans. They check
 * that startup installs the project's producer and consumer factories and takes the global
 * bootstrap servers from the KafkaInitListener bean. They also check that only listeners with
 * topics get a container, that batches reach each listener under its group, and that stopping one
 * or all containers ends delivery. Broker state, the static queues and KafkaFactory.CONTAINER_MAP
 * are shared, so later tests rely on messages and containers left by earlier ones.
 */
package com.beldelia.cloud.kafka.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldelia.cloud.kafka.KafkaConfiguration;
import com.beldelia.cloud.kafka.annotation.KafkaConsumerListener;
import com.beldelia.cloud.kafka.dto.KafkaConfigDTO;
import com.beldelia.cloud.kafka.listener.ConsumerBatchListener;
import com.beldelia.cloud.kafka.listener.KafkaInitListener;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * Boot's own bootstrap servers point where no broker is, so only the global config set by the
 * KafkaInitListener reaches the embedded broker.
 */
@SpringBootTest(properties = {"spring.kafka.bootstrap-servers=localhost:1",
        "spring.kafka.listener.ack-mode=manual", "spring.kafka.consumer.auto-offset-reset=earliest"})
@EmbeddedKafka(partitions = 1, topics = {"annotated-topic", "configured-topic"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KafkaFactoryTest {

    @Autowired
    private KafkaFactory kafkaFactory;
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;
    @Autowired
    private ProducerFactory<?, ?> producerFactory;
    @Autowired
    private ConsumerFactory<?, ?> consumerFactory;
    @Value("${spring.embedded.kafka.brokers}")
    private String brokers;

    @BeforeAll
    static void awaitInit() throws InterruptedException {
        // Waits in 100 ms steps, up to 300 of them (30 s), for the two expected containers; it
        // never fails by itself, and the count assertion in the first test reports a shortfall.
        for (int i = 0; i < 300 && KafkaFactory.CONTAINER_MAP.size() < 2; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    @Order(1)
    void startupUsesTheProjectsFactoriesAndTheGlobalConfig() {
        assertInstanceOf(KafkaProducerFactory.class, producerFactory);
        assertInstanceOf(KafkaConsumerFactory.class, consumerFactory);
        // Matches the embedded broker list set by the init listener bean, not the localhost:1 Boot
        // property.
        assertEquals(brokers, KafkaFactory.KAFKA_CONFIG_OF_GLOBAL.getBootstrapServers());
        assertEquals(2, KafkaFactory.CONTAINER_MAP.size());
        // A listener with no annotation and no config override has no topics, so it gets no
        // container; unannotated listeners are keyed by simple class name, as the stop test's
        // lookup shows.
        assertFalse(KafkaFactory.CONTAINER_MAP.containsKey(NoTopicListener.class.getSimpleName()));
    }

    @Test
    @Order(2)
    void producerSendsToTheGlobalServers() throws Exception {
        // Waiting on the future proves the record reached a broker, which only the global servers
        // can provide.
        assertEquals("annotated-topic", kafkaTemplate.send("annotated-topic", "a1").get(30, TimeUnit.SECONDS).getRecordMetadata().topic());
    }

    @Test
    @Order(3)
    void consumersReceiveBatchesWithTheirGroup() throws Exception {
        kafkaTemplate.send("annotated-topic", "a2");
        kafkaTemplate.send("configured-topic", "c1");
        kafkaTemplate.send("configured-topic", "c2");
        kafkaTemplate.flush();
        // "a1" was sent by the previous test and is still unread; earliest offset reset plus one
        // partition makes the order a1, a2.
        assertEquals(List.of("a1", "a2"), List.of(AnnotatedListener.RECEIVED.poll(30, TimeUnit.SECONDS), AnnotatedListener.RECEIVED.poll(30, TimeUnit.SECONDS)));
        assertEquals(List.of("c1", "c2"), List.of(ConfiguredListener.RECEIVED.poll(30, TimeUnit.SECONDS), ConfiguredListener.RECEIVED.poll(30, TimeUnit.SECONDS)));
        // GROUP is filled before the payloads of a batch, so once records have arrived a
        // one-second poll finds the group.
        assertEquals("annotated-group", AnnotatedListener.GROUP.poll(1, TimeUnit.SECONDS));
    }

    @Test
    @Order(4)
    void stoppedListenersReceiveNoMore() throws Exception {
        kafkaFactory.stopConsumerListener("annotated");
        assertFalse(KafkaFactory.CONTAINER_MAP.containsKey("annotated"));
        kafkaTemplate.send("annotated-topic", "a3");
        kafkaTemplate.send("configured-topic", "c3");
        // Receiving "c3" shows the broker is still delivering, so the missing "a3" below is due to
        // the stopped container.
        assertEquals("c3", ConfiguredListener.RECEIVED.poll(30, TimeUnit.SECONDS));
        assertNull(AnnotatedListener.RECEIVED.poll(2, TimeUnit.SECONDS));

        // Kept before stopAll clears the map, so the container's running state can still be
        // checked afterwards.
        var configured = KafkaFactory.CONTAINER_MAP.get("ConfiguredListener");
        kafkaFactory.stopAllConsumerListener();
        assertTrue(KafkaFactory.CONTAINER_MAP.isEmpty());
        assertFalse(configured.isRunning());
    }

    @Test
    @Order(5)
    void startsWithoutAnInitListener() {
        // A separate context with only the Kafka configurations and no KafkaInitListener bean must
        // still create KafkaFactory; it is independent of the shared broker.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(KafkaConfiguration.class, KafkaAutoConfiguration.class))
                .run(context -> assertNotNull(context.getBean(KafkaFactory.class)));
    }

    @KafkaConsumerListener(name = "annotated", topics = "annotated-topic", groupId = "annotated-group")
    static class AnnotatedListener implements ConsumerBatchListener {
        /**
         * Static because Spring creates the instance; the test reads the queues through the class,
         * and leftovers carry into later tests.
         */
        static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();
        static final BlockingQueue<String> GROUP = new LinkedBlockingQueue<>();

        @Override
        public void onMessage(List<ConsumerRecord<String, String>> data, Acknowledgment acknowledgment, Consumer<?, ?> consumer) {
            GROUP.add(consumer.groupMetadata().groupId());
            data.forEach(record -> RECEIVED.add(record.value()));
            // With manual ack mode set in the properties, each batch must be acknowledged here or
            // its offsets stay uncommitted.
            acknowledgment.acknowledge();
        }
    }

    static class ConfiguredListener implements ConsumerBatchListener {
        static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

        @Override
        public KafkaConfigDTO config(KafkaConfigDTO config) {
            config.setTopics(new String[]{"configured-topic"});
            config.setGroupId("configured-group");
            return config;
        }

        @Override
        public void onMessage(List<ConsumerRecord<String, String>> data, Acknowledgment acknowledgment, Consumer<?, ?> consumer) {
            data.forEach(record -> RECEIVED.add(record.value()));
            acknowledgment.acknowledge();
        }
    }

    // Has neither topics nor annotation and is expected to be skipped at startup.
    static class NoTopicListener implements ConsumerBatchListener {
        @Override
        public void onMessage(List<ConsumerRecord<String, String>> data, Acknowledgment acknowledgment, Consumer<?, ?> consumer) {
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import({AnnotatedListener.class, ConfiguredListener.class, NoTopicListener.class})
    static class Application {
        @Bean
        KafkaInitListener kafkaInitListener(@Value("${spring.embedded.kafka.brokers}") String brokers) {
            // Overwrites the bootstrap servers on the global config with the embedded broker list
            // and returns that same config.
            return config -> {
                config.setBootstrapServers(brokers);
                return config;
            };
        }
    }
}
