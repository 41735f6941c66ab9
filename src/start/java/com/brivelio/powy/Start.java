/*
 * Runs one Robolectric test class through JUnitCore from a plain main method, so the app can be
 * launched and its settled screen captured outside a test suite. main puts the output path in a
 * static field before the run, because the runner builds the test instance itself and passes it no
 * arguments. The process exit code is 0 only when the launch test passed.
 */
package com.brivelio.powy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric as the launcher does: the application from the manifest, then the
 * launcher activity from its launcher intent, then each activity that the shown one starts as it
 * finishes. Writes the screen that shows to a PNG file (the first argument, powy-screen.png by
 * default) and prints the texts on it.
 */
public final class Start {

    /**
     * Static, so main can set it before runClasses and the test instance created by the runner can
     * read it.
     */
    static String screenFile = "powy-screen.png";

    public static void main(String[] args) {
        if (args.length > 0) {
            screenFile = args[0];
        }
        // Each failure's stack trace goes to standard error, and any failure gives exit status 1,
        // so a calling script can tell a crashed launch from a captured screen.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw paint real pixels into the bitmap; the default legacy mode
     * would leave the PNG blank.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Launcher {

        @Test
        public void launch() throws Exception {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            // Keeps building while the last activity finishes and has started another, so a screen
            // that forwards at once, such as a redirect to an intro, is skipped and the next one
            // is captured. It stops at the first activity that stays, or when nothing further was
            // started.
            while (intent != null && (activity == null || activity.isFinishing())) {
                Class<? extends Activity> next =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup takes the activity through create, start and resume to a visible window.
                // getNextStartedActivity then pops the intent it started, or returns null.
                activity = Robolectric.buildActivity(next, intent).setup().visible().get();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Runs tasks still posted to the main looper, such as layout passes and adapter
            // bindings, before the window is measured and drawn.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the image matches the window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(screenFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(activity.getClass().getSimpleName() + " shows (" + screenFile + "):");
            printTexts(screen);
        }

        /**
         * Walks the tree depth first and prints each non-empty TextView text, indented by two
         * spaces. A view with no visible rectangle on screen is skipped together with its whole
         * subtree, so hidden pages and collapsed sections leave no text in the output.
         */
        private static void printTexts(View view) {
            if (!view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
