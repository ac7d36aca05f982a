/*
 * Binds properties under beldelia.cache-manager into a list of per-key cache settings, each
 * pairing a key string with a number of seconds that defaults to 60.
 */
package com.beldelia.cloud.redis.properties;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "beldelia.cache-manager")
public class CacheManagerProperties {

    /**
     * Bound from beldelia.cache-manager.configs, and left null rather than empty when that property
     * is absent.
     */
    private List<CacheConfig> configs;

    public void setConfigs(List<CacheConfig> configs) {
        this.configs = configs;
    }

    public List<CacheConfig> getConfigs() {
        return this.configs;
    }

    /**
     * One list element, which Spring Boot fills through its setters.
     */
    public static class CacheConfig {

        private String key;

        /**
         * Kept when an entry sets only key, so such an entry gets 60.
         */
        private long second = 60;

        public void setKey(String key) {
            this.key = key;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public String getKey() {
            return key;
        }

        public long getSecond() {
            return second;
        }
    }

}
