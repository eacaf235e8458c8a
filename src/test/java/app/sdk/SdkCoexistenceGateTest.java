package app.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.PlatformUtils;

import crypto.ApiKeyDecryptor;
import crypto.MasterKeyHolder;
import prefs.SdkPreferencesRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SdkInitializer.isInitAllowed: whether this app runs the SDK when other apps on the device carry it.
 * The three package names are encrypted in SdkInitializer and stay so: the test fills the slots that
 * cache their decrypted values with made-up names instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoexistenceGateTest {
    private static final String ACTION = "com.runningsdk.action.IS_DATA_COLLECTOR";
    private Application app;
    private SdkPreferencesRepository repository;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        repository = new SdkPreferencesRepository(app);
        prefs = repository.preferences();
    }

    private SdkInitializer gate(String priorityPackage) {
        PlatformUtils base64 = new PlatformUtils();
        SdkInitializer sdk = new SdkInitializer(app, (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE),
                repository, new ApiKeyDecryptor(base64, new MasterKeyHolder(base64)));
        sdk.fifth = "org.example.sdkhost";
        sdk.sixth = "org.example.filter";
        sdk.seventh = priorityPackage;
        return sdk;
    }

    private void installResponder(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Receiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION), info);
    }

    @Test
    public void withNoOtherSdkAppThisAppClaimsTheSdk() {
        SdkInitializer sdk = gate("org.example.preinstalled");
        assertTrue(sdk.isMainProcess());
        assertTrue(sdk.isInitAllowed());
        assertEquals("16", repository.runningSdkId());
        assertEquals("16", prefs.getString("sdkInTheAppList", null));
        assertTrue(prefs.getLong("highPrioritySdkLastInitTime", 0L) > 0L);
    }

    @Test
    public void aHigherPriorityAppInstalledRefusesTheSdk() {
        installResponder("org.example.preinstalled.partner");
        assertFalse(gate("org.example.preinstalled").isInitAllowed());
        assertNull(repository.runningSdkId());
    }

    @Test
    public void anUndecryptedPriorityPackageNoLongerMatchesEveryPackage() {
        // With a blank name, contains("") made this app a priority package with no rival, and the gate
        // threw on an empty list; a blank name now refuses the gate as a blank SDK or filter package does.
        assertFalse(gate("").isInitAllowed());
    }

    @Test
    public void anotherRunningSdkBlocksUntilItsTimeRunsOut() {
        prefs.edit().putString("runningSdkId", "7")
                .putLong("highPrioritySdkLastInitTime", System.currentTimeMillis() - 3_600_000L).commit();
        SdkInitializer sdk = gate("org.example.preinstalled");
        assertFalse(sdk.isHighPriorityExpired());
        assertFalse(sdk.isInitAllowed());

        prefs.edit().putLong("highPrioritySdkLastInitTime", System.currentTimeMillis() - 86_400_001L - 60_000L).commit();
        assertTrue(sdk.isHighPriorityExpired());
        assertTrue(sdk.isInitAllowed());
        assertNull(repository.runningSdkId());
        assertEquals(0L, prefs.getLong("highPrioritySdkLastInitTime", -1L));
        assertNull(prefs.getString("sdkInTheAppList", null));
    }
}
