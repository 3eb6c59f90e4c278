package cn.garlania.kichikumoji;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start off a phone (README): the API stand-in on this machine, then the app as Android
 * starts it on Robolectric, through the splash to the square page filled from the stand-in. It
 * prints the texts the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + TestApp.server().getBaseUrl());
        Activity splash = TestApp.launch().get();
        System.out.println("started " + splash.getClass().getName());
        TestApp.idle(1600);
        final Activity main = TestApp.next();
        System.out.println("then " + main.getClass().getName());

        final ListView list = (ListView) main.findViewById(R.id.dashboard_list);
        TestApp.await(() -> list.getCount() > list.getHeaderViewsCount());
        // a little longer for the pictures
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestApp.idle(100);
            Thread.sleep(50);
        }

        View root = main.getWindow().getDecorView();
        System.out.println("The screen shows:");
        printTexts(root);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frame starts the pictures' fade-in; the second shows them
        root.draw(new Canvas(screen));
        TestApp.idle(500);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        System.out.println("images served: " + TestApp.server().requestCount("/img"));
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
