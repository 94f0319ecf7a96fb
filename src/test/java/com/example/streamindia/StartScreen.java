/*
 * Builds MainActivity from the launch intent the package manager gives for the app, with its
 * window made visible, and waits until its loading bubble hides. It then prints the visible texts
 * by walking the view tree depth first and draws the whole decor view into a PNG.
 */
package com.example.streamindia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): the stub server and the app's launcher under Robolectric, the host
 * here. Prints the texts on screen and saves target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartScreen {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    @Test
    public void start() throws IOException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // visible() attaches the window so the decor view is laid out at screen size. Without it,
        // width and height stay 0 and createBitmap throws.
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.bubbleLoader).getVisibility() == View.GONE);
        // A condition that is already true still idles the main looper once, running whatever the
        // last reply posted before the screen is read.
        TestSupport.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("== On screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The configured screen of 411 by 891 dp at xxhdpi (3 pixels per dp) is 1233 by 2673
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
