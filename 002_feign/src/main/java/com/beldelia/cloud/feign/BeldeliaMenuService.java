/*
 * Feign client that fetches the menu list from uaa-server by HTTP GET /menus; failures go to the
 * fallback factory.
 */
package com.beldelia.cloud.feign;

import com.beldelia.cloud.feign.fallback.BeldeliaMenuServiceFallbackFactory;
import com.beldelia.cloud.oauth2.model.SysMenu;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * decode404 makes a 404 response be decoded as a result instead of raised as an error.
 */
@FeignClient(name = "uaa-server", fallbackFactory = BeldeliaMenuServiceFallbackFactory.class, decode404 = true)
public interface BeldeliaMenuService {
    @GetMapping("/menus")
    List<SysMenu> findMenus();
}
