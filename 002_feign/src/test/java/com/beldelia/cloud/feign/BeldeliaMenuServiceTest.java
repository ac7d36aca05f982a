/*
 * Starts a context holding only the Feign menu client and points its uaa-server service, through
 * the simple discovery client, at a JDK HttpServer on a free localhost port. The server answers
 * /menus with a fixed two-entry JSON array and a status read from a shared static field. One test
 * checks the decoded menus, and the other forces a 500 and expects an empty list, the circuit
 * breaker being enabled.
 */
package com.beldelia.cloud.feign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldelia.cloud.oauth2.model.SysMenu;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The long time limit keeps a slow first call from timing out into the fallback during the success
 * test.
 */
@SpringBootTest(properties = {"feign.circuitbreaker.enabled=true", "resilience4j.timelimiter.configs.default.timeout-duration=10s"})
class BeldeliaMenuServiceTest {

    private static final String MENUS = "[{\"id\":1,\"parentId\":0,\"name\":\"系统管理\",\"url\":\"/system\"},"
            + "{\"id\":2,\"parentId\":1,\"name\":\"用户管理\",\"url\":\"/system/user\"}]";

    private static HttpServer server;
    // Volatile because server threads read it while the test thread changes it.
    private static volatile int status = 200;

    @Autowired
    private BeldeliaMenuService menuService;

    @DynamicPropertySource
    static void uaaServer(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 makes the OS pick a free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/menus", exchange -> {
            byte[] body = MENUS.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The body is sent even with status 500; the client judges failure by the status
            // alone.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Registered before the context starts, so the URI is already known when the client
        // resolves uaa-server instances.
        registry.add("spring.cloud.discovery.client.simple.instances.uaa-server[0].uri",
                () -> "http://localhost:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void findMenusReturnsTheServersMenus() {
        List<SysMenu> menus = menuService.findMenus();
        assertEquals(2, menus.size());
        // Index 1 is the second JSON element, so the list keeps the server's order.
        assertEquals(2L, menus.get(1).getId());
        assertEquals(1L, menus.get(1).getParentId());
        assertEquals("用户管理", menus.get(1).getName());
        assertEquals("/system/user", menus.get(1).getUrl());
    }

    @Test
    void failedCallGoesToTheFallbackEmptyList() {
        status = 500;
        try {
            assertTrue(menuService.findMenus().isEmpty());
        } finally {
            // Reset in finally so a failing assertion cannot leave the other test hitting 500, as
            // test order is not fixed here.
            status = 200;
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableFeignClients(clients = BeldeliaMenuService.class)
    static class Application {
    }
}
