/*
 * A single Robolectric test that runs with native graphics, so drawing produces real pixels. It
 * sets the same decoder length and accelerometer as AppTestBase and launches through the splash.
 * It then spends about four seconds dismissing any tip that shows, and finally renders the decor
 * view into a bitmap and saves it.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the app from its launcher activity as a device would, lets a person's
 * taps through the first-run tips, and writes a PNG of the screen to target/. Run by the README's
 * start command, beside the recommended-apps stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // The device's media decoder and its accelerometer
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnStart).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        // Forty rounds of 100 ms give loads on other threads time to post back, and each round
        // taps a showing tip so the next tip can appear on the following idle.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (tip != null && tip.isShowing())
                tip.getContentView().performClick();
            Thread.sleep(100);
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which here comes from the default
        // configuration since this class sets no qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 is ignored for the lossless PNG format; the target directory must exist,
            // or opening the stream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
