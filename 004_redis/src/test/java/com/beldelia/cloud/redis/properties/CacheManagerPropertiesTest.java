/*
 * Binds CacheManagerProperties from indexed beldelia.cache-manager.configs entries in a minimal
 * context. It checks that the list keeps index order and takes an explicit second of 300. It also
 * checks that an entry without second falls back to 60.
 */
package com.beldelia.cloud.redis.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class CacheManagerPropertiesTest {

    /**
     * Enables binding for this one properties class only; no auto-configuration is needed.
     */
    @EnableConfigurationProperties(CacheManagerProperties.class)
    static class Application {
    }

    @Test
    void bindsConfigsAndDefaultsSecondTo60() {
        new ApplicationContextRunner().withUserConfiguration(Application.class)
                .withPropertyValues("beldelia.cache-manager.configs[0].key=menus", "beldelia.cache-manager.configs[0].second=300",
                        "beldelia.cache-manager.configs[1].key=users")
                .run(context -> {
                    List<CacheManagerProperties.CacheConfig> configs = context.getBean(CacheManagerProperties.class).getConfigs();
                    assertEquals(2, configs.size());
                    assertEquals("menus", configs.get(0).getKey());
                    assertEquals(300, configs.get(0).getSecond());
                    assertEquals("users", configs.get(1).getKey());
                    assertEquals(60, configs.get(1).getSecond());
                });
    }
}
