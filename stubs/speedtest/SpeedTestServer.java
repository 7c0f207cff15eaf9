// Stand-in for the speed test server, which can't be had here: a small HTTP server on this
// machine with just what Main calls. /latency answers with the caller's address,
// /download?bytes=N sends N bytes, and /upload takes the whole body and answers with its length.
// Start it with: java stubs/speedtest/SpeedTestServer.java [port]
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SpeedTestServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/latency", exchange ->
                reply(exchange, exchange.getRemoteAddress().getAddress().getHostAddress().getBytes()));
        server.createContext("/download", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            reply(exchange, new byte[Integer.parseInt(query.substring(query.indexOf('=') + 1))]);
        });
        server.createContext("/upload", exchange -> {
            long received = exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
            reply(exchange, Long.toString(received).getBytes());
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Speed test server on localhost:" + port);
    }
}
