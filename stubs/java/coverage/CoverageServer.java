// Stand-in for the app's coverage server (operators in a viewport, coverage tiles, city list),
// which can't be had here. JDK only (com.sun.net.httpserver) on 127.0.0.1; it answers from the
// data in stubs/data/coverage (operators.tsv, areas.tsv: round coverage areas per operator and
// network type, cities.tsv) and draws each tile as a PNG from those areas. Every request is kept
// in requests() and printed. Settings: coverage.server.port (8092), coverage.server.data
// (stubs/data/coverage). Run: java stubs/java/coverage/CoverageServer.java
package coverage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CoverageServer {
    private static final String[] TYPES = {"2G3G", "4G", "5G"};
    private static final int[][] COLOURS = {{255, 193, 7, 150}, {255, 112, 67, 170}, {142, 36, 170, 190}};

    private final HttpServer server;
    private final List<String[]> operators;
    private final List<String[]> areas;
    private final List<String[]> cities;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public CoverageServer(int port, Path dataDir) throws IOException {
        operators = read(dataDir.resolve("operators.tsv"));
        areas = read(dataDir.resolve("areas.tsv"));
        cities = read(dataDir.resolve("cities.tsv"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CoverageServer s = start();
        System.out.println("Coverage server on http://127.0.0.1:" + s.port());
    }

    /** Starts on the port and data folder of the settings. */
    public static CoverageServer start() throws IOException {
        CoverageServer s = new CoverageServer(Integer.getInteger("coverage.server.port", 8092),
                Paths.get(System.getProperty("coverage.server.data", "stubs/data/coverage")));
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }
    public void stop() { server.stop(0); }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
        requests.add(line);
        System.out.println("[coverage] " + line);
        Map<String, String> queryParams = params(query);
        try {
            if (path.equals("/operators")) {
                send(ex, 200, "application/json", operatorsJson(queryParams).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cities")) {
                send(ex, 200, "application/json", citiesJson().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/tiles/") && path.endsWith(".png")) {
                String[] p = path.substring(7, path.length() - 4).split("/");
                send(ex, 200, "image/png",
                        tile(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), queryParams));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Operators with an area that reaches into the box north/east/south/west (all without one). */
    private String operatorsJson(Map<String, String> queryParams) {
        Set<String> ids = new LinkedHashSet<>();
        boolean box = queryParams.containsKey("north");
        for (String[] a : areas) {
            if (!box || reaches(a, doubleParam(queryParams, "north"), doubleParam(queryParams, "east"),
                    doubleParam(queryParams, "south"), doubleParam(queryParams, "west"))) ids.add(a[0]);
        }
        StringBuilder json = new StringBuilder("[");
        for (String[] o : operators) {
            if (!ids.contains(o[0])) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"networkId\":").append(o[0]).append(",\"name\":").append(quoted(o[1]))
                    .append(",\"hexColor\":").append(quoted(o[2])).append('}');
        }
        return json.append(']').toString();
    }

    private String citiesJson() {
        StringBuilder json = new StringBuilder("[");
        for (String[] c : cities) {
            if (json.length() > 1) json.append(',');
            json.append("{\"name\":").append(quoted(c[0])).append(",\"countryName\":").append(quoted(c[1]))
                    .append(",\"latitude\":").append(c[2]).append(",\"longitude\":").append(c[3]).append('}');
        }
        return json.append(']').toString();
    }

    private static double doubleParam(Map<String, String> queryParams, String key) {
        return Double.parseDouble(queryParams.get(key));
    }

    private static String quoted(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    private static boolean reaches(String[] a, double north, double east, double south, double west) {
        double lat = Double.parseDouble(a[2]), lon = Double.parseDouble(a[3]), r = Double.parseDouble(a[4]);
        double dLat = r / 111.0, dLon = r / (111.0 * Math.cos(Math.toRadians(lat)));
        return lat - dLat <= north && lat + dLat >= south && lon - dLon <= east && lon + dLon >= west;
    }

    /** A 256 px tile: each pixel takes the colour of the best network type covering it. */
    private byte[] tile(int z, int x, int y, Map<String, String> queryParams) {
        int networkId = Integer.parseInt(queryParams.getOrDefault("networkId", "0"));
        List<String> types = Arrays.asList(queryParams.getOrDefault("types", String.join(",", TYPES)).split(","));
        double n = 1 << z;
        double north = lat((y) / n), south = lat((y + 1) / n), west = x / n * 360 - 180, east = (x + 1) / n * 360 - 180;
        // The areas reaching into the tile: type index, latitude, longitude, radius.
        List<double[]> hit = new ArrayList<>();
        for (String[] a : areas) {
            if ((networkId == 0 || Integer.parseInt(a[0]) == networkId) && types.contains(a[1])
                    && reaches(a, north, east, south, west)) {
                hit.add(new double[]{Arrays.asList(TYPES).indexOf(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])});
            }
        }
        byte[] rgba = new byte[256 * 256 * 4];
        if (!hit.isEmpty()) {
            for (int py = 0; py < 256; py++) {
                double lat = lat((y + (py + 0.5) / 256) / n);
                for (int px = 0; px < 256; px++) {
                    double lon = (x + (px + 0.5) / 256) / n * 360 - 180;
                    int best = -1;
                    for (double[] a : hit) {
                        if (a[0] > best && km(lat, lon, a[1], a[2]) <= a[3]) best = (int) a[0];
                    }
                    if (best >= 0) {
                        int i = (py * 256 + px) * 4;
                        for (int c = 0; c < 4; c++) rgba[i + c] = (byte) COLOURS[best][c];
                    }
                }
            }
        }
        return png(rgba);
    }

    private static double lat(double yFraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * yFraction))));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** PNG of 256x256 RGBA pixels (IHDR, one IDAT, IEND). */
    private static byte[] png(byte[] rgba) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int row = 0; row < 256; row++) {
                    z.write(0);
                    z.write(rgba, row * 1024, 1024);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 1, 0, 0, 0, 1, 0, 8, 6, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
