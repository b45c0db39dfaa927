/*
 * Runs a local HTTP server for the length of a test and queues each request as text for next() to
 * match by prefix.
 */
package app.bookshelf;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records what the app sends ("path?query body") and answers "[]"; the app's serverUrl points at it.
 */
class RecordingServer {
    private final HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    RecordingServer(Context context) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the url is written.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length 2 is the byte count of "[]".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("[]".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        // commit writes synchronously, so the url is set before the constructor returns.
        context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    /**
     * The next request whose path starts with the prefix, waiting up to five seconds.
     */
    String next(String pathPrefix) throws InterruptedException {
        // Requests that do not match are taken off the queue and are lost to later calls. The five
        // seconds bound each poll, not the whole search.
        for (String request; (request = requests.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (request.startsWith(pathPrefix)) {
                return request;
            }
        }
        // Fails the calling test when nothing matching arrives.
        throw new AssertionError("no request to " + pathPrefix);
    }

    void stop() {
        server.stop(0);
    }
}
