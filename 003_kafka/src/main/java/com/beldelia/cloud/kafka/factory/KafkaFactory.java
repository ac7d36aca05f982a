/*
 * Starts a Kafka listener container for each ConsumerBatchListener bean and repoints the producer
 * at the current bootstrap servers. init first lets an optional KafkaInitListener fill the static
 * global config, then starts a thread named kafkaFactory that runs resetKafkaProducer and then
 * startupConsumerListener. Each listener's settings are layered: first the global config is
 * copied, then non-blank annotation values are applied, then the bean's own config call. Started
 * containers live in the static CONTAINER_MAP keyed by the resolved name, and the stop methods
 * read and clear that map.
 */
package com.beldelia.cloud.kafka.factory;

import com.beldelia.cloud.kafka.annotation.KafkaConsumerListener;
import com.beldelia.cloud.kafka.dto.KafkaConfigDTO;
import com.beldelia.cloud.kafka.listener.ConsumerBatchListener;
import com.beldelia.cloud.kafka.listener.KafkaInitListener;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.AbstractMessageListenerContainer;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.util.CollectionUtils;

/**
 * @description kafka生产者，消费者的生成类
 **/
public class KafkaFactory implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(KafkaFactory.class);
    /**
     * Static, so every KafkaFactory instance shares it. put replaces any earlier entry that has
     * the same listener name.
     */
    protected static final ConcurrentHashMap<String, ConcurrentMessageListenerContainer> CONTAINER_MAP = new ConcurrentHashMap<>();
    /**
     * 全局kafka配置，启动时由KafkaInitListener更新
     */
    public static final KafkaConfigDTO KAFKA_CONFIG_OF_GLOBAL = new KafkaConfigDTO();
    ConcurrentKafkaListenerContainerFactory<?, ?> containerFactory;
    KafkaProperties kafkaProperties;
    KafkaTemplate kafkaTemplate;
    KafkaProducerFactory producerFactory;
    KafkaConsumerFactory consumerFactory;

    /**
     * Static and set explicitly by KafkaConfiguration before init, because init and the worker
     * thread look up beans through it.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        KafkaFactory.applicationContext = applicationContext;
    }

    /**
     * 初始化
     */
    public void init() {
        // getIfAvailable yields null when no usable KafkaInitListener bean exists, and the global
        // config then keeps its defaults.
        KafkaInitListener kafkaInitListener = applicationContext.getBeanProvider(KafkaInitListener.class).getIfAvailable();
        if (Objects.nonNull(kafkaInitListener)) {
            kafkaInitListener.updateConfig(KAFKA_CONFIG_OF_GLOBAL);
        }

        //新起线程初始化生产者和消费者
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception is only logged, so bean creation is never blocked. If
                // resetKafkaProducer throws, the consumers are not started.
                try {
                    resetKafkaProducer();
                    startupConsumerListener();
                    System.out.println("完成kafka初始化");
                } catch (Exception e) {
                    log.error("队列初始化异常", e);
                }
            }
        });
        thread.setName("kafkaFactory");
        thread.start();
    }

    public void resetKafkaProducer() {
        // Returns only when both sources are empty. Example: global servers "a:9092,b:9092" fall
        // through to the next check.
        if (StringUtils.isBlank(KAFKA_CONFIG_OF_GLOBAL.getBootstrapServers()) && CollectionUtils.isEmpty(kafkaProperties.getBootstrapServers())) {
            log.info("未设置BootstrapServers,无法创建Producer");
            return;
        }
        if (StringUtils.isNotBlank(KAFKA_CONFIG_OF_GLOBAL.getBootstrapServers())) {
            // In that example the split gives ["a:9092","b:9092"], and this list replaces the
            // servers in kafkaProperties.
            kafkaProperties.setBootstrapServers(Arrays.asList(KAFKA_CONFIG_OF_GLOBAL.getBootstrapServers().split(",")));
        }
        Map<String, Object> configs = producerFactory.getConfigs();
        // This is the same map KafkaProducerFactory kept from its constructor, and
        // createKafkaProducer builds new producers from it, so producers created after this use
        // the new servers.
        configs.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaProperties.getBootstrapServers());

        // getProducer is only set by createProducer, so destroy runs only once a producer has been
        // created.
        if (producerFactory.getProducer() != null) {
            producerFactory.destroy();
        }
        // The flush comes after destroy, so any producer the template obtains from the factory
        // here is built from the updated configs.
        kafkaTemplate.flush();
    }


    public void startupConsumerListener() {
        log.info("开始初始化kafka 消费者");
        // Old containers are stopped and dropped from the map; the listeners registered now get new
        // ones.
        CONTAINER_MAP.values().forEach(AbstractMessageListenerContainer::stop);
        CONTAINER_MAP.clear();
        // getBeansOfType returns bean name to bean, and each listener bean is configured
        // separately.
        Map<String, ConsumerBatchListener> beansOfType = applicationContext.getBeansOfType(ConsumerBatchListener.class);
        beansOfType.values().forEach((bean) -> {
            KafkaConfigDTO kafkaConfigDTO = getKafkaConfigDTO(bean);
            // A listener with no name gets its simple class name, e.g. OrderListener, which is
            // also its map key and container bean name.
            if (StringUtils.isBlank(kafkaConfigDTO.getName())) {
                kafkaConfigDTO.setName(bean.getClass().getSimpleName());
            }
            // Inside the lambda, return skips only this listener, like continue.
            if (StringUtils.isBlank(kafkaConfigDTO.getBootstrapServers())) {
                log.info("消费者{}未设置BootstrapServers", bean.getClass().getName());
                return;
            }
            if (kafkaConfigDTO.getTopics().length == 0) {
                log.info("消费者{}未设置Topics", bean.getClass().getName());
                return;
            }
            // kafkaProperties is shared, so after the loop it holds the servers of the last
            // listener that was started.
            kafkaProperties.setBootstrapServers(Arrays.asList(kafkaConfigDTO.getBootstrapServers().split(",")));
            KafkaConsumerFactory consumerFactory = (KafkaConsumerFactory) applicationContext.getBean(ConsumerFactory.class);
            Map<String, Object> configs = consumerFactory.getConfigs();
            // This listener's servers go into the consumer factory's configs map before its
            // container is created and started. Every listener writes to the same map, so each one
            // overwrites the value left by the one before.
            configs.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaProperties.getBootstrapServers());
            ConcurrentMessageListenerContainer<?, ?> container = containerFactory.createContainer(kafkaConfigDTO.getTopics());
            ContainerProperties containerProperties = container.getContainerProperties();
            // When no group id is set, the container keeps whatever the container factory gave it.
            if (StringUtils.isNotBlank(kafkaConfigDTO.getGroupId())) {
                containerProperties.setGroupId(kafkaConfigDTO.getGroupId());
            }
            container.setBeanName(kafkaConfigDTO.getName());
            container.setupMessageListener(bean);
            container.start();
            CONTAINER_MAP.put(kafkaConfigDTO.getName(), container);
            log.info("开始监听，topic={},groupId={}", kafkaConfigDTO.getTopics(), container.getGroupId());
        });
        // The count is every ConsumerBatchListener bean found, including those skipped for missing
        // servers or topics.
        log.info("监听初始化完成，启动监听数量：" + beansOfType.size());
    }

    public void stopConsumerListener(String name) {
        ConcurrentMessageListenerContainer container = CONTAINER_MAP.get(name);
        // An unknown name is a no-op.
        if (Objects.isNull(container)) {
            return;
        }
        container.stop();
        CONTAINER_MAP.remove(name);
        log.info("成功关闭消费者：{},topics={}", name, container.getContainerProperties().getTopics());
    }

    public void stopAllConsumerListener() {
        // Each container is stopped before the map is cleared, so nothing stays tracked once it
        // has stopped.
        CONTAINER_MAP.forEach((name, container) -> {
            container.stop();
            log.info("成功关闭消费者：{},topics={}", name, container.getContainerProperties().getTopics());
        });
        CONTAINER_MAP.clear();
        log.info("所有消费者全都关闭");
    }

    /**
     * 获取kafka配置
     */
    private KafkaConfigDTO getKafkaConfigDTO(ConsumerBatchListener bean) {
        // Precedence rises from global config, to annotation, to the bean's config call. Example:
        // global groupId g1 and annotation groupId g2 give g2, unless config changes it.
        KafkaConfigDTO kafkaConfigDTO = new KafkaConfigDTO();
        // 拷贝全局配置
        BeanUtils.copyProperties(KAFKA_CONFIG_OF_GLOBAL, kafkaConfigDTO);
        // 挨个获取注解，且覆盖全局配置
        KafkaConsumerListener kafkaConsumerListener = bean.getClass().getAnnotation(KafkaConsumerListener.class);
        if (Objects.nonNull(kafkaConsumerListener)) {
            if (StringUtils.isNotBlank(kafkaConsumerListener.name())) {
                kafkaConfigDTO.setName(kafkaConsumerListener.name());
            }
            if (StringUtils.isNotBlank(kafkaConsumerListener.bootstrapServers())) {
                kafkaConfigDTO.setBootstrapServers(kafkaConsumerListener.bootstrapServers());
            }
            if (StringUtils.isNotBlank(kafkaConsumerListener.groupId())) {
                kafkaConfigDTO.setGroupId(kafkaConsumerListener.groupId());
            }
            // An empty topics array in the annotation keeps the global topics.
            if (kafkaConsumerListener.topics().length != 0) {
                kafkaConfigDTO.setTopics(kafkaConsumerListener.topics());
            }
        }
        //从listener中再次获取覆盖更新
        bean.config(kafkaConfigDTO);
        return kafkaConfigDTO;
    }

    public void setContainerFactory(ConcurrentKafkaListenerContainerFactory<?, ?> containerFactory) {
        this.containerFactory = containerFactory;
    }

    public void setKafkaProperties(KafkaProperties kafkaProperties) {
        this.kafkaProperties = kafkaProperties;
    }

    public void setKafkaTemplate(KafkaTemplate kafkaTemplate) {
        this.kafkaTemplate = kafkaTemplate;
    }

    public void setProducerFactory(KafkaProducerFactory producerFactory) {
        this.producerFactory = producerFactory;
    }

    public void setConsumerFactory(KafkaConsumerFactory consumerFactory) {
        this.consumerFactory = consumerFactory;
    }
}
