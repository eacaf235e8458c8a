/*
 * Tests the app chooser. Before each test, four labelled packages are installed into the shadow
 * package manager. Each test opens the chooser and sends real touch events through the decor view
 * to drag or tap grid tiles into slots. It then checks the slot names, the result code, and the
 * rows in the app-choice table. After each test the database singleton is closed and cleared so
 * state does not carry into the next test.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.result.AppChoice;
import app.result.AppChoiceLoader;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiles.AppTile;

@RunWith(RobolectricTestRunner.class)
public class AppChooserActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        // The four packages give the grid four tiles, as checked in the first test.
        for (String name : new String[] {"Alpha", "Bravo", "Charlie", "Delta"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // nonLocalizedLabel is the name gridTile matches on ("Charlie"); the stored row uses
            // the package name ("com.example.charlie").
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    @After
    public void closeDatabase() {
        // A test that never opened the database leaves the instance null. Nulling it afterwards
        // keeps a closed instance from being used later.
        if (SpeedTestDatabase.instance != null) SpeedTestDatabase.instance.close();
        SpeedTestDatabase.instance = null;
    }

    private static AppChooserActivity open() {
        AppChooserActivity activity = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        // Idling lets posted loading finish, so the grid has its tiles before the test looks them
        // up.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static View gridTile(AppChooserActivity activity, String name) {
        GridLayout grid = activity.findViewById(R.id.glApp_chooser);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child's tag is an AppTile, and its app's key name is compared with the
            // label.
            AppChoiceLoader app = ((AppTile) grid.getChildAt(i).getTag()).app;
            if (app.key.name.equals(name)) return grid.getChildAt(i);
        }
        // Fails with the missing name rather than a null pointer later.
        throw new AssertionError(name + " not in the grid");
    }

    // A touch at the middle of [target], sent through the window as a finger would.
    private static void touch(AppChooserActivity activity, int action, View target, long downTime) {
        int[] at = new int[2];
        // Screen coordinates are used because the event goes to the decor view, which hit-tests
        // from the window.
        target.getLocationOnScreen(at);
        // Events in one gesture share downTime, which ties DOWN, MOVE and UP together.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched.
        event.recycle();
    }

    private static String slotName(AppChooserActivity activity, int slot) {
        // Slots are indexed from 0; appEmpty1 is slot 0 and appEmpty3 is slot 2. An empty slot's
        // name reads "".
        return ((TextView) activity.slots[slot].view.findViewById(R.id.tileName)).getText().toString();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row is rendered as package@position, for example com.example.alpha@0.
        for (AppChoice choice : SpeedTestDatabase.getInstance(context).appChoiceDao().getAll()) rows.add(choice.name + "@" + choice.position);
        return rows;
    }

    @Test
    public void appsPlacedInSlotsAreSavedOnBackAndShownInTheirSlotsAgain() {
        AppChooserActivity chooser = open();
        assertEquals(4, ((GridLayout) chooser.findViewById(R.id.glApp_chooser)).getChildCount());

        // Charlie is dragged into the third slot, Alpha is tapped into the first free one.
        long down = SystemClock.uptimeMillis();
        // A drag is DOWN on the tile, MOVE onto the slot, and UP on the slot; here Charlie lands
        // in slot 2.
        touch(chooser, MotionEvent.ACTION_DOWN, gridTile(chooser, "Charlie"), down);
        touch(chooser, MotionEvent.ACTION_MOVE, chooser.findViewById(R.id.appEmpty3), down);
        touch(chooser, MotionEvent.ACTION_UP, chooser.findViewById(R.id.appEmpty3), down);
        down = SystemClock.uptimeMillis();
        // DOWN and UP on the same tile count as a tap, which fills the first free slot: slot 0,
        // since slot 2 is taken.
        touch(chooser, MotionEvent.ACTION_DOWN, gridTile(chooser, "Alpha"), down);
        touch(chooser, MotionEvent.ACTION_UP, gridTile(chooser, "Alpha"), down);
        assertEquals("Alpha", slotName(chooser, 0));
        assertEquals("Charlie", slotName(chooser, 2));

        // Leaving by the back key after placing apps finishes with result 1 and saves one row per
        // filled slot.
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chooser.isFinishing());
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(List.of("com.example.alpha@0", "com.example.charlie@2"), rows());

        // Reopened: the saved slots; leaving without a new app gives 0 and keeps the rows.
        AppChooserActivity again = open();
        assertEquals("Alpha", slotName(again, 0));
        assertEquals("", slotName(again, 1));
        assertEquals("Charlie", slotName(again, 2));
        // With no new app placed, leaving gives result 0 and the saved rows stay as they were.
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, shadowOf(again).getResultCode());
        assertEquals(List.of("com.example.alpha@0", "com.example.charlie@2"), rows());
    }

    @Test
    public void testPerformanceSavesWithResult2AndTappingASlotEmptiesIt() {
        AppChooserActivity chooser = open();
        // Bravo takes slot 0 and Delta slot 1, each by a tap.
        for (String name : new String[] {"Bravo", "Delta"}) {
            long down = SystemClock.uptimeMillis();
            touch(chooser, MotionEvent.ACTION_DOWN, gridTile(chooser, name), down);
            touch(chooser, MotionEvent.ACTION_UP, gridTile(chooser, name), down);
        }
        long down = SystemClock.uptimeMillis();
        // Tapping the filled slot 0 empties it, so only Delta at position 1 is saved.
        touch(chooser, MotionEvent.ACTION_DOWN, chooser.findViewById(R.id.appEmpty1), down);
        touch(chooser, MotionEvent.ACTION_UP, chooser.findViewById(R.id.appEmpty1), down);

        // The performance button saves and finishes with result 2, unlike result 1 from back.
        chooser.findViewById(R.id.testPerformance).performClick();
        assertEquals(2, shadowOf(chooser).getResultCode());
        assertEquals(List.of("com.example.delta@1"), rows());
    }

    @Test
    public void helpFigureShowsTheChooserHelpAndLogsIt() {
        AppChooserActivity chooser = open();
        chooser.findViewById(R.id.monsterFigure).performClick();
        // overlay holds the shown dialog view; closing the dialog sets it back to null.
        View dialog = chooser.dialogManager.overlay;
        assertEquals(chooser.getString(R.string.monster_dialog_appchooser_title),
                ((TextView) dialog.findViewById(R.id.monsterDialogTitle)).getText().toString());
        assertTrue(AnalyticsTracker.INSTANCE.getEvents().contains("app_chooser_activity/clicked_monster/show_message_app_chooser"));
        dialog.findViewById(R.id.monsterDialogButton).performClick();
        assertNull(chooser.dialogManager.overlay);
    }
}
