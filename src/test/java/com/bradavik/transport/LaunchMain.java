/*
 * Runs the nested Launch test from a plain main method through JUnitCore. Launch starts the app's
 * splash activity, lets two seconds of main-looper time pass, then builds whichever activity the
 * splash started from its recorded intent. It draws that activity's window into a PNG at the path
 * in the "png" system property, or target/screenshots/launch.png if the property is unset. main
 * prints every failure's stack trace and exits with 0 on success or 1 otherwise.
 */
package com.bradavik.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app outside Surefire: the manifest's launcher activity under Robolectric, its 2 s
 * let pass, then the screen it opens, drawn to a PNG (system property png).
 */
public class LaunchMain {
    public static void main(String[] args) {
        // runClasses honours Launch's @RunWith, so Robolectric sets up the Android environment
        // before the test body runs.
        Result r = JUnitCore.runClasses(Launch.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println("launched ok=" + r.wasSuccessful());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes drawing to a Canvas produce real pixels, which the screenshot
     * needs. The qualifiers fix the screen size and density, so the decor view has a known,
     * non-zero size.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().visible().get();
            // idleFor runs every task the main looper has scheduled within the next two seconds.
            // If the splash started nothing, next is null and the following line throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is looked up by the intent's component name, so whichever screen the
            // splash chose is the one that gets built. asSubclass fails at once if that class is
            // not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, next).setup().visible().get();
            // Runs tasks posted during setup so the view tree is complete before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View root = a.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File(System.getProperty("png", "target/screenshots/launch.png"));
            // The result of mkdirs is ignored. A folder that cannot be made surfaces as an
            // exception from the FileOutputStream.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
            System.out.println("started " + a.getClass().getName() + " title=" + a.getTitle() + " -> " + out.getAbsolutePath());
        }
    }
}
