/*
 * Robolectric tests of CoverageMapFragment placed in MainActivity's main container. The fragment
 * talks over HTTP to a local CoverageServer for operators and tiles, and to a small JDK HttpServer
 * for remote config. Each test starts its own coverage server on a free port and publishes the
 * address through system properties before the activity is built. It then drives the fragment
 * through its bindings and view model. Map moves, requests and UI updates finish asynchronously,
 * so each check polls with waitFor. The requests the server logged are searched with last and
 * param.
 */
package app.coveragemap2;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.mapdata.CityItem;
import io.sentry.DiContainer;
import remoteconfig.ConfigCallback;
import remoteconfig.RemoteConfigRepository;
import app.widgets.FilterCardBinding;
import coverage.CoverageServer;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.SearchCardView;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coverage map in the main screen's container, against the coverage-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoverageMapFragmentTest {
    private CoverageServer server;
    private CoverageMapFragment fragment;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /** Remote config: none (the defaults, 5G off) unless a test sets one. */
    private static HttpServer configServer;
    /**
     * Volatile because the HttpServer's own thread reads it while the test thread sets and clears
     * it.
     */
    private static volatile String remoteConfig;

    @BeforeClass
    public static void serveRemoteConfig() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress for
        // the property.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/remote-config", exchange -> {
            String config = remoteConfig;
            // With no config set it answers 404, otherwise 200 with the config. The length sent is
            // that of the encoded bytes, not of the characters.
            byte[] body = (config == null ? "none" : config).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
        // Set once for the class, ahead of every @Before, so the address is in place before any
        // activity is built.
        System.setProperty("remote.config.url", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/remote-config");
    }

    @AfterClass
    public static void stopRemoteConfig() {
        System.clearProperty("remote.config.url");
        configServer.stop(0);
    }

    @Before
    public void openMap() throws Exception {
        // Set before start, asking for a free port; the port chosen then goes into the URL
        // property.
        System.setProperty("coverage.server.port", "0");
        server = CoverageServer.start();
        System.setProperty("coverage.server.url", "http://127.0.0.1:" + server.port() + "/");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = new CoverageMapFragment();
        // commitNow attaches the fragment synchronously, so the attached fragment can be checked
        // at once.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commitNow();
        assertEquals(fragment, activity.getAttachedFragment());
        // The map opens at the default place and asks for its viewport's operators.
        waitFor(() -> fragment.getViewModel().getOperatorNetworks().size() > 1);
    }

    @After
    public void stop() {
        // Clearing the served config keeps a test that enabled 5G from leaking it into the next
        // one; the class-level server outlives each test.
        remoteConfig = null;
        server.stop();
        System.clearProperty("coverage.server.url");
        System.clearProperty("coverage.server.port");
    }

    @Test
    public void cameraMoveQueriesTheViewport() {
        // Moving to 52.52, 13.405 at zoom 11 must yield an /operators request with that zoom and a
        // bounding box around the centre.
        fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.52, 13.405), 11f));
        waitFor(() -> last("/operators") != null && last("/operators").contains("zoom=11.0"));
        String query = last("/operators");
        // The query is the assertion message, so a failure prints the request seen.
        assertTrue(query, between(param(query, "south"), 52.52, param(query, "north")));
        assertTrue(query, between(param(query, "west"), 13.405, param(query, "east")));
        waitFor(() -> fragment.getViewModel().getOperatorNetworks().stream().anyMatch(o -> o.getName().equals("Spree Funk")));
        // The first entry is the all-operators choice, placed ahead of those the server returns.
        assertEquals("All operators", fragment.getViewModel().getOperatorNetworks().get(0).getName());
    }

    @Test
    public void filterChoicesReachTheTileQuery() {
        ((Button) ((FilterCardBinding) fragment.getBinding().getNinth()).getFirst()).performClick();
        // The filter dialog builds its binding asynchronously; until then getFilterBinding is
        // null.
        waitFor(() -> fragment.getFilterBinding() != null);
        RadioGroup operators = (RadioGroup) fragment.getFilterBinding().getEighth();
        RadioButton thames = null;
        // Finds the radio button by its label; if none matches, thames stays null and the click
        // throws.
        for (int i = 0; i < operators.getChildCount(); i++) {
            RadioButton button = (RadioButton) operators.getChildAt(i);
            if (button.getText().toString().equals("Thames Telecom")) thames = button;
        }
        thames.performClick();
        ((AppCompatCheckBox) fragment.getFilterBinding().getFirst()).performClick();
        // After the first type box is clicked only 4G remains, so a tile request must end with the
        // operator's network id and types=4G.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /tiles/") && r.endsWith("networkId=102&types=4G")));
        // The card's summary text mirrors the remaining type.
        assertEquals("4G", ((android.widget.TextView) ((FilterCardBinding) fragment.getBinding().getNinth()).getSecond()).getText().toString());

        // The last network type cannot be unchecked: it is checked again and a toast says why.
        AppCompatCheckBox fourG = (AppCompatCheckBox) fragment.getFilterBinding().getSecond();
        fourG.performClick();
        // Runs what the click posted to the main thread before the box and the toast are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(fourG.isChecked());
        assertEquals(fragment.getString(R.string.coverage_map_unselected_network_type_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void citySearchFiltersAndMovesTheMap() {
        ((FloatingActionButton) fragment.getBinding().getSeventh()).performClick();
        SearchCardView search = (SearchCardView) fragment.getBinding().getEighth();
        CityListAdapter adapter = search.getAdapter();
        // The city list loads asynchronously; more than 20 items means it is in.
        waitFor(() -> adapter.getCityListFilter().getItems().size() > 20);
        ((AppCompatAutoCompleteTextView) search.getBinding().getObservers()).setText("ber");
        waitFor(() -> adapter.getCount() == 3);
        List<String> names = adapter.getCities().stream().map(CityItem::getName).collect(Collectors.toList());
        // Nearest to the map's centre (London) first.
        assertEquals(List.of("Bern", "Berlin", "Bergen"), names);

        // The view made again (as when the tab is left and opened again) gets the loaded cities again.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Detach then attach destroys and rebuilds the fragment's view while the fragment itself
        // survives, which is the case the reload check covers.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Reads the adapter through the current binding, since the view was rebuilt.
        waitFor(() -> ((SearchCardView) fragment.getBinding().getEighth()).getAdapter().getCityListFilter().getItems().size() > 20);

        // Picking the second match must move the camera to latitude 52.52 and query operators for
        // a box whose north edge starts with 52.
        search.getItemClick().invoke(adapter.getItem(1));
        waitFor(() -> last("/operators").contains("north=52.") && fragment.map.getCameraPosition().target.latitude == 52.52);
    }

    @Test
    public void fiveGIsOfferedWhenTheCoverageConfigEnablesIt() throws Exception {
        Button change = (Button) ((FilterCardBinding) fragment.getBinding().getNinth()).getFirst();
        change.performClick();
        waitFor(() -> fragment.getFilterBinding() != null);
        assertEquals(View.GONE, ((View) fragment.getFilterBinding().getThird()).getVisibility());
        // Dismissed so that the later click opens the dialog again, after the config fetch.
        fragment.getFiltersDialog().dismiss();

        // The served config turns on the 5G option; fetching it through the repository from the DI
        // container lets the app pick it up.
        remoteConfig = "{\"coverage_tab_5g_enabled\":\"true\"}";
        AtomicBoolean fetched = new AtomicBoolean();
        ((RemoteConfigRepository) DiContainer.get(RemoteConfigRepository.class)).fetchConfig(new ConfigCallback() {
            @Override public void onFetchComplete(boolean successful) { }
            @Override public void onFetchSuccess() { fetched.set(true); }
        });
        // Only onFetchSuccess sets the flag, so a failed fetch times out here.
        waitFor(fetched::get);
        change.performClick();
        waitFor(() -> fragment.getFilterBinding() != null);
        AppCompatCheckBox fiveG = (AppCompatCheckBox) fragment.getFilterBinding().getThird();
        assertEquals(View.VISIBLE, fiveG.getVisibility());
        fiveG.performClick();
        // Checking 5G adds it to the types; the comma-separated list arrives URL-encoded, %2C
        // standing for a comma.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /tiles/") && r.endsWith("types=2G3G%2C4G%2C5G")));
    }

    @Test
    public void filterCardIsRoundedIntoAPillOnceMeasured() {
        CardView card = (CardView) ((FilterCardBinding) fragment.getBinding().getNinth()).getThird();
        // A 300 by 120 layout gives a height of 120; the posted TargetRunnable with code 26 sets
        // the radius to half of that, 60, rounding the card into a pill.
        card.layout(0, 0, 300, 120);
        card.post(new androidx.activity.TargetRunnable(fragment, 26));
        shadowOf(getMainLooper()).idle();
        assertEquals(60f, card.getRadius(), 0f);
    }

    @Test
    public void noCoverageInViewClearsTheTilesAndKeepsTheFilterClosed() {
        // The server reports no operators around 45.0, -30.0, so the operator list empties.
        fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.0, -30.0), 8f));
        waitFor(() -> fragment.getViewModel().getOperatorNetworks().isEmpty());
        // Tile requests already started must finish before counting, or a late one would make the
        // two counts differ.
        drainTileWorker();
        int tiles = (int) server.requests().stream().filter(r -> r.startsWith("GET /tiles/")).count();
        ((Button) ((FilterCardBinding) fragment.getBinding().getNinth()).getFirst()).performClick();
        // Gives any delayed dialog half a second of main-looper time to appear; the binding must
        // still be null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, fragment.getFilterBinding());
        assertEquals("FILTER_UNAVAILABLE", String.valueOf(fragment.getViewModel().getActionLiveData().getValue()));
        assertEquals(tiles, server.requests().stream().filter(r -> r.startsWith("GET /tiles/")).count());
    }

    @Test
    public void locateMeAsksForLocationThenMovesTheMapToTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        // The simulated GPS fix is where the map should move once permission is granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        View noPermissionCard = activity.findViewById(R.id.layoutNoPermissionCoverage);
        assertEquals(View.VISIBLE, noPermissionCard.getVisibility());

        ((FloatingActionButton) fragment.getBinding().getFifth()).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, asked);

        shadowOf(app).grantPermissions(asked);
        // The grant result is handed to the fragment directly, with request code 10, after the
        // shadow app grants the permissions.
        fragment.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> last("/operators").contains("north=48.") && noPermissionCard.getVisibility() == View.GONE);
        // The camera centres on the simulated fix to within 1e-9.
        assertEquals(48.8566, fragment.map.getCameraPosition().target.latitude, 1e-9);
        // Foreground location only: the background-location card shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundLocationPermissionView).getVisibility());

        // Learn how, then "I'm in": background location is asked for; granted, the card goes and thanks show.
        activity.findViewById(R.id.learnHowButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.iAmInButton).performClick();
        waitFor(() -> !sheet.isShowing());
        String[] background = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, background);
        shadowOf(app).grantPermissions(background);
        // The background grant goes back to the fragment with request code 20.
        fragment.onRequestPermissionsResult(20, background, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> fragment.getViewModel().getUiState().getLocationBannerState() == null);
        assertEquals(View.GONE, activity.findViewById(R.id.backgroundLocationPermissionView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.locationPermissionMapImage).getVisibility());
    }

    @Test
    public void grantedPermissionsWithLocationOnLeaveNoLocationCardUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Every location permission is granted, so only the device's location switch decides which
        // card shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        View disabledCard = activity.findViewById(R.id.layoutLocationDisabled);
        shadowOf(locationManager).setLocationEnabled(false);
        // Pausing and resuming makes the screen check the location setting again.
        controller.pause().resume();
        waitFor(() -> disabledCard.getVisibility() == View.VISIBLE);

        shadowOf(locationManager).setLocationEnabled(true);
        controller.pause().resume();
        waitFor(() -> disabledCard.getVisibility() == View.GONE);
        // With location on and every permission granted, none of the three permission or location
        // cards may show.
        for (int card : new int[]{R.id.layoutNoPermissionCoverage, R.id.backgroundLocationPermissionView, R.id.locationPermissionMapImage}) {
            assertEquals(View.GONE, activity.findViewById(card).getVisibility());
        }
    }

    @Test
    public void filterDialogIsAsWideAsTheScreenContent() {
        ((Button) ((FilterCardBinding) fragment.getBinding().getNinth()).getFirst()).performClick();
        // Waits until the dialog's window is laid out, since its width is 0 before then.
        waitFor(() -> fragment.getFilterBinding() != null && fragment.getFiltersDialog().getWindow().getDecorView().getWidth() > 0);
        int content = activity.findViewById(android.R.id.content).getWidth();
        // An alert dialog is at least 95% of a portrait screen's width (AppCompat's windowMinWidthMinor).
        assertEquals(content, fragment.getFiltersDialog().getWindow().getDecorView().getWidth(), content * 0.05);
    }

    /**
     * Newest logged request whose line begins with GET and the path, searched from the end; null
     * if there is none.
     */
    private String last(String path) {
        List<String> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).startsWith("GET " + path)) return requests.get(i);
        return null;
    }

    /**
     * Reads a numeric parameter by exact name from the text after the first question mark; a
     * missing one fails the test.
     */
    private static double param(String query, String name) {
        for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) return Double.parseDouble(pair.substring(name.length() + 1));
        }
        throw new AssertionError(name + " missing in " + query);
    }

    /**
     * Strict on both ends, so a value lying on the box edge fails.
     */
    private static boolean between(double low, double value, double high) {
        return low < value && value < high;
    }

    /** Waits for the tile requests that the map's worker had started before the viewport emptied. */
    private void drainTileWorker() {
        try {
            // Reflection reaches the map's private worker executor. get() blocks until the empty
            // task has run, and the looper idle that follows runs whatever was posted back.
            java.lang.reflect.Field worker = fragment.map.getClass().getDeclaredField("worker");
            worker.setAccessible(true);
            ((java.util.concurrent.ExecutorService) worker.get(fragment.map)).submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls for up to ten seconds. Before each check it idles the main looper for 20 ms of its
     * time so posted work runs, then sleeps 20 ms of real time for background threads. A timeout
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
