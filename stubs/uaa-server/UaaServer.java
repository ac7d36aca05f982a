// Stand-in for uaa-server's menu endpoint, which is another service of the platform and can't be
// had here. Answers GET /menus with the JSON array in the given file (re-read on each request),
// and 404 for any other path.
// Run: java stubs/uaa-server/UaaServer.java <menus.json> <port>

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UaaServer {

    public static void main(String[] args) throws Exception {
        Path menus = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            boolean found = "GET".equals(exchange.getRequestMethod()) && "/menus".equals(exchange.getRequestURI().getPath());
            byte[] body = found ? Files.readAllBytes(menus) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("uaa-server stand-in on port " + args[1] + ", menus from " + menus);
    }
}
