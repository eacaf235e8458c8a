// Stand-in for the log upload endpoint (uploadConfig.exportUrl, SdkInitializer.uploadMlvisFile) and
// other result uploads, which can't be had here. An HTTPS server on 127.0.0.1 (JDK
// com.sun.net.httpserver) with a self-signed certificate made by the JDK's keytool at start. It
// answers every POST with 200 and stores what it receives: in memory (received()) and, when a
// directory is given, one file per request. Start it from a test (start(0), clientSocketFactory())
// or as a command (README): java -Dupload.receiver.port=8091 stubs/java/upload/UploadReceiver.java
package upload;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class UploadReceiver {
    private static final char[] PASSWORD = "upload-receiver".toCharArray();

    /** One request as received: path, headers, body, and the multipart parts by name. */
    public static final class Upload {
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;
        public final Map<String, byte[]> parts;
        public final Map<String, String> fileNames;

        Upload(String path, Map<String, String> headers, byte[] body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.parts = new LinkedHashMap<>();
            this.fileNames = new LinkedHashMap<>();
            String type = headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (b >= 0) parseMultipart(type.substring(b + 9).trim());
        }

        public String part(String name) {
            byte[] value = parts.get(name);
            return value == null ? null : new String(value, StandardCharsets.ISO_8859_1);
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            for (String section : text.split(java.util.regex.Pattern.quote(delimiter))) {
                int headerEnd = section.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                String head = section.substring(0, headerEnd);
                String name = attribute(head, "name");
                if (name == null) continue;
                String value = section.substring(headerEnd + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                String fileName = attribute(head, "filename");
                if (fileName != null) fileNames.put(name, fileName);
            }
        }

        private static String attribute(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }
    }

    private final HttpsServer server;
    private final KeyStore keyStore;
    private final File saveDir;
    private final List<Upload> received = Collections.synchronizedList(new ArrayList<>());

    private UploadReceiver(int port, File saveDir) throws Exception {
        this.saveDir = saveDir;
        keyStore = makeKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            byte[] body = exchange.getRequestBody().readAllBytes();
            Upload upload = new Upload(exchange.getRequestURI().getPath(), headers, body);
            received.add(upload);
            save(upload);
            int code = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port); uploads are kept in memory only. */
    public static UploadReceiver start(int port) throws Exception {
        return new UploadReceiver(port, null);
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Upload> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** A socket factory that trusts this receiver's certificate, for HttpsURLConnection clients. */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    private void save(Upload upload) throws IOException {
        if (saveDir == null) return;
        saveDir.mkdirs();
        String stamp = System.currentTimeMillis() + "-" + received.size();
        Files.write(new File(saveDir, stamp + ".body").toPath(), upload.body);
        for (Map.Entry<String, byte[]> part : upload.parts.entrySet()) {
            Files.write(new File(saveDir, stamp + "-" + part.getKey()).toPath(), part.getValue());
        }
    }

    /** A fresh self-signed key for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore makeKeyStore() throws Exception {
        File file = File.createTempFile("upload-receiver", ".p12");
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "receiver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        file.delete();
        return store;
    }

    /** Command: port from upload.receiver.port (8091), files to upload.receiver.dir (/tmp/uploads). */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("upload.receiver.port", 8091);
        File dir = new File(System.getProperty("upload.receiver.dir", "/tmp/uploads"));
        UploadReceiver receiver = new UploadReceiver(port, dir);
        System.out.println("Upload receiver on " + receiver.url("/") + ", storing in " + dir);
    }
}
