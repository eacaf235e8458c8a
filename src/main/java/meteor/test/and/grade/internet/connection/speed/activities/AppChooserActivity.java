/*
 * Lets the user arrange up to six chosen apps into fixed slots beside a four-column grid of
 * available apps, and stores the arrangement on exit. onCreate reads the app list and the earlier
 * choices from AppContainer, puts each saved choice back in its slot and fills the other slots
 * with empty tiles. Back and up navigation call saveSelection, which replaces the stored choices
 * in the database and reports through the result code whether the selection changed. A
 * DialogManager is attached to the root view; its host and callback are set on resume and cleared
 * on pause.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.appcompat.widget.Toolbar;

import actions.ActivityAction;

import app.result.AppChoice;
import app.result.AppChoiceLoader;

import chooser.AppChooserView;

import common.AppUtils;

import component.AppContainer;

import app.speedtest.data.AppChoiceDao;

import app.alert.DialogHelper;
import dialog.DialogOwner;
import dialogs.DialogManager;

import handlers.ActivityHandler;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import app.speedtest.data.InsertAdapter;

import screens.ChooserClickListener;
import screens.ChooserTask;
import screens.TileState;
import screens.ToolbarActivity;

import androidx.sqlite.db.SupportSQLiteStatement;

import tiles.AppTile;

import touch.TouchHandler;

import app.receivers.ActionBarCompat;

public class AppChooserActivity extends ToolbarActivity implements AppChooserView, DialogOwner {
    /**
     * Every app offered by the AppContainer; its size sets the grid's row count in onCreate.
     */
    public ArrayList apps;
    public DialogManager dialogManager;
    public DialogHelper dialogHelper;
    public GridLayout gridLayout;
    /**
     * Six tiles indexed by slot position; saveSelection collects the apps they hold.
     */
    public AppTile[] slots;
    public CustomScrollView scrollView;
    public AppTile tempView;
    public Button testButton;
    public long upTime;
    public final Handler handler = new Handler();
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public int[] location;
    /**
     * Slot index of the tile being dragged, -1 while none is; onCreate resets it to -1.
     */
    public int draggedIndex = -1;
    public int targetIndex = -1;
    /**
     * Compared with chosenApps by containsAll in both directions, so slot order and duplicate
     * entries do not affect the result code.
     */
    public final HashSet selectedSet = new HashSet();
    public boolean dragging = false;
    public long downTime = 0;
    /**
     * After onCreate this is the container's own list, not a copy, and it holds the choices from
     * before this screen opened.
     */
    public ArrayList chosenApps = new ArrayList();
    /**
     * Slot-indexed chosen apps set in onCreate; while this is null, saveSelection skips all
     * database writes.
     */
    public AppChoiceLoader[] selectedApps = null;
    /**
     * Removed from the handler in onStop so a pending run does not fire after the activity stops.
     */
    public final ChooserTask updateRunnable = new ChooserTask(this, 0);

    /**
     * Adds a grid tile for one app that is a quarter of the grid's current width wide and 15 dp
     * taller than it is wide; a 1000 px grid gives tiles 250 px wide. Integer division drops any
     * remainder, and a grid not yet laid out reports a width of 0.
     */
    public static void addAppView(AppChooserActivity appChooserActivity, AppChoiceLoader appChoiceLoader) {
        AppTile appTile = new AppTile(appChooserActivity, appChoiceLoader);
        appChooserActivity.gridLayout.addView(appTile.view);
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) appTile.view.getLayoutParams();
        int width = appChooserActivity.gridLayout.getWidth() / 4;
        layoutParams.height = AppUtils.dpToPx(appChooserActivity, 15) + width;
        layoutParams.width = width;
        layoutParams.topMargin = AppUtils.dpToPx(appChooserActivity, 15);
        appTile.view.setLayoutParams(layoutParams);
        appTile.view.invalidate();
    }

    /**
     * Checks screen coordinates against the view's on-screen rectangle with inclusive edges; a
     * view at left 100 that is 50 px wide accepts x from 100 through 150.
     */
    public static boolean isPointInView(View view, float x, float y) {
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        int left = locationOnScreen[0];
        if (x >= left && x <= view.getWidth() + left) {
            int top = locationOnScreen[1];
            if (y >= top && y <= view.getHeight() + top) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean handleUpNavigation() {
        saveSelection(false);
        return true;
    }

    /**
     * selectedSet is rebuilt from the slot tiles, while the stored rows come from selectedApps.
     * Result is 2 when overrideResult is set, 0 when the selected apps are the ones already chosen,
     * and 1 otherwise.
     */
    public final void saveSelection(boolean overrideResult) {
        Intent intent = new Intent();
        HashSet hashSet = this.selectedSet;
        hashSet.clear();
        // Tiles with no app are skipped, so the set holds only the apps placed in slots.
        for (AppTile appTile : this.slots) {
            if (appTile != null) {
                AppChoiceLoader appChoiceLoader = appTile.app;
                if (appChoiceLoader != null) {
                    hashSet.add(appChoiceLoader);
                }
            }
        }
        AppChoiceLoader[] selected = this.selectedApps;
        // Without selectedApps nothing is written; only the result code is set before the activity
        // finishes.
        if (selected != null) {
            AppChoiceDao appChoiceDao = SpeedTestDatabase.getInstance(this).appChoiceDao();
            // Clear the stored choices, then insert the current ones with their positions
            ISpan span = Sentry.getSpan();
            ISpan clearSpan = span != null ? span.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao") : null;
            // Room refuses this blocking call from inside a suspending transaction.
            appChoiceDao.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = appChoiceDao.clearStatement.acquire();
            try {
                appChoiceDao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    // Marked successful only after the delete returns, so an exception leaves
                    // endTransaction to roll the delete back.
                    appChoiceDao.database.setTransactionSuccessful();
                    if (clearSpan != null) {
                        clearSpan.setStatus(SpanStatus.OK);
                    }
                } finally {
                    appChoiceDao.database.endTransaction();
                    if (clearSpan != null) {
                        clearSpan.finish();
                    }
                }
            } finally {
                // The outer finally hands the acquired clear statement back even when the
                // transaction throws.
                appChoiceDao.clearStatement.release(statement);
            }
            // Each non-null entry is inserted in its own transaction with its slot index as its
            // position. An app in slot 3 is stored with position 3, and empty slots leave gaps in
            // the positions.
            int index = 0;
            while (index < selected.length) {
                AppChoiceLoader selectedApp = selected[index];
                if (selectedApp != null) {
                    AppChoice appChoice = new AppChoice(selectedApp.key.id, index);
                    ISpan currentSpan = Sentry.getSpan();
                    ISpan insertSpan = currentSpan != null ? currentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao") : null;
                    appChoiceDao.database.assertNotSuspendingTransaction();
                    appChoiceDao.database.beginTransaction();
                    try {
                        InsertAdapter insertAdapter = appChoiceDao.insertAdapter;
                        SupportSQLiteStatement insertStatement = insertAdapter.acquire();
                        try {
                            insertAdapter.bind(insertStatement, appChoice);
                            insertStatement.executeInsert();
                        } finally {
                            // Released before the transaction ends, whether or not the insert
                            // succeeded.
                            insertAdapter.release(insertStatement);
                        }
                        appChoiceDao.database.setTransactionSuccessful();
                        if (insertSpan != null) {
                            insertSpan.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        appChoiceDao.database.endTransaction();
                        if (insertSpan != null) {
                            insertSpan.finish();
                        }
                    }
                }
                index++;
            }
        }
        if (overrideResult) {
            setResult(2, intent);
        } else if (this.chosenApps.containsAll(hashSet) && hashSet.containsAll(this.chosenApps)) {
            setResult(0, intent);
        } else {
            setResult(1, intent);
        }
        // The result code is set before finish so the caller receives it.
        finish();
    }

    @Override
    public final DialogManager getDialog() {
        return this.dialogManager;
    }

    @Override
    public final void onLayoutReady() {
        this.dialogManager.setCallback(new ActivityAction(this, 7));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_chooser);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_app_chooser);
        AppContainer appContainer = Application.getSpeedTestComponent();
        this.apps = appContainer.getApps();
        if (!appContainer.isLoaded()) {
            appContainer.load();
        }
        // Keeps the container's list itself; the loop below iterates over a copy of it.
        this.chosenApps = appContainer.chosenApps;
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        ActionBarCompat actionBar = getCompatActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpShown(true);
            actionBar.showHome();
            actionBar.setTitleRes(R.string.app_chooser_title);
        }
        // Both arrays are indexed by slot position, 0 to 5.
        AppChoiceLoader[] selected = new AppChoiceLoader[6];
        AppTile[] appTiles = new AppTile[6];
        ArrayList chosenApps = new ArrayList(this.chosenApps);
        // Placeholder view ids in slot order, so slot i uses the i-th id.
        int[] emptySlotIds = {R.id.appEmpty1, R.id.appEmpty2, R.id.appEmpty3, R.id.appEmpty4, R.id.appEmpty5, R.id.appEmpty6};
        int slotIndex;
        Iterator it = chosenApps.iterator();
        while (it.hasNext()) {
            AppChoiceLoader appChoiceLoader = (AppChoiceLoader) it.next();
            if (appChoiceLoader != null) {
                int position = appChoiceLoader.choicePosition;
                // Each chosen app goes back to its saved slot; an out-of-range position, or a
                // slot already taken, leaves the app out.
                if (position >= 0 && position < 6 && appTiles[position] == null) {
                    selected[position] = appChoiceLoader;
                    appTiles[position] = new AppTile(this, appChoiceLoader, emptySlotIds[position]);
                }
            }
        }
        // Remaining slots are shown as empty placeholders
        for (slotIndex = 0; slotIndex < 6; slotIndex++) {
            if (appTiles[slotIndex] == null) appTiles[slotIndex] = new AppTile(this, emptySlotIds[slotIndex]);
        }
        // selectedApps keeps only the apps placed above, so any app that was left out is dropped
        // from the store on the next save.
        this.selectedApps = selected;
        this.slots = appTiles;
        this.scrollView = (CustomScrollView) findViewById(R.id.app_chooser_scrollview);
        this.gridLayout = (GridLayout) findViewById(R.id.glApp_chooser);
        this.gridLayout.setColumnCount(4);
        // Rounded up: 5 to 8 apps give 2 rows, and 9 to 12 give 3.
        this.gridLayout.setRowCount((this.apps.size() + 3) / 4);
        // Posted rather than run now, so it executes on the UI thread after onCreate returns.
        this.gridLayout.post(new ChooserTask(this, 1));
        // Built only to hide the animation placeholder view.
        new AppTile(this, R.id.tempViewAnimation).view.setVisibility(View.GONE);
        AppTile appTile = new AppTile(this, R.id.tempView);
        this.tempView = appTile;
        // The floating tile starts marked as chosen and hidden, with its own touch handler
        // attached below.
        appTile.state = TileState.CHOSEN;
        appTile.view.setVisibility(View.GONE);
        this.tempView.view.setOnTouchListener(new TouchHandler(this, 2));
        this.draggedIndex = -1;
        ((Button) findViewById(R.id.btRequestMoreApps)).setOnClickListener(new ChooserClickListener(this, 0));
        Button button = (Button) findViewById(R.id.testPerformance);
        this.testButton = button;
        button.setOnClickListener(new ChooserClickListener(this, 1));
        // Attached to the root layout looked up at the start of onCreate.
        this.dialogManager = new DialogManager();
        this.dialogManager.attach(viewGroup);
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back saves the selection and closes instead of running the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        saveSelection(false);
        return true;
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        DialogManager dialogManager = this.dialogManager;
        if (dialogManager != null) {
            // Clearing the host and callback keeps dialogs from reaching a paused activity;
            // onResume sets both again.
            dialogManager.host = null;
            dialogManager.setCallback(null);
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        DialogManager dialogManager = this.dialogManager;
        // No null check is needed here, since onCreate always creates the manager before onResume
        // runs.
        dialogManager.host = this;
        dialogManager.setCallback(new ActivityHandler(this, 1));
    }

    @Override // android.app.Activity
    public final void onStop() {
        super.onStop();
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.updateRunnable);
        }
        DialogManager dialogManager = this.dialogManager;
        if (dialogManager != null) {
            View view = dialogManager.overlay;
            // Only an overlay that is currently shown gets dismissed.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                dialogManager.dismiss();
            }
        }
    }
}
