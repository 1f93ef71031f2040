package com.dorrabex.lamborghinieye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dorrabex.lamborghinieye.activity.MainActivity;

/**
 * The app as the README's start command shows it: started from the launcher that its manifest
 * declares, against the stand-in camera on this machine. It prints the texts of the first screen
 * and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    /**
     * Walks the tree depth first, adding a parent's text before its children's. A view that is not
     * shown is skipped with all its children, and empty texts are left out.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theLauncherStartsTheHomeScreenWithTheCamerasEventCount() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            // The package manager builds this intent from the launcher activity the manifest
            // declares.
            Intent launcher = app.activity.getPackageManager().getLaunchIntentForPackage(app.activity.getPackageName());
            assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
            TextView impacts = app.activity.findViewById(R.id.leftValueText);
            // The count arrives only after the camera answers, so the texts and the picture below
            // are taken once it is filled in.
            AppUnderTest.waitUntil(() -> impacts.getText().length() > 0, 10000);

            View screen = app.activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            visibleTexts(screen, texts);
            System.out.println("First screen: " + String.join(" | ", texts));
            // The bitmap is as large as the laid-out root view, which draws itself into it in
            // full.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, so `target` must already exist or the
            // stream fails to open.
            File file = new File("target", "start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());

            // the camera's card holds one event recording
            assertEquals("1", impacts.getText().toString());
            // The tab titles are checked against the visible texts, so each one must be on screen,
            // not just in the layout.
            assertTrue(texts.containsAll(Arrays.asList(app.activity.getString(R.string.title_live),
                    app.activity.getString(R.string.title_medias), app.activity.getString(R.string.title_find_car),
                    app.activity.getString(R.string.title_settings))));
        }
    }
}
