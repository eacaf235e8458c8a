/*
 * Starts the app as Android would, under Robolectric, and captures its first screen. main runs
 * this class as a JUnit test, passes the output PNG path through a system property, and exits with
 * 0 on success or 1 after printing each failure's trace. The test finds the manifest's launcher
 * activity through the package manager, builds it through setup, and idles the main looper. It
 * then prints the decor view's tree and draws it into a bitmap written as PNG. NATIVE graphics
 * mode is what makes the drawing produce real pixels.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app as Android does, under Robolectric: the manifest's Application, then its LAUNCHER
 * activity; prints the screen's view tree and writes it as a PNG to the path given as argument.
 * Run: mvn -q test-compile exec:java@start -Dscreen=screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // JUnit creates the test instance itself, so the path reaches it through a system
        // property; the default is screen.png.
        System.setProperty("start.png", args.length > 0 ? args[0] : "screen.png");
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the activity the manifest marks as LAUNCHER; its class name
        // is loaded by reflection.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activityClass = Class.forName(launcher.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        android.app.Activity activity = Robolectric.buildActivity((Class<android.app.Activity>) activityClass, launcher).setup().get();
        // Idling runs work the activity posted during startup, so the tree and image show the
        // settled screen.
        shadowOf(getMainLooper()).idle();
        System.out.println("Application: " + app.getClass().getName() + ", launcher: " + activityClass.getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A white background stands in behind transparent areas, which would otherwise stay
        // see-through in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("start.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + path + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry throw here, and the number is printed instead.
                line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView) line.append(" text=\"").append(((TextView) view).getText()).append('"');
        // Views that are not visible stay in the output, tagged as gone or invisible.
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth adds two spaces of indent, so the printout shows nesting.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
