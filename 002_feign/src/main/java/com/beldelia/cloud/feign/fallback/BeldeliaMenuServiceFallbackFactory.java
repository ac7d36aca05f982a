/*
 * Builds the fallback for the menu client: each failed call is logged with its cause and yields an
 * empty list.
 */
package com.beldelia.cloud.feign.fallback;

import com.beldelia.cloud.feign.BeldeliaMenuService;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class BeldeliaMenuServiceFallbackFactory implements FallbackFactory<BeldeliaMenuService> {

    private static final Logger log = LoggerFactory.getLogger(BeldeliaMenuServiceFallbackFactory.class);

    @Override
    public BeldeliaMenuService create(Throwable throwable) {
        // The client interface has one abstract method, so this lambda implements findMenus.
        return () -> {
            log.error("调用findMenus异常：{}", throwable);
            // An empty list gives callers no menus rather than an exception.
            return new ArrayList<>();
        };
    }

}
