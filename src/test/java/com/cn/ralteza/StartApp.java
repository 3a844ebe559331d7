/*
 * Runs the app's launcher screen in Robolectric, then follows each screen it starts within the
 * app's own package, up to five. Each screen gets three seconds of virtual time before its decor
 * view is rendered to a PNG.
 */
package com.cn.ralteza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: starts the manifest's launcher in the host (Robolectric) as the
 * system would, lets time pass, starts each screen that the app asks for in turn, and saves a
 * PNG of each in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops after five screens, or when a screen starts nothing in the app's package.
        for (int step = 1; intent != null && step <= 5; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Advances the virtual clock so delayed work, such as a timed start of the next
            // screen, runs before the snapshot.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            File png = new File(dir, step + "-" + screen.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + step + ": " + screen.getName() + " -> " + png);
            intent = null;
            // Drains every started intent and keeps the last one returned that targets this
            // package. Intents with no component, or aimed at other packages, are skipped.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && pkg.equals(next.getComponent().getPackageName())) {
                    intent = next;
                }
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // The view has its laid-out size from setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
