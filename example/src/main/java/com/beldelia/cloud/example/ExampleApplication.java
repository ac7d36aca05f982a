/*
 * Shows each platform module in use. The KafkaInitListener bean copies the app's bootstrap-servers
 * property into the global Kafka config. An ApplicationRunner, run once after startup, takes each
 * non-option argument through three encrypt and decrypt round trips, prints them, and sends the
 * word to TOPIC for WordListener. It then prints the menus fetched from uaa-server through the
 * Feign client and every configured cache's key and lifetime.
 */
package com.beldelia.cloud.example;

import com.beldelia.cloud.common.crypto.CrytoAESUtilSimple;
import com.beldelia.cloud.common.crypto.CrytoUtil;
import com.beldelia.cloud.feign.BeldeliaMenuService;
import com.beldelia.cloud.kafka.listener.KafkaInitListener;
import com.beldelia.cloud.oauth2.model.SysMenu;
import com.beldelia.cloud.redis.properties.CacheManagerProperties;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * 示例应用：加密命令行参数、发送到kafka、查询uaa-server菜单、打印缓存配置
 */
@SpringBootApplication
@EnableFeignClients(clients = BeldeliaMenuService.class)
@EnableConfigurationProperties(CacheManagerProperties.class)
public class ExampleApplication {

    /**
     * A compile-time constant, so WordListener's annotation and the producer name the same topic.
     */
    public static final String TOPIC = "example-words";

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public KafkaInitListener kafkaInitListener(@Value("${spring.kafka.bootstrap-servers}") String bootstrapServers) {
        return config -> {
            config.setBootstrapServers(bootstrapServers);
            return config;
        };
    }

    @Bean
    public ApplicationRunner exampleRunner(KafkaTemplate<String, String> kafkaTemplate, BeldeliaMenuService menuService,
                                           CacheManagerProperties cacheManagerProperties) {
        return args -> {
            // Only non-option arguments are used, so "--key=value" options are skipped; with none,
            // nothing is sent but menus and caches still print.
            for (String word : args.getNonOptionArgs()) {
                String encrypted = CrytoUtil.encrypt(word, true);
                // The wrapped text decrypts without the flag, as the crypto tests also show.
                System.out.println("encrypt: " + word + " -> " + encrypted + " -> " + CrytoUtil.decrypt(encrypted));
                String transferred = CrytoUtil.transferEncrypt(word);
                System.out.println("transfer: " + word + " -> " + transferred + " -> " + CrytoUtil.transferDecrypt(transferred));
                String simple = CrytoAESUtilSimple.encrypt(word, true);
                System.out.println("simple: " + word + " -> " + simple + " -> " + CrytoAESUtilSimple.decrypt(simple));
                // The returned future is not awaited, so the runner moves on to the menu call at
                // once.
                kafkaTemplate.send(TOPIC, word);
            }
            // With the circuit breaker enabled, as in the feign test, a failed call yields an
            // empty list and this prints 0.
            List<SysMenu> menus = menuService.findMenus();
            System.out.println("menus from uaa-server: " + menus.size());
            menus.forEach(menu -> System.out.println("  menu " + menu.getId() + " (parent " + menu.getParentId()
                    + "): " + menu.getName() + " " + menu.getUrl()));
            cacheManagerProperties.getConfigs().forEach(config -> System.out.println("cache " + config.getKey() + ": "
                    + config.getSecond() + "s"));
        };
    }
}
