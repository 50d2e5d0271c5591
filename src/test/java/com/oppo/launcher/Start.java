/*
 * installApps registers a MainActivity with a MAIN/LAUNCHER filter for each listed app, so the
 * launcher finds them as launchable. The activity named by the activity system property is built
 * and set up from an intent that names it, with the HOME category only for the launcher. settle
 * then idles the main looper between real sleeps, after which print walks the visible view tree
 * and the decor view is drawn into a bitmap that is written as a PNG to the path in the png
 * property.
 */
package com.oppo.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The program's start under Robolectric, as the phone would do it: the manifest's Application is
 * created, a few apps are installed, and the given activity (the HOME activity by default) is
 * started. Prints what the activity shows and saves a PNG of the screen. Run it as the README says:
 * mvn test -Dtest=Start -Dactivity=com.oppo.launcher.Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Pairs of package name and label; each package gets an activity named by appending
     * .MainActivity.
     */
    private static final String[][] APPS = {
        {"com.example.clock", "Clock"}, {"com.example.camera", "Camera"},
        {"com.example.gallery", "Gallery"}, {"com.example.music", "Music"},
        {"com.example.notes", "Notes"}, {"com.example.weather", "Weather"},
    };

    private static final String HOME = "com.oppo.launcher.Launcher";

    @Test
    public void start() throws Exception {
        // Without the activity property the launcher is started.
        String name = System.getProperty("activity", HOME);
        installApps();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        // Only the launcher is started as the home screen; any other activity gets a plain MAIN
        // intent.
        if (name.equals(HOME)) {
            intent.addCategory(Intent.CATEGORY_HOME);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity, and
        // Class.forName throws when it does not exist.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        print(root, 0);
        File png = new File(System.getProperty("png", "target/screen.png"));
        // Both sizes are raised to at least 1 because createBitmap rejects a zero width or height,
        // as a root not yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }

    private static void installApps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String[] app : APPS) {
            ComponentName component = new ComponentName(app[0], app[0] + ".MainActivity");
            // Returns the activity already registered for the component or a new one, so running
            // the install twice does not duplicate it.
            ActivityInfo activity = pm.addActivityIfNotPresent(component);
            activity.nonLocalizedLabel = app[1];
            activity.applicationInfo.nonLocalizedLabel = app[1];
            activity.exported = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The MAIN/LAUNCHER filter is what lets a launcher-activity query on the package
            // manager find this activity.
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** Lets the main looper and the loader's background threads finish what the start began. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 16 ms on the looper and 25 ms of real sleep: 640 ms of looper time and
        // about 1 s of waiting.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Thread.sleep(25);
        }
    }

    private static void print(View view, int depth) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an id
        // with no resource entry, so such a view is printed without a name.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // An id generated at run time has no name.
            }
        }
        // Text is printed only when there is some, quoted after the class and id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed one level deeper, in their drawing order within the group.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
