/*
 * Checks list behaviour against the three tracks in the app's resources: numbering, locks and
 * automatic advance in playlist mode, drag reordering through the screen's touch callback, and how
 * loadAudios treats string arrays that do not line up. ArraysActivity lets a test replace chosen
 * arrays without editing resources.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jaltetia.clc_songs_playlist_lyrics_offline_free.model.AudioTrack;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListTest extends AppTestBase {

    /** MainActivity with some of its string arrays replaced. */
    public static class ArraysActivity extends MainActivity {
        final Map<Integer, String[]> arrays = new HashMap<>();

        @Override
        public Resources getResources() {
            final Resources real = super.getResources();
            // Builds a Resources object on the real assets, metrics and configuration, so
            // everything except getStringArray behaves as before, and ids not put in arrays fall
            // through to the real ones.
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return arrays.containsKey(id) ? arrays.get(id) : real.getStringArray(id);
                }
            };
        }
    }

    @Test
    public void playlistModeNumbersAndLocksRowsAndPlaysTheNextTrack() throws Exception {
        start(false);
        click(R.id.ibPlaylist);
        assertTrue(MainActivity.playlistMode);
        assertEquals(main.getString(R.string.playlist_on), toast());
        assertEquals("1. Morning Road", rowText(row(0), R.id.tvTitle));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ibLyrics).getVisibility());

        // Shortens every track to 3000 ms, so 3500 ms of looper time is enough for the first track
        // to end and the next to begin.
        duration(3000);
        tap(0, R.id.ibPlay);
        // The repeat button is expected to be hidden while playlist mode is playing.
        assertEquals(View.GONE, main.findViewById(R.id.btnRepeat).getVisibility());
        play(3500);
        assertTrue(MainActivity.audioList.get(1).isPlaying());
        assertFalse(MainActivity.audioList.get(0).isPlaying());
        assertEquals("Quiet River", text(R.id.tvTitle));
        assertTrue(player().isPlaying());

        click(R.id.ibPlaylist);
        assertFalse(MainActivity.playlistMode);
        assertEquals(main.getString(R.string.playlist_off), toast());
        assertEquals("Morning Road", rowText(row(0), R.id.tvTitle));
        // Leaving playlist mode is expected to release the player, so player() reads null.
        assertNull(player());
    }

    @Test
    public void draggingARowReordersAndRenumbersTheList() throws Exception {
        start(false);
        click(R.id.ibPlaylist);
        RecyclerView list = main.findViewById(R.id.rvAudios);
        // Called only for its layout pass, so the view holders exist before they are looked up
        // below.
        row(0);
        ItemTouchHelper.Callback callback = field(main, "touchCallback");
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                callback.getMovementFlags(list, first));
        assertTrue(callback.isLongPressDragEnabled());

        // Moves row 0 onto row 2 in one step, so [Morning Road, Quiet River, Track 3] becomes
        // [Quiet River, Track 3, Morning Road] and each index is renumbered 1 to 3.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        idle();
        List<String> titles = new ArrayList<>();
        for (AudioTrack track : MainActivity.audioList) {
            titles.add(track.getIndex() + ". " + track.getTitle());
        }
        assertEquals("[1. Quiet River, 2. Track 3, 3. Morning Road]", titles.toString());
        assertEquals("1. Quiet River", rowText(row(0), R.id.tvTitle));
        assertEquals("3. Morning Road", rowText(row(2), R.id.tvTitle));
    }

    @Test
    public void anArrayOfAnotherLengthOrAnEmptyEntryCountsAsAbsent() throws Exception {
        ArraysActivity activity = Robolectric.buildActivity(ArraysActivity.class).get();
        // Two files, one title and two authors. The titles array has the wrong length, so both
        // titles fall back to Track n. The authors array matches, and only its empty first entry
        // becomes null.
        activity.arrays.put(R.array.audios_files, new String[]{"track_one", "track_two"});
        activity.arrays.put(R.array.audios_titles, new String[]{"Only one"});
        activity.arrays.put(R.array.audios_authors, new String[]{"", "Someone"});
        Method loadAudios = MainActivity.class.getDeclaredMethod("loadAudios", Context.class);
        loadAudios.setAccessible(true);

        @SuppressWarnings("unchecked")
        List<AudioTrack> tracks = (List<AudioTrack>) loadAudios.invoke(activity, activity);
        assertEquals("Track 1", tracks.get(0).getTitle());
        assertEquals("Track 2", tracks.get(1).getTitle());
        assertNull(tracks.get(0).getAuthor());
        assertEquals("Someone", tracks.get(1).getAuthor());
        assertNull(tracks.get(1).getLyrics());
        // Indexes are 1-based, so the second track is 2.
        assertEquals(2, tracks.get(1).getIndex());
    }
}
