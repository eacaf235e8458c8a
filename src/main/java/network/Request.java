package network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** An upload request: the address and the bytes the body starts with (may be null). */
public class Request {
    public final String url;
    public final byte[] preamble;

    public Request(String url, byte[] preamble) {
        this.url = url;
        this.preamble = preamble;
    }

    public HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
