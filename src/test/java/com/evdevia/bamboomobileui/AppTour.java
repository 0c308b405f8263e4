/*
 * Walks the app from its splash screen to the screen where it settles, and records each stop on
 * the way. tour drives the loop through AppDriver, and show prints and saves one screen.
 * collectTexts and findDrawer walk the view tree, the first to feed show and the second to open
 * any drawer on the final screen.
 */
package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevia.bamboomobileui.view.BambooSplashScreenActivity_;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the server stand-in, launches the app from its launcher
 * activity as a new user would, follows it from screen to screen until it stays, and prints each
 * screen it reaches (activity, title, visible texts), saving a PNG of each under target/tour/.
 * Not part of the test run: Surefire only runs it when asked for with -Dtest=AppTour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    @Test
    public void tour() throws IOException {
        PvpServerStub server = AppDriver.startServer();
        try {
            Activity screen = AppDriver.launch(BambooSplashScreenActivity_.class);
            Activity last = screen;
            // Counts up after each shot. The drawer shot takes the next free number: after screens
            // 1 and 2 it is saved as number 3.
            int number = 1;
            while (screen != null) {
                // Two seconds let the screen's background loads and looper work settle before the
                // snapshot.
                AppDriver.run(2000);
                show(screen, number++, "");
                last = screen;
                // follow returns null when no new activity starts within ten seconds, which ends
                // the loop. last keeps the final screen for the drawer step.
                screen = AppDriver.follow(screen, 10000);
            }
            // Only the screen the app settled on is searched for a drawer.
            DrawerLayout drawer = findDrawer(last.getWindow().getDecorView());
            if (drawer != null) {
                // Opens the drawer without animation, then one more second of run lets it lay out
                // before the shot.
                drawer.openDrawer(GravityCompat.START, false);
                AppDriver.run(1000);
                show(last, number, " (drawer open)");
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, int number, String state) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Prefers the support action bar's title when there is one, otherwise falls back to the
        // activity title.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        List<String> texts = new ArrayList<>();
        collectTexts(root, root, texts);
        System.out.println("== Screen " + number + ": " + activity.getClass().getSimpleName() + state);
        System.out.println("   title: " + title);
        System.out.println("   texts: " + texts);

        // Width and height are kept at 1 or more, because createBitmap rejects zero sizes, as for
        // a decor view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/tour");
        dir.mkdirs();
        // Any non-empty state adds "-drawer", e.g. "3-BambooGalleryActivity_-drawer.png".
        File png = new File(dir, number + "-" + activity.getClass().getSimpleName() + (state.isEmpty() ? "" : "-drawer") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved: " + png.getPath());
    }

    /** Texts of the views shown inside the window's bounds (a closed drawer lies outside them). */
    private static void collectTexts(View root, View view, List<String> texts) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view wholly outside the window's rectangle, or not shown, is skipped together with all
        // its children.
        if (!view.isShown() || at[0] >= root.getWidth() || at[0] + view.getWidth() <= 0
                || at[1] >= root.getHeight() || at[1] + view.getHeight() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(root, ((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first DrawerLayout found, or null if
     * there is none.
     */
    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
