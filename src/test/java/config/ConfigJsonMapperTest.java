/*
 * Checks ConfigJsonMapper.parseHttpHeadEndpoint. JSON with url and endpoint_type gives an endpoint
 * with a 1000 ms connection timeout, a 2000 ms test timeout and redirects followed, while JSON
 * without url gives null.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.HttpHeadLatencyEndpoint;
import app.crash.CrashReporter;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is still excluded from the build, so the plain one stands in.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigJsonMapperTest {

    @Test
    public void httpHeadEndpointTakesDefaultTimeoutsAndFollowsRedirects() throws Exception {
        // Each test builds its own mapper, passing a CrashReporter and 0.
        ConfigJsonMapper mapper = new ConfigJsonMapper(new CrashReporter(), 0);
        HttpHeadLatencyEndpoint endpoint =
                mapper.parseHttpHeadEndpoint(new JSONObject("{\"url\":\"u\",\"endpoint_type\":1}"));
        assertEquals("u", endpoint.getUrl());
        assertEquals(1, endpoint.getEndpointType());
        // The JSON has no timeout or redirect keys, so the values asserted here and below are the
        // mapper's defaults.
        assertEquals(1000, endpoint.getConnectionTimeoutMs());
        assertEquals(2000, endpoint.getTestTimeoutMs());
        assertTrue(endpoint.getFollowRedirects());
    }

    @Test
    public void httpHeadEndpointWithoutUrlIsNull() throws Exception {
        ConfigJsonMapper mapper = new ConfigJsonMapper(new CrashReporter(), 0);
        // endpoint_type alone is not enough: without url the result is null rather than an
        // endpoint.
        assertNull(mapper.parseHttpHeadEndpoint(new JSONObject("{\"endpoint_type\":1}")));
    }
}
