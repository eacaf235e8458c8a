// Stand-in for the speed-test servers the measurement jobs talk to (the UDP server-response server,
// the upload and download servers and the result endpoint), which can't be had here. One JDK
// program on 127.0.0.1: HTTP GET /latency answers at once; GET /download?bytes=N sends N bytes;
// POST /upload reads and counts the body; POST /results stores each body; GET /fail/N fails its
// first N requests (connection closed without a reply), then serves like /download; other paths
// get 404. A UDP socket
// echoes every datagram back. Counts are kept for tests (bytesSent, bytesReceived, packets, results);
// each request and datagram answered, and each result body stored, is printed.
// Ports from the settings speed.server.http.port (8094) and speed.server.udp.port (8095), 0 = any.
// Start it from a test (start()) or as a command (README): java stubs/java/speedserver/SpeedTestServer.java
package speedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class SpeedTestServer {
    public final AtomicLong bytesSent = new AtomicLong();
    public final AtomicLong bytesReceived = new AtomicLong();
    public final AtomicInteger packets = new AtomicInteger();
    public final AtomicInteger requests = new AtomicInteger();
    public final AtomicInteger failures = new AtomicInteger();
    public final List<String> results = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private DatagramSocket udp;

    public static SpeedTestServer start() throws IOException {
        return start(Integer.getInteger("speed.server.http.port", 0), Integer.getInteger("speed.server.udp.port", 0));
    }

    public static SpeedTestServer start(int httpPort, int udpPort) throws IOException {
        SpeedTestServer server = new SpeedTestServer();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        server.udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        Thread echo = new Thread(server::echo, "udp-echo");
        echo.setDaemon(true);
        echo.start();
        return server;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int udpPort() { return udp.getLocalPort(); }

    public String url(String path) { return "http://127.0.0.1:" + httpPort() + path; }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    private void echo() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                packets.incrementAndGet();
                System.out.println("[speed] UDP " + packet.getLength() + " bytes from " + packet.getSocketAddress() + " echoed");
                udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[65536];
            long total = 0;
            StringBuilder text = new StringBuilder();
            for (int n; (n = in.read(buffer)) > 0; ) {
                total += n;
                if (path.startsWith("/results")) text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
            bytesReceived.addAndGet(total);
            if (path.startsWith("/fail/") && failures.get() < Integer.parseInt(path.substring(6))) {
                failures.incrementAndGet();
                exchange.close();
                return;
            }
            System.out.println("[speed] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + total + " bytes)");
            if (path.startsWith("/results")) {
                results.add(text.toString());
                System.out.println("[speed] result stored: " + text);
            }
            long size = 0;
            if (path.startsWith("/download") || path.startsWith("/fail/")) {
                size = query != null && query.startsWith("bytes=") ? Long.parseLong(query.substring(6)) : 1_000_000;
            }
            byte[] reply = path.startsWith("/upload") ? Long.toString(total).getBytes(StandardCharsets.UTF_8) : new byte[0];
            boolean known = path.startsWith("/latency") || path.startsWith("/download") || path.startsWith("/upload")
                    || path.startsWith("/results") || path.startsWith("/fail/");
            exchange.sendResponseHeaders(known ? 200 : 404, size > 0 ? size : reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
                byte[] chunk = new byte[65536];
                for (long left = size; left > 0; left -= Math.min(left, chunk.length)) {
                    bytesSent.addAndGet(Math.min(left, chunk.length));
                    out.write(chunk, 0, (int) Math.min(left, chunk.length));
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServer server = start(Integer.getInteger("speed.server.http.port", 8094), Integer.getInteger("speed.server.udp.port", 8095));
        System.out.println("HTTP on " + server.url("/") + ", UDP echo on 127.0.0.1:" + server.udpPort());
    }
}
