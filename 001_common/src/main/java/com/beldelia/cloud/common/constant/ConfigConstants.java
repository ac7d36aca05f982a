/*
 * Property-name constants under beldelia.loadbalance; the enabled and chooser keys are built by
 * appending suffixes to the isolation prefix.
 */
package com.beldelia.cloud.common.constant;

public interface ConfigConstants {
    String CONFIG_LOADBALANCE_ISOLATION = "beldelia.loadbalance.isolation";
    String CONFIG_LOADBALANCE_ISOLATION_ENABLE = CONFIG_LOADBALANCE_ISOLATION + ".enabled";
    String CONFIG_LOADBALANCE_ISOLATION_CHOOSER = CONFIG_LOADBALANCE_ISOLATION + ".chooser";
    String CONFIG_LOADBALANCE_VERSION = "beldelia.loadbalance.version";
}
