package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher as the host does, with the device's media decoder and
 * accelerometer and the recommended-apps stand-in server (stubs/apps) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp", shadows = AppTestBase.PlaybackMediaPlayer.class)
public abstract class AppTestBase {
    /**
     * 185000 ms is a 3:05 track; duration() can change it for a single test, as ListTest does with
     * 3000.
     */
    static final int DURATION = 185000;
    /** When set, served in place of stubs/apps/apps.json. */
    static volatile String appsBody;
    /**
     * Static, so the null check in serveApps keeps later test classes from binding port 8799 a
     * second time.
     */
    private static HttpServer server;

    MainActivity main;
    ActivityController<MainActivity> mainController;

    /** The device's media player keeps its playback parameters. */
    @Implements(MediaPlayer.class)
    public static class PlaybackMediaPlayer extends ShadowMediaPlayer {
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @BeforeClass
    public static void serveApps() throws Exception {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8799), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A request for /apps.json gets appsBody when a test has set one. Every other path,
            // and /apps.json otherwise, is read from stubs/apps relative to the working directory,
            // so the tests must run from the module root.
            byte[] body = path.equals("/apps.json") && appsBody != null ? appsBody.getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(Paths.get("stubs/apps", path));
            // The exact length selects a fixed-length response; an empty file gives length 0,
            // which this API treats as a chunked response instead.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Before
    public void setUpHost() throws Exception {
        // Cleared first so a body set by the previous test never answers this one.
        appsBody = null;
        duration(DURATION);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A new process starts with the app's static state fresh
        MainActivity.playlistMode = false;
        setStatic("lyricsVisible", false);
        setStatic("speedMode", 1008);
        setStatic("currentAudio", null);
        ((List<?>) field(null, "recommendedApps")).clear();
    }

    static void duration(int ms) {
        // Every data source reports this duration with no preparation delay, so a track completes
        // after ms of looper time; ListTest sets 3000 and then idles 3500.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Launcher, start button, then MainActivity from the intent it started. */
    MainActivity start(boolean firstRun) {
        if (!firstRun)
            prefs().edit().putBoolean("helpPending", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnStart).performClick();
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = mainController.get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void play(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, so timed
        // playback work moves on without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    void click(int id) {
        click(main.findViewById(id));
    }

    View row(int position) {
        return item(R.id.rvAudios, position);
    }

    /** Lays the list out again, as the next frame would, and gives the row at the position. */
    View item(int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        // Measures at the list's current size so its bounds stay put; without this pass, rows for
        // changed data may not exist yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // A position that is not laid out has no holder, so this throws a NullPointerException for
        // off-screen rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(int position, int id) {
        click(row(position).findViewById(id));
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    static PopupWindow tip() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    MediaPlayer player() throws Exception {
        return field(main, "player");
    }

    float speed() throws Exception {
        // Reads the parameters the shadow holds for the current player; a track must be loaded, or
        // player() returns null.
        return ((PlaybackMediaPlayer) Shadow.extract(player())).params.getSpeed();
    }

    /** Runs the main looper until the condition holds, as Volley and Glide answer from their threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, then returns without failing, leaving the
        // caller's next assertion to report the timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // Looks the name up on MainActivity only, so inherited fields are not found; pass null as
        // the target for a static field, as is done for recommendedApps.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    static void setStatic(String name, Object value) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
