package com.dalmeza;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.shadows.ShadowLooper;

/**
 * The servers the app names by host (src/test/resources/hosts maps them to 127.0.0.1): HTTPS on 443 with
 * a test certificate that the test trusts, HTTP on 80. Answers are set per path; requests are recorded.
 */
public final class LocalServer {
    /**
     * Each entry is the method, a space, the request URI, a newline and then the body; count does
     * substring searches over these strings.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by URI path alone, so a query string never changes which answer is sent; DownloadTest
     * relies on this to vary its URLs per test.
     */
    private static final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** Paths whose answer is sent in eight parts, 150 ms apart. */
    public static final List<String> slow = new CopyOnWriteArrayList<>();
    /**
     * Read and set only inside the synchronized start method, so the servers are bound at most
     * once per JVM.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        // FileProvider keeps each authority's roots statically; each test has new app directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        answers.clear();
        requests.clear();
        slow.clear();
        if (started) {
            return;
        }
        // The PKCS12 file on the test classpath holds the server key and its certificate. The same
        // store feeds both the key managers and the trust managers, so clients that use this
        // context trust that certificate.
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(LocalServer.class.getResourceAsStream("/local.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Backlog 0 lets the system pick its default queue length; binding to ports 443 and 80
        // needs a machine that lets the test JVM use them.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", LocalServer::handle);
            // Daemon threads, so the servers never keep the JVM alive once the tests finish.
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        // Replaces the process-wide default factory for HttpsURLConnection, so any connection that
        // does not set its own factory accepts the test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        started = true;
    }

    public static void answer(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void answer(String path, byte[] body) {
        answers.put(path, body);
    }

    /** The recorded requests (method, path and query, then the body) whose text contains the part. */
    public static long count(String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    private static void handle(HttpExchange exchange) {
        try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole request body is read before any answer, and it is recorded as UTF-8 text.
            in.transferTo(body);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + body.toString(StandardCharsets.UTF_8));
            // A path with no answer gets 404 and a length of -1, which means no response body is
            // sent.
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, answer.length);
            int parts = slow.contains(exchange.getRequestURI().getPath()) ? 8 : 1;
            for (int i = 0; i < parts; i++) {
                // Slice i runs from i*n/8 to (i+1)*n/8, so the slices cover every byte exactly
                // once. For n = 10 the offsets are 0,1,2,3,5,6,7,8 with lengths 1,1,1,2,1,1,1,2.
                out.write(answer, i * answer.length / parts, (i + 1) * answer.length / parts - i * answer.length / parts);
                out.flush();
                // Eight slices with 150 ms after each stretch a slow answer over about 1.2 s,
                // which gives tests time to see progress or to pause a download part-way.
                Thread.sleep(parts > 1 ? 150 : 0);
            }
        } catch (Exception e) {
            // Any failure, such as the client hanging up during a slow answer or an interrupted
            // sleep, just closes the exchange.
            exchange.close();
        }
    }

    /** Runs the main looper, its clock along with real time, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The 10-second limit is measured in wall-clock time, not in looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 20 ms and runs whatever falls due. It
            // then sleeps 20 ms of real time so that background threads, such as server handlers
            // and downloads, can make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the final assertion below decides the
                // outcome.
                return;
            }
        }
        // One last full idle runs anything already posted, then the condition is checked once
        // more; the assertion fails if it still does not hold.
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
