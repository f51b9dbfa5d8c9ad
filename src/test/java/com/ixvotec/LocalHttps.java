package com.ixvotec;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * A local server for a host the code names over https with no setting (WeChat's API, Google's
 * profile endpoint): from its start until the next one starts, the JVM opens https URLs of hosts
 * starting with its prefix on it (refused once it is closed, so no test reaches the real host), and
 * every other https URL as before. It answers every request with one status and body.
 */
public final class LocalHttps implements AutoCloseable {
    private static volatile LocalHttps current;
    private static boolean redirecting;
    private final String hostPrefix;
    private final HttpServer server;

    public LocalHttps(String hostPrefix, int status, String answer) throws IOException {
        redirect();
        this.hostPrefix = hostPrefix;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        current = this;
    }

    private static synchronized void redirect() throws IOException {
        if (!redirecting) {
            redirecting = true;
            URL https = new URL("https://localhost/"); // keeps the JVM's own https handler
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    LocalHttps local = current;
                    return local != null && u.getHost().startsWith(local.hostPrefix)
                            ? new URL("http", "127.0.0.1", local.server.getAddress().getPort(), u.getFile()).openConnection()
                            : new URL(https, u.toString()).openConnection();
                }
            });
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
