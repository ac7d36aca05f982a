/*
 * Carries one consumer's settings: a name, the broker addresses, a group id and the topics to
 * listen on.
 */
package com.beldelia.cloud.kafka.dto;

/**
 * kafka配置
 **/
public class KafkaConfigDTO {

    //消费者名称
    private String name;

    //集群地址
    private String bootstrapServers;

    //消费组id
    private String groupId;

    //监听的topics，未设置时为空数组
    private String[] topics = new String[0];

    public void setName(String name) {
        this.name = name;
    }

    public void setBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public String getName() {
        return name;
    }

    public String getBootstrapServers() {
        return bootstrapServers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String[] getTopics() {
        return topics;
    }
}
