package com.obrelia.carmusicplay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher on Robolectric, with external storage at the folder given as
 * -Dstorage, and does the host's part: it creates the service that the app starts, opens the
 * activity that it starts and lets the clock run past the splash delays. Then it prints the texts
 * of the screen that shows and writes a screenshot of it to -Dscreenshot (start.png by default).
 * Its name keeps it out of the plain test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.newProcess();
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("storage", ".")).getAbsoluteFile().toPath());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestHost.serveStartedService();
        TestHost.idle(2000);
        MainActivity main = TestHost.openStartedActivity(MainActivity.class);
        TestHost.idle(1000);

        View screen = main.getWindow().getDecorView();
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("screenshot", "start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
