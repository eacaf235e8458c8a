/*
 * Serves a fixed remote config from a local JDK HttpServer and checks that a fetch through the
 * repository from the DI container replaces the default values. The server URL reaches the client
 * through the remote.config.url system property. That property is set before any test runs and
 * cleared after all of them. activate is a helper for other tests: it puts one key straight into
 * the fetched cache and activates it, skipping the network.
 */
package remoteconfig;

import com.sun.net.httpserver.HttpServer;

import io.sentry.DiContainer;
import model.RocketConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import remote.RemoteConfigClient;
import storage.ConfigContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRepositoryTest {
    private static HttpServer server;

    @BeforeClass
    public static void serveConfig() throws Exception {
        // Port 0 picks a free port; the real port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/remote-config", exchange -> {
            // All values are strings; rocket_speed_config holds JSON text, escaped inside the
            // JSON.
            byte[] body = "{\"coverage_tab_coverage_default_zoom\":\"9\",\"coverage_tab_5g_enabled\":\"true\",\"rocket_speed_config\":\"{\\\"enabled\\\":true,\\\"minimum_download_kb\\\":500}\"}".getBytes(StandardCharsets.UTF_8);
            // The content length matches the body exactly, so the client reads the whole reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("remote.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/remote-config");
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("remote.config.url");
        server.stop(0);
    }

    @Test
    public void fetchedValuesReplaceTheDefaults() throws Exception {
        RemoteConfigRepository repository = (RemoteConfigRepository) DiContainer.get(RemoteConfigRepository.class);
        AtomicBoolean fetched = new AtomicBoolean();
        repository.fetchConfig(new ConfigCallback() {
            @Override
            public void onFetchComplete(boolean successful) {
            }

            @Override
            public void onFetchSuccess() {
                fetched.set(true);
            }
        });
        // Polls up to 200 times at 20 ms, about 4 s. Each turn idles the main looper so work
        // posted there can run, including the success callback.
        for (int i = 0; i < 200 && !fetched.get(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(fetched.get());
        assertEquals(9, repository.getCoverageConfig().getDefaultCoverageZoom());
        assertTrue(repository.getCoverageConfig().getEnabled());
        // The served config has no minimum zoom, so 4 here is not from the server.
        assertEquals(4, repository.getCoverageConfig().getCoverageMinZoom());
        // The served rocket config (JSON text) is mapped; what it leaves out is 0.
        assertEquals(new RocketConfig(true, 500L, 0L, 0L), repository.getRocketConfig());
    }

    /** Puts [key] = [value] among the values as fetched and activates them, for what reads them. */
    public static void activate(String key, String value) throws Exception {
        RemoteConfigClient client = ((RemoteConfigRepository) DiContainer.get(RemoteConfigRepository.class)).getFirebaseRemoteConfig();
        // Only the given key is set; the container's other parts are left empty.
        client.getFetchHandler().getFetchedCache().put(new ConfigContainer(new JSONObject().put(key, value), new Date(), new JSONArray(), new JSONObject(), 0L, new JSONArray()));
        client.activate();
    }
}
