/*
 * Robolectric tests of the player controls. Each test starts the main activity through the base
 * class helpers and taps a row's play button. It then drives the buttons, the seek bar, the
 * preferences or the accelerometer. The assertions read the player panel's visibility and labels,
 * the object returned by player(), and the flags on the static MainActivity.audioList entries,
 * which the activity sets and clears as playback starts and stops. Time labels are checked only
 * after play(...) has moved playback on.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    /**
     * Reads the default colour of the row's containerAudio card, so a test can compare it with the
     * selected-row colour resource.
     */
    private int cardColor(int position) {
        return ((CardView) row(position).findViewById(R.id.containerAudio)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void tappingARowPlaysItAndTappingAgainStopsIt() throws Exception {
        start(false);
        tap(0, R.id.ibPlay);

        assertEquals(View.VISIBLE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals("Morning Road", text(R.id.tvTitle));
        assertEquals("03:05", text(R.id.tvDuration));
        assertTrue(player().isPlaying());
        assertTrue(MainActivity.audioList.get(0).isPlaying());
        assertEquals(ContextCompat.getColor(main, R.color.item_audio_selected_bg), cardColor(0));

        tap(0, R.id.ibPlay);
        assertEquals(View.GONE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        assertEquals(main.getString(R.string.label_main), text(R.id.tvTitle));
        assertFalse(MainActivity.audioList.get(0).isPlaying());
        assertNull(player());
    }

    @Test
    public void pauseResumeSeekAndStop() throws Exception {
        start(false);
        tap(1, R.id.ibPlay);
        play(2100);

        click(R.id.btnPause);
        assertFalse(player().isPlaying());
        assertEquals(main.getString(R.string.play), text(R.id.btnPause));
        assertFalse(main.findViewById(R.id.sbTime).isEnabled());
        play(5000);
        click(R.id.btnPause);
        assertTrue(player().isPlaying());
        assertEquals(main.getString(R.string.pause), text(R.id.btnPause));
        // The 5,000 ms run while paused must not count: after resuming, the position stays near
        // the 2,100 ms reached before the pause instead of about 7,100.
        assertTrue(player().getCurrentPosition() < 2500);

        SeekBar seekBar = main.findViewById(R.id.sbTime);
        // The seek reaches the player only through the listener's onStopTrackingTouch, as when the
        // user releases the thumb, and idle() runs before the new position is read.
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(60000, player().getCurrentPosition());

        click(R.id.btnStop);
        assertNull(player());
        assertEquals(View.GONE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        assertFalse(MainActivity.audioList.get(1).isPlaying());
    }

    @Test
    public void progressShowsElapsedOrRemainingTimeWithHoursForLongTracks() throws Exception {
        start(false);
        tap(0, R.id.ibPlay);
        play(61500);
        assertEquals("01:01", text(R.id.tvProgress));
        // The preference is written straight to storage, and the label changes only after the next
        // play(1000): with 62,500 ms elapsed, the remaining time truncates to 02:02.
        prefs().edit().putBoolean("remainingTimeShown", true).commit();
        play(1000);
        assertEquals("02:02", text(R.id.tvProgress));

        // the time helpers truncate: 3,725,999 ms is 1 h 2 min 5 s, 3,599,999 ms is 59:59
        duration(3725999);
        // Tapping row 1 while row 0 plays switches the player to the new track, so the duration
        // label shows its length of 3,725,999 ms with an hours field.
        tap(1, R.id.ibPlay);
        assertEquals("01:02:05", text(R.id.tvDuration));
        play(1500);
        // Remaining time is 3,725,999 − 1,500 = 3,724,499 ms, which truncates to 01:02:04.
        assertEquals("01:02:04", text(R.id.tvProgress));
        prefs().edit().putBoolean("remainingTimeShown", false).commit();
        play(1000);
        // Elapsed time of 1,500 + 1,000 = 2,500 ms shows as 00:00:02 and keeps the hours field
        // because the track is longer than an hour, while the 3,599,999 ms track below has only
        // minutes and seconds.
        assertEquals("00:00:02", text(R.id.tvProgress));

        duration(3599999);
        tap(2, R.id.ibPlay);
        assertEquals("59:59", text(R.id.tvDuration));
    }

    @Test
    public void repeatTurnsLoopingOnAndOff() throws Exception {
        start(false);
        tap(0, R.id.ibPlay);

        click(R.id.btnRepeat);
        assertTrue(player().isLooping());
        assertTrue(MainActivity.audioList.get(0).isRepeat());
        assertEquals(main.getString(R.string.repeat_on), toast());

        click(R.id.btnRepeat);
        assertFalse(player().isLooping());
        assertEquals(main.getString(R.string.repeat_off), toast());
    }

    @Test
    public void slowAndFastChangeTheSpeedAndASecondTapRestoresIt() throws Exception {
        start(false);
        tap(0, R.id.ibPlay);

        // Slow sets 0.75, and fast then jumps straight to 1.25 rather than back to 1. Tapping the
        // button of the active speed again returns to 1.
        click(R.id.btnSpeedSlow);
        assertEquals(0.75f, speed(), 0f);
        click(R.id.btnSpeedFast);
        assertEquals(1.25f, speed(), 0f);
        click(R.id.btnSpeedFast);
        assertEquals(1f, speed(), 0f);
        click(R.id.btnSpeedSlow);
        click(R.id.btnSpeedSlow);
        assertEquals(1f, speed(), 0f);
    }

    @Test
    public void shakeStopsPlayback() throws Exception {
        start(false);
        tap(0, R.id.ibPlay);

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Twelve readings of 20 on every axis, with nanosecond timestamps 50 ms apart, go to every
        // registered sensor listener, and idle() then lets the activity act on them before
        // playback is checked.
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20f, 20f, 20f}).setTimestamp(i * 50_000_000L).build());
        }
        idle();

        assertNull(player());
        assertFalse(MainActivity.audioList.get(0).isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.containerPlayerParent).getVisibility());

        // Pausing, stopping and destroying the activity must unregister its sensor listener, which
        // leaves the shadow's listener list empty.
        mainController.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
