/*
 * Starts whichever activity the manifest resolves for a MAIN and LAUNCHER intent to this package,
 * with a FakeBand installed first whose name and address come from the band.name and band.mac
 * system properties. It lets 3 s of looper time pass, then draws the decor view into a PNG under
 * the screenshot.dir property or its default folder.
 */
package com.yc.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the system would (README: mvn -B test -Dtest=StartApp): the launcher Activity of the
 * manifest, its start-up run, and a screenshot written to target/screenshots/start.png. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FakeBand must be installed before any activity starts.
        FakeBand.install(app, System.getProperty("band.name", "Band"), System.getProperty("band.mac", "11:22:33:44:55:66"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // Makes the intent explicit, naming the resolved activity.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Lets delayed start-up work, such as the band's timed reads, run before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out decor size; with native graphics mode, drawing fills the bitmap with
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        // The result of mkdirs is not checked; a missing folder shows up as an exception when the
        // stream is opened.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("started " + info.activityInfo.name + ", screenshot " + out.getAbsolutePath());
    }
}
