/*
 * Builds MainActivity and checks that it has two tabs, "Speed test" and "Coverage map". Once the
 * main looper is idled, the speed-test tab's dialog is up. Selecting the coverage tab removes that
 * dialog and puts a CoverageMapFragment in the main container, which the activity also reports as
 * its attached fragment.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.coveragemap2.CoverageMapFragment;
import meteor.test.and.grade.internet.connection.speed.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: two tabs; the coverage-map tab shows the map in the container, without the speed-test tab's dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void coverageTabShowsTheMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Speed test", tabs.getTabAt(0).getText().toString());
        assertEquals("Coverage map", tabs.getTabAt(1).getText().toString());
        // Idling lets the first tab's posted work show its dialog before the switch.
        shadowOf(getMainLooper()).idle();
        // The speed-test tab's location dialog is up; it goes with the tab.
        assertNotNull(activity.getDialogManager().overlay);
        tabs.getTabAt(1).select();
        // The tab change and fragment swap only finish once the looper is idled.
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getDialogManager().overlay);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof CoverageMapFragment);
        // Checks both the fragment manager and the activity's own record of the attached fragment.
        assertTrue(activity.getAttachedFragment() instanceof CoverageMapFragment);
    }
}
