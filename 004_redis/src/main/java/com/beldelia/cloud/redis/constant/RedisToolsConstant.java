/*
 * Holds the int constants SINGLE and CLUSTER; the private constructor throws, so the class cannot
 * be instantiated.
 */
package com.beldelia.cloud.redis.constant;

public class RedisToolsConstant {

    private RedisToolsConstant() {
        throw new IllegalStateException("Utility class");
    }

    public static final int SINGLE = 1;

    public static final int CLUSTER = 2;
}
