package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, run on this machine (JDK HTTP server only).
 * Main port (system property "localserver.port", default 8089, on 127.0.0.1):
 * GET /server_list answers the server-list JSON from stubs/localserver/server_config.json
 * (system property "localserver.data" overrides the path); POST /stats answers {"status":"ok"}
 * and keeps each body; /account refuses (403); GET /app_list answers the app-list JSON from
 * stubs/localserver/app_list.json (system property "localserver.applist" overrides the path).
 * Port 81 on every address is the VPN nodes' probe: GET /hello.txt answers "signal!\n", except
 * on a local address listed in downHosts (that node does not answer: 404) or in silentHosts (the
 * probe's connection is accepted and gets no answer while the address is listed).
 */
public class LocalServer {
    public static final int PROBE_PORT = 81;

    /** Node addresses whose probe answers 404; tests may add and remove hosts. */
    public static final Set<String> downHosts = ConcurrentHashMap.newKeySet();
    /** Node addresses whose probe holds the request unanswered; tests may add and remove hosts. */
    public static final Set<String> silentHosts = ConcurrentHashMap.newKeySet();
    /** Every body POSTed to /stats, in order. */
    public static final List<String> statsBodies = Collections.synchronizedList(new ArrayList<String>());

    static {
        downHosts.add("127.0.0.3");
    }

    private static HttpServer mainServer;
    private static HttpServer probeServer;
    private static ExecutorService executor;

    public static synchronized void start() throws IOException {
        if (mainServer != null) {
            return;
        }
        int port = Integer.getInteger("localserver.port", 8089);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpServer probe;
        try {
            probe = HttpServer.create(new InetSocketAddress(PROBE_PORT), 0);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "localserver");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/server_list", fileHandler("localserver.data", "stubs/localserver/server_config.json"));
        server.createContext("/app_list", fileHandler("localserver.applist", "stubs/localserver/app_list.json"));
        server.createContext("/stats", exchange -> {
            statsBodies.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            send(exchange, 200, "{\"status\":\"ok\"}", "application/json; charset=utf-8");
        });
        server.createContext("/account", exchange -> {
            readAll(exchange.getRequestBody());
            send(exchange, 403, "{\"status\":\"refused\"}", "application/json; charset=utf-8");
        });
        server.setExecutor(executor);

        probe.createContext("/hello.txt", exchange -> {
            String host = exchange.getLocalAddress().getAddress().getHostAddress();
            while (silentHosts.contains(host)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (downHosts.contains(host)) {
                send(exchange, 404, "", "text/plain");
            } else {
                send(exchange, 200, "signal!\n", "text/plain");
            }
        });
        probe.setExecutor(executor);

        server.start();
        probe.start();
        mainServer = server;
        probeServer = probe;
    }

    public static synchronized void stop() {
        if (mainServer == null) {
            return;
        }
        mainServer.stop(0);
        probeServer.stop(0);
        executor.shutdownNow();
        mainServer = null;
        probeServer = null;
        executor = null;
    }

    /** Answers the data file named by the property (default path relative to the base dir). */
    private static HttpHandler fileHandler(final String property, final String defaultPath) {
        return exchange -> {
            readAll(exchange.getRequestBody());
            File file = new File(System.getProperty(property, defaultPath));
            if (!file.isAbsolute()) {
                file = new File(System.getProperty("user.dir"), file.getPath());
            }
            if (!file.isFile()) {
                send(exchange, 404, "", "text/plain");
                return;
            }
            send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body, String contentType) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("LocalServer on 127.0.0.1:" + Integer.getInteger("localserver.port", 8089)
                + ", probe on port " + PROBE_PORT);
    }
}
