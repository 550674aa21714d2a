/*
 * The run reads the sample channels in place rather than from a temporary copy, and it stops the
 * service only at its end. After the launcher activity is built, it waits until the issue grid has
 * more than two items and children and until the channel header image has been written, then
 * drains the looper once more. Only then are the view tree printed and the screenshot drawn, so
 * late images appear in both.
 */
package com.jalnodor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnodor.stubs.JalnodorService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: serves the sample channel from the web service stand-in, starts the app's launcher
 * activity against it, prints the screen's views and writes a screenshot to target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        JalnodorService service = JalnodorService.start(new File("stubs/channels"), 0);
        System.setProperty("jalnodor.api.url", service.getBaseUrl());
        System.out.println("Web service stand-in at " + service.getBaseUrl());

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher is looked up through the package manager's launch intent, so the run starts
        // whatever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        final GridView grid = (GridView) activity.findViewById(R.id.issuesGrid);
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 2 && grid.getChildCount() > 2);
        // The header image file appearing under the files directory is the sign that the channel
        // header has been downloaded.
        AppTestSupport.waitFor(() -> new File(activity.getFilesDir(), "sample-channel/channel_header.png").exists());
        // A short pause lets background work finish, and the idle pass that follows runs what it
        // posted to the main thread.
        Thread.sleep(500);
        AppTestSupport.waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the laid-out size of the decor view; native graphics mode makes the
        // draw produce real pixels.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        service.stop();
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a positive id get the #name of their resource entry.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        Class<?> type = view.getClass();
        // Anonymous classes have an empty simple name, so the walk climbs to the first named
        // superclass.
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        System.out.println(indent + type.getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
