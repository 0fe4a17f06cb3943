/*
 * Tests the main screen end to end after start(). It covers the track list, the first-run tour,
 * the recommended-apps panel fed by the local server, the app and rate dialogs, the banner and
 * interstitial, and the order in which back undoes state. Tests that need the apps list wait for
 * it with awaitApps, since the JSON and thumbnails arrive from Volley and Glide threads.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.model.AppInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    private int appsShown() {
        // Counts the adapter's items, which are the apps left after filtering.
        return ((RecyclerView) main.findViewById(R.id.rvApps)).getAdapter().getItemCount();
    }

    private void awaitApps() throws InterruptedException {
        await(() -> appsShown() > 0);
    }

    @Test
    public void launcherOpensTheTrackList() {
        start(false);

        // The resources hold three tracks; the first has no author, so its author view is gone.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rvAudios)).getAdapter().getItemCount());
        assertEquals("Morning Road", rowText(row(0), R.id.tvTitle));
        assertEquals(View.GONE, row(0).findViewById(R.id.tvAuthor).getVisibility());
        assertEquals("Anna Field", rowText(row(1), R.id.tvAuthor));
        assertEquals("Track 3", rowText(row(2), R.id.tvTitle));
    }

    @Test
    public void firstRunTourShowsTipsOneAfterAnotherThenSetsUpAds() throws Exception {
        start(true);
        String[] tips = {main.getString(R.string.help_playlist), main.getString(R.string.help_list), main.getString(R.string.help_rate_me)};
        for (String expected : tips) {
            // Ads stay hidden until the tour ends, and each tap on a tip brings up the next one.
            assertEquals(View.GONE, main.findViewById(R.id.containerAds).getVisibility());
            PopupWindow tip = tip();
            assertTrue(tip.isShowing());
            assertEquals(expected, ((TextView) tip.getContentView()).getText().toString());
            click(tip.getContentView());
        }
        awaitApps();
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerAds).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibApps).getVisibility());

        PopupWindow last = tip();
        // A second start with firstRun true shows no new tip, because the tour cleared
        // helpPending, so the last tip is still the latest popup and is no longer showing.
        start(true);
        assertEquals(last, tip());
        assertFalse(last.isShowing());
    }

    @Test
    public void recommendedAppsAreFilteredShownToggledAndOpened() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country decides which deny_country lists apply.
        shadowOf(telephony).setNetworkCountryIso("de");
        start(false);
        awaitApps();

        // own package, an app denied in "de" and one with an empty image are left out
        assertEquals(2, appsShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerApps).getVisibility());
        click(R.id.ibApps);
        // Toggling hides the panel, and the choice survives a new start: the button shows, but the
        // panel stays gone until it is tapped again.
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());

        start(false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibApps).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());
        click(R.id.ibApps);
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerApps).getVisibility());

        View lantern = item(R.id.rvApps, 0);
        assertEquals("Lantern", rowText(lantern, R.id.tvTitle));
        click(lantern.findViewById(R.id.containerApp));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm text is the app's description, a newline, then the install prompt;
        // confirming opens the store details page for the package.
        assertEquals("A calm reading light for the night.\n" + main.getString(R.string.install_app_message),
                ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        click(dialog.findViewById(R.id.btnConfirm));
        assertEquals("market://details?id=com.example.lantern", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void appDialogLaunchesAnInstalledAppAndKeepsAFinalPeriod() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName chords = new ComponentName("com.example.chordbook", "com.example.chordbook.Main");
        packages.addActivityIfNotPresent(chords);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes it count as installed, so the
        // dialog offers to run it rather than install it.
        packages.addIntentFilterForActivity(chords, launcher);
        start(false);
        awaitApps();

        // Called directly with a null view, so the handler is expected to work from the position
        // alone.
        main.onAppItemClick(1, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.run_app_message), ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        click(dialog.findViewById(R.id.btnConfirm));
        assertEquals(chords, shadowOf(main).getNextStartedActivity().getComponent());

        List<AppInfo> apps = field(null, "recommendedApps");
        // Pointing the entry at a package with no launcher switches the dialog back to the install
        // wording, led by the description; the description's own final period is kept before the
        // newline.
        apps.get(1).setPackageName("com.example.other");
        main.onAppItemClick(1, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm);
        assertTrue(message.getText().toString().startsWith("Chords for guitar and ukulele.\n"));
    }

    @Test
    public void appEntryWithAMissingKeyEndsTheListButKeepsTheAppsBefore() throws Exception {
        // The second entry has no image key, so parsing stops there: One is kept and Three is
        // lost.
        appsBody = "[{\"title\":\"One\",\"description\":\"d\",\"image\":\"i\",\"package\":\"p.one\",\"deny_country\":\"\"},"
                + "{\"title\":\"Two\",\"description\":\"d\",\"package\":\"p.two\",\"deny_country\":\"\"},"
                + "{\"title\":\"Three\",\"description\":\"d\",\"image\":\"i\",\"package\":\"p.three\",\"deny_country\":\"\"}]";
        start(false);
        List<?> apps = field(null, "recommendedApps");
        await(() -> !apps.isEmpty());

        assertEquals(1, apps.size());
        // The panel is expected to be hidden on this start, while a second start finds the one
        // parsed app in the static list and shows it.
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());
        start(false);
        assertEquals(1, appsShown());
    }

    @Test
    public void rateDialogNamesTheAppAndOpensItsStorePage() {
        start(false);
        click(R.id.fab);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tvContent);
        String name = main.getString(R.string.app_name);
        // vote_message is a format string with the app name substituted in; the name takes the
        // accent colour, and the character after it returns to the dialog colour.
        assertEquals(String.format(main.getString(R.string.vote_message), name), content.getText().toString());
        Spanned text = (Spanned) content.getText();
        int at = text.toString().indexOf(name);
        assertEquals(ContextCompat.getColor(main, R.color.dialog_accent_color), text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(ContextCompat.getColor(main, R.color.dialog_color), text.getSpans(at + name.length(), at + name.length() + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        click(dialog.findViewById(R.id.btnConfirm));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        // Confirming both opens the store page and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerShowsAndTheInterstitialIsOfferedOnEveryThirdPlay() throws Exception {
        start(false);
        RelativeLayout ads = main.findViewById(R.id.containerAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        InterstitialAd interstitial = field(main, "interstitialAd");
        // The third click uses up the loaded ad, so isLoaded reads false there, and the idle that
        // follows loads it again.
        for (int play = 1; play <= 3; play++) {
            assertTrue(interstitial.isLoaded());
            // performClick runs without an idle, so isLoaded is read before any reload posted to
            // the looper can run.
            row(0).findViewById(R.id.ibPlay).performClick();
            assertEquals(play != 3, interstitial.isLoaded());
            idle();
        }
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void backResetsOpenLyricsThenLeavesPlaylistModeThenReturnsToTheSplash() throws Exception {
        prefs().edit().putBoolean("lyricsHelpPending", false).commit();
        start(false);
        tap(0, R.id.ibPlay);
        click(R.id.btnLyrics);
        // The first back, with the viewer open, closes it, hides the player and releases it.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.containerLyricsViewer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.containerPlayerParent).getVisibility());
        assertNull(player());

        click(R.id.ibPlaylist);
        // The second back leaves playlist mode without finishing the activity.
        main.onBackPressed();
        assertFalse(MainActivity.playlistMode);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The third back finishes the activity and starts a new splash, which pairs with
        // SplashActivity finishing itself on start.
        assertEquals(new ComponentName(main, SplashActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
    }
}
