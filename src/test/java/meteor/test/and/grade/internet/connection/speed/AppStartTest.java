/*
 * Checks app startup under Robolectric. The Application built from the manifest is this package's
 * Application class, and it sets its static instance. The DI container returns the same
 * ConfigProvider through both of its get forms. WelcomeActivity reaches RESUMED with its Let's Go
 * button visible.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import app.provider.ConfigProvider;
import io.sentry.DiContainer;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheApplicationItsContainerAndTheLauncher() {
        // Application here is this package's class, not android.app.Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertSame(RuntimeEnvironment.getApplication(), Application.instance);
        Object provider = DiContainer.get(ConfigProvider.class);
        // The same object comes back from the one- and three-argument lookups, so the provider is
        // shared, not rebuilt.
        assertSame(provider, DiContainer.get(ConfigProvider.class, null, null));

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btLetsGo).getVisibility());
    }
}
