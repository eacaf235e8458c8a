/*
 * Robolectric test that runs the share-image action on a laid-out view and checks every effect. It
 * expects a non-empty JPEG in the cache directory and a chooser titled with the app's chooser
 * string. Inside the chooser, the send intent must carry a content URI under the app's provider,
 * with read permission granted. Finally, the source view must be left with no children.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.io.File;
import meteor.test.and.grade.internet.connection.speed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sharing.ShareImageTask;

/** TargetRunnable code 28: a view shared as a JPEG in the cache directory, through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    @Test
    public void sharesTheViewAsAnImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName target = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);

        // The share button passes its screen, an activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout view = new FrameLayout(activity);
        view.addView(new TextView(activity));
        // Measure and layout at exactly 1080 by 600, the size handed to ShareImageTask, so the
        // view has pixels to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
        new TargetRunnable(new ShareImageTask(activity, view, 1080, 600), 28).run();

        File image = new File(app.getCacheDir(), "RaltaTia_SpeedTest.jpg");
        assertTrue(image.length() > 0);
        // The chooser is the next activity the screen started, and its EXTRA_INTENT holds the
        // actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://meteor.test.and.grade.internet.connection.speed/shared/RaltaTia_SpeedTest.jpg", uri.toString());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared view is emptied afterwards.
        assertEquals(0, view.getChildCount());
    }
}
