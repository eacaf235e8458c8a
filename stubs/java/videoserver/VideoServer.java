// Stand-in for the video platforms the video test talks to (the player-data endpoint, the watch
// page and form-post endpoint the stream sources ask for stream URLs, and the media servers with
// their DASH manifests and segments), which can't be had here. One JDK HTTP server on 127.0.0.1
// answering from the files in stubs/data/video (setting video.server.data):
//   POST /player?key=K&video_id=ID   -> player/ID.json (a player response with the stream URLs)
//   POST /get_video_info  (video_id=ID) -> form data "status=ok&player_response=<player/ID.json>"
//   POST /watch?v=ID                 -> watch/ID.html (a page whose hidden fields are re-posted)
//   POST /form   (v=ID&token=T)      -> player/ID.json when T is the token in watch/ID.html, else 403
//   GET  /media/NAME                 -> media/NAME (.mpd as application/dash+xml)
// "${base}" in text files becomes this server's http://127.0.0.1:PORT. Other paths get 404.
// Every request line and body is kept in `requests` for tests. Port from the setting
// video.server.port (0 = any). Start from a test (start()) or: java stubs/java/videoserver/VideoServer.java
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Path data;
    private HttpServer http;

    private VideoServer(Path data) {
        this.data = data;
    }

    public static VideoServer start() throws IOException {
        VideoServer server = new VideoServer(Paths.get(System.getProperty("video.server.data", "stubs/data/video")));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("video.server.port", 0)), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        return server;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
            fields.putAll(form(body));
            String id = fields.getOrDefault("video_id", fields.getOrDefault("v", ""));
            if (!id.matches("[A-Za-z0-9_-]*")) {
                reply(ex, 400, "text/plain", new byte[0]);
                return;
            }
            if (path.equals("/player") && ex.getRequestMethod().equals("POST")) {
                text(ex, data.resolve("player/" + id + ".json"), "application/json", false);
            } else if (path.equals("/get_video_info")) {
                text(ex, data.resolve("player/" + id + ".json"), "application/x-www-form-urlencoded", true);
            } else if (path.equals("/watch")) {
                text(ex, data.resolve("watch/" + id + ".html"), "text/html", false);
            } else if (path.equals("/form") && ex.getRequestMethod().equals("POST")) {
                Path page = data.resolve("watch/" + id + ".html");
                Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]*)\"").matcher(Files.exists(page) ? Files.readString(page) : "");
                if (token.find() && token.group(1).equals(fields.get("token"))) {
                    text(ex, data.resolve("player/" + id + ".json"), "application/json", false);
                } else {
                    reply(ex, 403, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                Path file = data.resolve(path.substring(1));
                String type = path.endsWith(".mpd") ? "application/dash+xml" : "video/mp4";
                if (path.endsWith(".mpd")) {
                    text(ex, file, type, false);
                } else if (Files.isRegularFile(file)) {
                    reply(ex, 200, type, Files.readAllBytes(file));
                } else {
                    reply(ex, 404, "text/plain", new byte[0]);
                }
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private void text(HttpExchange ex, Path file, String type, boolean asPlayerResponse) throws IOException {
        if (!Files.isRegularFile(file)) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String text = Files.readString(file).replace("${base}", base());
        if (asPlayerResponse) {
            text = "status=ok&player_response=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
        }
        reply(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        VideoServer server = start();
        System.out.println("video server on " + server.base());
        Thread.currentThread().join();
    }
}
