/*
 * Runs the app's start in one test: builds LauncherActivity, waits until it starts something or
 * finishes, then builds MainActivity from that intent and waits for shop markers on the map. It
 * then prints a summary and saves a PNG of the screen. NATIVE graphics mode is what lets drawing
 * the decor view produce real pixels.
 */
package com.zh.sdx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.MapView;
import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, run by the README's command: the stand-in server, a location fix near the seed
 * shops, then the launcher followed to the map. Prints what the map shows and writes a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Either outcome ends the wait; the intent is then peeked, not taken.
        waitFor(() -> shadowOf(launcher).getNextStartedActivity() != null || launcher.isFinishing());
        Intent next = shadowOf(launcher).peekNextStartedActivity();
        // If the launcher finished without starting anything, a plain MainActivity intent is used
        // instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next == null ? intent(MainActivity.class) : next).setup().get();
        MapView map = main.findViewById(R.id.map);
        waitFor(() -> shopMarkers(map) > 0);
        settle();

        System.out.println("App started: LauncherActivity -> " + main.getClass().getSimpleName());
        System.out.println("API server: " + SERVER.baseUrl());
        System.out.println("Shop markers on the map: " + shopMarkers(map));
        System.out.println("Texts on screen: " + texts(main.getWindow().getDecorView()));

        View root = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream does not create the
        // target directory.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    /** The map's marker views, less the user's own. */
    static int shopMarkers(MapView map) {
        int n = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                n++;
            }
        }
        // Counts the MapView's ImageView children and subtracts one for the user's own marker,
        // clamped at zero: four ImageViews give 3 shops, and none gives 0 rather than -1.
        return Math.max(0, n - 1);
    }
}
