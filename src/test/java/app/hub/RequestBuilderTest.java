/*
 * Checks ComponentHub built with 13. setUrl turns ws and wss URLs into http and https ones, and
 * setMethod refuses POST without a body but accepts DELETE without one.
 */
package app.hub;

import static org.junit.Assert.assertEquals;

import okhttp3.RequestUrl;
import org.junit.Test;

/** ComponentHub in its request-builder role (13): web-socket URLs and method/body rules. */
public class RequestBuilderTest {

    @Test
    public void webSocketSchemesBecomeHttp() {
        ComponentHub builder = new ComponentHub(13);
        builder.setUrl("ws://127.0.0.1:8094/latency");
        assertEquals("http://127.0.0.1:8094/latency", ((RequestUrl) builder.getPrimary()).getUrl());
        builder.setUrl("WSS://127.0.0.1/x");
        // Upper-case WSS is converted too, so the scheme match ignores case.
        assertEquals("https://127.0.0.1/x", ((RequestUrl) builder.getPrimary()).getUrl());
    }

    @Test
    public void postWithoutBodyIsRejected() {
        ComponentHub builder = new ComponentHub(13);
        try {
            builder.setMethod("POST", null);
            // Reached only if setMethod returned normally. The catch below does not swallow it,
            // because this is an AssertionError.
            throw new AssertionError("POST without body accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("method POST must have a request body.", e.getMessage());
        }
        builder.setMethod("DELETE", null);
        assertEquals("DELETE", builder.getSecondary());
    }
}
