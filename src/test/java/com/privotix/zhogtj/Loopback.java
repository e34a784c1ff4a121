package com.privotix.zhogtj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A loopback HTTP server for the app's https://*.example requests, which a URL handler sends here; answers
 * by the request's "method" parameter (or its path), and keeps the queries it got.
 */
public class Loopback implements AutoCloseable {
    /**
     * System property key through which the constructor hands its port to the static handler; the
     * last Loopback created sets the value every later request uses.
     */
    private static final String PORT = "zhogtj.loopback.port";
    private final HttpServer server;
    public final Map<String, byte[]> answers = new HashMap<>();
    public final List<String> queries = new ArrayList<>();

    static {
        try {
            // The factory can be installed only once per JVM, so a second install throws an Error,
            // which is caught below; returning null for protocols other than https leaves them on
            // their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!u.getHost().endsWith(".example")) {
                        throw new IOException("no real host in tests: " + u);
                    }
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySetByAnotherSandbox) {
            // the first sandbox's handler reads the port property too
        }
    }

    public Loopback() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = params(query);
            synchronized (queries) {
                // Stores the decoded query, or the path when there is none; the lock is needed
                // because the server thread writes the list while the test thread reads it.
                queries.add(query == null ? exchange.getRequestURI().getPath() : URLDecoder.decode(query, "UTF-8"));
            }
            byte[] body = answers.get(params.containsKey("method") ? params.get("method") : exchange.getRequestURI().getPath());
            // A key with no registered answer yields status 500, and the length -1 means no body
            // is sent.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // The property is set only after start, so the handler never sees a port before this
        // server is listening.
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    public static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        // A null query gives an empty map. Split limit 2 keeps any later '=' in the value, a bare
        // key maps to "", and a repeated key keeps its last value.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    public Loopback answer(String key, String json) {
        answers.put(key, json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return this;
    }

    /** Runs the main looper until the condition holds (background threads post to it), 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms against a 10000 ms deadline, so a condition that never becomes true
        // fails with an AssertionError rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Runs tasks that background threads have posted to the main looper, so callbacks can
            // update what the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
