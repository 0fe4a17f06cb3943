/*
 * Exercises the two lyrics displays. The first is the full-screen viewer opened from the player,
 * which styles the line being sung and seeks when a line is tapped. The second is the inline panel
 * under a row, with its original and translation switch, copy and text-size toggle. The helpers
 * find spans by locating a line's first character in the viewer's Spanned text.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LyricsTest extends AppTestBase {
    /**
     * The first track's lyrics as displayed, with a blank line between the two verses.
     */
    private static final String MORNING_ROAD = "Walking down the morning road\nSun upon my face\n\nSinging all the way\nHome before the rain";

    private Spanned viewerText() {
        return (Spanned) ((TextView) main.findViewById(R.id.tvLyricsViewer)).getText();
    }

    private static <T> int spans(Spanned text, String line, Class<T> type) {
        // Looks only at the line's first character; a line missing from the text gives -1, so the
        // count no longer refers to that line.
        int at = text.toString().indexOf(line);
        return text.getSpans(at, at + 1, type).length;
    }

    private int colorOf(Spanned text, String line) {
        int at = text.toString().indexOf(line);
        // Expects at least one colour span there and takes the first.
        return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private String clipboard() {
        // Reads the first item of the primary clip, which each copy replaces.
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void viewerHighlightsThePlayingLineAndSeeksToATappedLine() throws Exception {
        start(false);
        tap(0, R.id.ibPlay);
        click(R.id.btnLyrics);

        PopupWindow tip = tip();
        assertEquals(main.getString(R.string.help_lyrics_viewer), ((TextView) tip.getContentView()).getText().toString());
        // The lyrics tip holds playback: it is expected to stay paused while the tip shows and to
        // play again once the tip is tapped.
        assertFalse(player().isPlaying());
        click(tip.getContentView());
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerLyricsViewer).getVisibility());

        // At 1500 ms the first line is current, so it carries a StyleSpan while the first line of
        // the second verse does not.
        play(1500);
        Spanned lyrics = viewerText();
        assertEquals(MORNING_ROAD, lyrics.toString());
        assertEquals(1, spans(lyrics, "Walking", StyleSpan.class));
        assertEquals(0, spans(lyrics, "Singing", StyleSpan.class));
        int at = lyrics.toString().indexOf("Singing");
        // Tapping the Singing line seeks to its start time, 5000 ms, which the player reports
        // straight afterwards.
        lyrics.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(main.findViewById(R.id.tvLyricsViewer));
        idle();
        assertEquals(5000, player().getCurrentPosition());

        click(R.id.btnLyrics);
        // Closing and reopening the viewer does not bring the tip back, and playback carries on.
        click(R.id.btnLyrics);
        assertFalse(tip.isShowing());
        assertTrue(player().isPlaying());
    }

    @Test
    public void linesWithExtraHashesOrBadTimesStayUntimedAndBlankLinesKeepTheColours() {
        prefs().edit().putBoolean("lyricsHelpPending", false).commit();
        start(false);
        // Timed lines take the form text#start-end. A line with a second # or with non-numeric
        // times is kept verbatim and gets no ClickableSpan, while three#1200-3200 drops its timing
        // and becomes clickable; first letters are upper-cased.
        MainActivity.audioList.get(1).setLyrics("one#1-2#3\ntwo#x-y\n\nthree#1200-3200");
        tap(1, R.id.ibPlay);
        click(R.id.btnLyrics);

        Spanned lyrics = viewerText();
        assertEquals("One#1-2#3\nTwo#x-y\n\nThree", lyrics.toString());
        assertEquals(0, spans(lyrics, "One", ClickableSpan.class));
        assertEquals(0, spans(lyrics, "Two", ClickableSpan.class));
        assertEquals(1, spans(lyrics, "Three", ClickableSpan.class));
        // Colours alternate per lyric line, and the blank line does not advance the alternation,
        // so Three takes the even colour like One.
        int even = ContextCompat.getColor(main, R.color.lyrics_viewer_even_color);
        assertEquals(even, colorOf(lyrics, "One"));
        assertEquals(ContextCompat.getColor(main, R.color.lyrics_viewer_odd_color), colorOf(lyrics, "Two"));
        assertEquals(even, colorOf(lyrics, "Three"));
    }

    @Test
    public void rowLyricsExpandSwitchResizeCopyAndCollapse() {
        start(false);
        tap(0, R.id.ibLyrics);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.containerLyrics).getVisibility());
        assertEquals(MORNING_ROAD, rowText(row(0), R.id.tvLyrics));

        tap(0, R.id.btnLyricsTranslation);
        // The translation is expected in French; only its opening lines are checked.
        assertTrue(rowText(row(0), R.id.tvLyrics).startsWith("En marchant sur la route du matin\nLe soleil"));
        tap(0, R.id.btnCopy);
        // Copy puts the title, a blank line and whichever text is showing on the clipboard.
        assertTrue(clipboard().startsWith("Morning Road\n\nEn marchant sur la route du matin\n"));
        tap(0, R.id.btnLyricsOriginal);
        tap(0, R.id.btnCopy);
        assertEquals("Morning Road\n\n" + MORNING_ROAD, clipboard());
        assertEquals(main.getString(R.string.copy_successfully), toast());

        tap(0, R.id.ibFormat);
        float large = main.getResources().getDimension(R.dimen.item_audio_lyrics_large_size);
        assertEquals(large, ((TextView) row(0).findViewById(R.id.tvLyrics)).getTextSize(), 0.01f);
        tap(0, R.id.ibFormat);
        float small = main.getResources().getDimension(R.dimen.item_audio_lyrics_small_size);
        assertEquals(small, ((TextView) row(0).findViewById(R.id.tvLyrics)).getTextSize(), 0.01f);

        tap(1, R.id.btnCopy);
        // For a track with an author, the copied heading is the author, a dash, then the title.
        assertEquals("Anna Field - Quiet River\n\nQuiet river, carry me\nSlowly to the open sea\n\nStars above and stones below\nTeach me where the waters go", clipboard());

        tap(0, R.id.ibLyrics);
        assertEquals(View.GONE, row(0).findViewById(R.id.containerLyrics).getVisibility());
    }
}
