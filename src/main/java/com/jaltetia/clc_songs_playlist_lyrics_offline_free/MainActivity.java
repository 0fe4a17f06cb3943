/*
 * Runs the main screen of an offline song player: it builds the track list from string-array
 * resources, plays the chosen track from raw resources through one MediaPlayer, and shows timed,
 * clickable lyrics. Taps on list rows reach onAudioItemClick and player buttons reach onClick;
 * both go through stopPlayback, startPlayback and resetPlayback, which share the static
 * currentAudio, lyricsVisible and speedMode state with the player field. While a track plays, a
 * Handler loop started by startProgressUpdates refreshes the time label, the seek bar and the
 * lyrics every 200 ms. Around this it sets up banner and interstitial ads, a remote list of
 * recommended apps, a first-run tooltip tour, a rate dialog and shake-to-reset.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.adapter.AppAdapter;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.adapter.AudioAdapter;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.config.AppConfig;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.helper.ItemMoveContract;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.model.AppInfo;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.model.AudioTrack;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.application.StarterApplication;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.util.PreferenceStore;
import com.squareup.seismic.ShakeDetector;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, seek bar drags, shakes and item taps from both adapters, so
 * each handler below tells its sources apart by comparing the incoming view or its view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ShakeDetector.Listener, AppAdapter.AppItemClickListener, AudioAdapter.AudioItemClickListener {

    /**
     * Starts as a fresh, unprepared instance. stopPlayback nulls it, and startPlayback builds a
     * new one only when it is null, so null means no track is loaded.
     */
    private MediaPlayer player = new MediaPlayer();
    private Handler handler = new Handler();

    /**
     * Static, so the mode outlives a recreated activity in the same process. When true, a finished
     * track advances to the next list entry and the repeat button stays hidden.
     */
    public static boolean playlistMode;
    /**
     * Whether the lyrics panel is open. The progress loop redraws the lyrics only while this is
     * true, and onBackPressed checks it before anything else.
     */
    private static boolean lyricsVisible = false;
    private static int speedMode = 1008; // 1008: normal, 1007: slow, 1009: fast
    /**
     * The track that is loaded or about to be loaded. It is set before stopPlayback runs so that
     * method has a track to act on, and it is cleared when a track completes without a playlist
     * advance.
     */
    private static AudioTrack currentAudio;
    private static ArrayList<AppInfo> recommendedApps = new ArrayList<>();
    /**
     * Refilled by loadAudios on each onCreate. Positions in it match adapter positions and the
     * index saved through settings.setCurrentIndex.
     */
    public static ArrayList<AudioTrack> audioList = new ArrayList<>();

    static {
        // Lets vector drawables that are set from resources work on older platform versions
        // through the support library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private PreferenceStore settings;
    private Vibrator vibrator;
    private ShakeDetector shakeDetector;
    private NumberFormat timeFormat;
    /**
     * Holds the runnable most recently posted by startProgressUpdates, so that stopPlayback can
     * remove it from the handler.
     */
    private Runnable progressUpdater;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private RecyclerView appsList;
    private RecyclerView audioRecycler;
    private FloatingActionButton voteButton;
    private RelativeLayout appsContainer;
    private NestedScrollView lyricsScroll;
    private CardView playerCard;
    private LinearLayout playerContainer;
    private LinearLayoutManager audioLayoutManager;
    private ImageButton playlistButton;
    private ImageButton appsButton;
    private TextView lyricsView;
    private Button slowButton;
    private Button fastButton;
    private Button repeatButton;
    private Button lyricsButton;
    private Button pauseButton;
    private Button stopButton;

    private TextView titleView;
    private SeekBar seekBar;
    private TextView progressView;
    private TextView durationView;

    private AudioAdapter audioAdapter;
    private AppAdapter appsAdapter;
    /**
     * The callback is built from the audio adapter. The helper is detached while playlist mode is
     * on and attached again when the mode is turned off, so the list's touch gestures only work
     * outside playlist mode.
     */
    private ItemTouchHelper.Callback touchCallback;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Scales only the alpha channel and keeps the RGB values. An opaque color with alpha 0.6 gets
     * round(255 × 0.6) = 153.
     */
    public static int withAlpha(int originalColor, float alpha) {
        int colorAlpha = Color.alpha(originalColor); //gives int value between 0-255
        int red = Color.red(originalColor);
        int green = Color.green(originalColor);
        int blue = Color.blue(originalColor);
        colorAlpha = Math.round(colorAlpha * alpha);
        return Color.argb(colorAlpha, red, green, blue);
    }

    /**
     * Whole hours in a millisecond count. Together with minutesOf and secondsOf it splits
     * 3,725,000 ms into 1 h, 62 − 60 = 2 min and 3725 − 3600 − 120 = 5 s, which the time labels
     * show as 01:02:05.
     */
    private int hoursOf(long fullMs) {
        return (int) (fullMs / (60 * 1000 * 60));
    }

    private int minutesOf(long fullMs) {
        // Subtracts the minutes already counted as hours, so the result stays within 0–59.
        return (int) (fullMs / (60 * 1000) - hoursOf(fullMs) * 60);
    }

    private int secondsOf(long fullMs) {
        // Subtracts both the hours and the minutes, expressed in seconds, leaving 0–59. Integer
        // division drops the leftover milliseconds.
        return (int) (fullMs / 1000 - hoursOf(fullMs) * 60 * 60 - minutesOf(fullMs) * 60);
    }

    /**
     * Builds one track for each entry of the file-name array, with a 1-based id and index. Each
     * other array is read only when its length equals the name array's length, so an array of a
     * different length is ignored as a whole instead of being read out of step. Null or empty
     * entries are skipped the same way.
     */
    private ArrayList<AudioTrack> loadAudios(Context context) {
        ArrayList<AudioTrack> inputAudioList = new ArrayList<>();

        String[] nameArray = getResources().getStringArray(R.array.audios_files);
        String[] titleArray = getResources().getStringArray(R.array.audios_titles);
        String[] imageArray = getResources().getStringArray(R.array.audios_images);
        String[] lyricsArray = getResources().getStringArray(R.array.audios_lyrics);
        String[] translationArray = getResources().getStringArray(R.array.audios_lyrics_translation);
        String[] authorArray = getResources().getStringArray(R.array.audios_authors);

        int counter = 0;

        for (String fileName : nameArray) {
            AudioTrack tmpAudio = new AudioTrack();

            tmpAudio.setId(counter + 1);
            tmpAudio.setFileName(fileName);

            tmpAudio.setIndex(counter + 1);

            if (nameArray.length == titleArray.length && titleArray[counter] != null && !titleArray[counter].equals("")) {
                tmpAudio.setTitle(titleArray[counter]);
            } else {
                // For example, a third entry with no title gets the fallback label followed by a
                // space and 3.
                tmpAudio.setTitle(String.format("%s %s", context.getString(R.string.title_audio_if_null), counter + 1));
            }

            if (nameArray.length == imageArray.length && imageArray[counter] != null && !imageArray[counter].equals("")) {
                tmpAudio.setImage(imageArray[counter]);
            }

            if (nameArray.length == lyricsArray.length && lyricsArray[counter] != null && !lyricsArray[counter].equals("")) {
                tmpAudio.setLyrics(lyricsArray[counter]);
            }

            if (nameArray.length == translationArray.length && translationArray[counter] != null && !translationArray[counter].equals("")) {
                tmpAudio.setTranslation(translationArray[counter]);
            }

            if (nameArray.length == authorArray.length && authorArray[counter] != null && !authorArray[counter].equals("")) {
                tmpAudio.setAuthor(authorArray[counter]);
            }

            inputAudioList.add(tmpAudio);
            counter++;
        }

        return inputAudioList;
    }

    /**
     * Returns false for a null name or when the package manager throws NameNotFoundException;
     * otherwise returns true.
     */
    private boolean isPackageInstalled(String str) {
        boolean found;

        if (str != null) {
            PackageManager pm = getPackageManager();

            try {
                pm.getPackageInfo(str, PackageManager.GET_ACTIVITIES);
                found = true;
            } catch (PackageManager.NameNotFoundException ignored) {
                found = false;
            }
        } else found = false;

        return found;
    }

    /**
     * Wires the screen in a fixed order: theme colors, view lookups and listeners, the track list
     * with its adapter and touch helper, the interstitial, then either the first-run tour or the
     * ads, and finally shake detection. The adapter and views must exist before any click can
     * arrive, because every handler uses them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = new PreferenceStore(this);

        // The setting is read only here, so a change takes effect on the next onCreate.
        if (settings.isKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored theme color must be in a form it accepts, such as #RRGGBB.
        toolbar.setBackgroundColor(Color.parseColor(settings.getThemeColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.parseColor(settings.getThemeColor()));

        // A minimum of two integer digits and no grouping turn 5 into 05 and 1234 into 1234 in the
        // time labels. The English locale keeps the digits ASCII.
        timeFormat = NumberFormat.getInstance(Locale.ENGLISH);
        timeFormat.setMinimumIntegerDigits(2);
        timeFormat.setGroupingUsed(false);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        appsContainer = findViewById(R.id.containerApps);
        appsList = findViewById(R.id.rvApps);
        playerCard = findViewById(R.id.containerPlayerParent);
        playerContainer = findViewById(R.id.containerPlayer);
        seekBar = findViewById(R.id.sbTime);
        titleView = findViewById(R.id.tvTitle);
        progressView = findViewById(R.id.tvProgress);
        durationView = findViewById(R.id.tvDuration);
        audioRecycler = findViewById(R.id.rvAudios);
        playlistButton = findViewById(R.id.ibPlaylist);
        appsButton = findViewById(R.id.ibApps);
        voteButton = findViewById(R.id.fab);
        lyricsView = findViewById(R.id.tvLyricsViewer);
        repeatButton = findViewById(R.id.btnRepeat);
        lyricsButton = findViewById(R.id.btnLyrics);
        stopButton = findViewById(R.id.btnStop);
        fastButton = findViewById(R.id.btnSpeedFast);
        slowButton = findViewById(R.id.btnSpeedSlow);
        pauseButton = findViewById(R.id.btnPause);
        lyricsScroll = findViewById(R.id.containerLyricsViewer);

        // The player bar uses the theme color at 60% of its alpha and the rate button uses it at
        // 90%.
        playerContainer.setBackgroundColor(withAlpha(Color.parseColor(settings.getThemeColor()), 0.6f));
        voteButton.setBackgroundTintList(ColorStateList.valueOf(withAlpha(Color.parseColor(settings.getThemeColor()), 0.9f)));

        playlistButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        voteButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        slowButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // Speed changes rely on MediaPlayer.setPlaybackParams, which exists only from API 23, so
        // the speed buttons are hidden below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fastButton.setVisibility(View.GONE);
            slowButton.setVisibility(View.GONE);
        }

        lyricsScroll.setVisibility(View.GONE);

        playerCard.setVisibility(View.GONE);
        titleView.setText(getString(R.string.label_main));

        setSupportActionBar(toolbar);

        // Replaces the static list each time, which drops any play, repeat or expanded state left
        // by a previous instance.
        audioList = loadAudios(this);

        audioRecycler.setHasFixedSize(true);
        audioAdapter = new AudioAdapter(this);
        audioRecycler.setAdapter(audioAdapter);
        audioAdapter.setClickListener(this);
        audioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        audioRecycler.setLayoutManager(audioLayoutManager);

        touchCallback = new ItemMoveContract(audioAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(audioRecycler);

        seekBar.setOnSeekBarChangeListener(this);

        // The interstitial is built only when ads are on and an interstitial unit id is set.
        // Otherwise interstitialAd stays null and countAndShowAd skips it.
        if (AppConfig.showAds && !StarterApplication.config.getInterstitialAdUnitId().equals("")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(StarterApplication.config.getInterstitialAdUnitId());

            AdRequest adRequest;

            // When the request location is in the EEA or unknown and consent is non-personalized,
            // the npa extra set to 1 asks AdMob for non-personalized ads. Otherwise a plain
            // request is sent.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else
                adRequest = new AdRequest.Builder().build();

            // Loads the next interstitial as soon as one closes, with the same consent check, so
            // that an ad can be ready for the next count that hits the frequency.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(MainActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");

                        interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                    } else
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            interstitialAd.loadAd(adRequest);
        }

        // The first-run tour shows three modal tooltips in a chain, each one built from the
        // previous tooltip's dismiss listener: the playlist button, then the list, then the rate
        // button. The flag is cleared before the first tooltip appears, so the tour does not come
        // back even if it is left unfinished.
        if (settings.isHelpPending()) {
            settings.setHelpPending(false);

            new SimpleTooltip.Builder(this)
                    .anchorView(playlistButton)
                    .text(getString(R.string.help_playlist))
                    .gravity(Gravity.BOTTOM)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip helpView) {
                            vibrateTick();

                            new SimpleTooltip.Builder(MainActivity.this)
                                    .anchorView(audioRecycler)
                                    .text(getString(R.string.help_list))
                                    .gravity(Gravity.CENTER)
                                    .dismissOnOutsideTouch(true)
                                    .dismissOnInsideTouch(false)
                                    .highlightShape(1)
                                    .overlayOffset(0f)
                                    .modal(true)
                                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                        @Override
                                        public void onDismiss(SimpleTooltip helpView) {
                                            vibrateTick();

                                            new SimpleTooltip.Builder(MainActivity.this)
                                                    .anchorView(voteButton)
                                                    .text(getString(R.string.help_rate_me))
                                                    .gravity(Gravity.TOP)
                                                    .dismissOnOutsideTouch(true)
                                                    .dismissOnInsideTouch(false)
                                                    .modal(true)
                                                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(SimpleTooltip helpView) {
                                                            // Banner and recommended apps are set up only after
                                                            // the last tooltip closes, so they stay out of the
                                                            // tour.
                                                            setupAds();
                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                    })
                    .build()
                    .show();
        } else {
            // With no tour pending, ads are set up straight away.
            setupAds();
        }

        // Shake detection runs only if it was enabled when the activity was created. onDestroy
        // stops the detector.
        if (settings.isShakeEnabled()) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            shakeDetector = new ShakeDetector(this);
            shakeDetector.start(sensorManager);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks once the user lets go of the thumb. Progress is in milliseconds because startPlayback
     * sets the seek bar's max to the track duration. The seek is skipped unless the player is
     * playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.isPlaying())
            player.seekTo(seekBar.getProgress());
    }

    /**
     * Rebuilds the whole lyrics text as styled spans on each call; the progress loop calls it
     * every 200 ms while the panel is open. Null or empty lyrics leave the view unchanged.
     */
    private void showLyrics(AudioTrack audio) {
        if (audio != null && audio.getLyrics() != null && !audio.getLyrics().equals("")) {
            String[] tmp;
            int timeFirst, timeStart, timeEnd;
            int lineCounter = 0;

            SpannableStringBuilder builder = new SpannableStringBuilder();

            // Drops carriage returns so that CRLF line endings split the same way as plain
            // newlines.
            tmp = audio.getLyrics().replaceAll("\r", "").split("\n");

            for (int lineNumber = 0; lineNumber < tmp.length; lineNumber++) {
                // a line may carry its timing in milliseconds as "text#start-end"
                String[] tmpLine = tmp[lineNumber].split("#");
                String[] tmpTimes;

                // Reset on each line, so an untimed line never inherits the previous line's
                // timing.
                timeFirst = 0; timeStart = 0; timeEnd = 0;

                boolean isTimer = false;

                if (tmpLine.length == 2) {
                    tmpTimes = tmpLine[1].split("-");

                    if (tmpTimes.length == 2) {
                        try {
                            // Both times are shifted 200 ms earlier. For "Hello#5000-9000" the
                            // line counts as current from 4800 ms up to 8800 ms, and a tap on it
                            // seeks to 4800. If either number fails to parse, isTimer stays false
                            // and the line is shown as plain text with its suffix kept.
                            timeFirst = 200;
                            timeStart = Integer.parseInt(tmpTimes[0].trim()) - timeFirst;
                            timeEnd = Integer.parseInt(tmpTimes[1].trim()) - timeFirst;
                            isTimer = true;
                        } catch (Exception ignored) {
                        }
                    }
                }

                // An anonymous class can capture only effectively final locals, and timeStart is
                // reassigned on every pass, so the seek target is copied here for the click span
                // below.
                int seekPosition = timeStart;

                if (isTimer) {
                    tmp[lineNumber] = tmpLine[0];

                    // Only non-blank lines advance the counter, so colors alternate per sung line
                    // and blank spacer lines do not shift the pattern.
                    if (tmp[lineNumber].trim().length() > 0)
                        lineCounter++;

                    // Capitalizes the first character. The spans below cover the last line-length
                    // characters of the builder, counting back from its end. An empty line appends
                    // nothing, so its spans cover zero characters.
                    if (tmp[lineNumber].length() > 0) builder.append(tmp[lineNumber].substring(0, 1).toUpperCase()).append(tmp[lineNumber].substring(1));

                    // highlight current line of lyrics
                    if (audio.getPosition() >= timeStart && audio.getPosition() < timeEnd) {
                        // the line changes are separated by color, odd and even
                        if (lineCounter % 2 == 0)
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lyrics_viewer_selected_odd_color)), builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                        else
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lyrics_viewer_selected_even_color)), builder.length() - tmp[lineNumber].length(), builder.length(), 0);

                        // Bold marks only the current line; every timed line gets one of the two
                        // alternating colors.
                        builder.setSpan(new StyleSpan(Typeface.BOLD), builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                    } else {
                        if (lineCounter % 2 == 0)
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lyrics_viewer_odd_color)), builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                        else
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lyrics_viewer_even_color)), builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                    }

                    // A tap on a timed line seeks the player to that line's shifted start. The
                    // LinkMovementMethod set below is what makes these spans react to taps.
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if (player != null)
                                player.seekTo(seekPosition);
                        }

                        // Left empty, so the default link color and underline are not drawn and
                        // the colors set above stay visible.
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                        }
                    }, builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                } else {
                    if (tmp[lineNumber].trim().length() > 0)
                        lineCounter++;

                    if (tmp[lineNumber].length() > 0) builder.append(tmp[lineNumber].substring(0, 1).toUpperCase()).append(tmp[lineNumber].substring(1));

                    // the line changes are separated by color, odd and even
                    if (lineCounter % 2 == 0)
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lyrics_viewer_odd_color)), builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                    else
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lyrics_viewer_even_color)), builder.length() - tmp[lineNumber].length(), builder.length(), 0);
                }

                // A newline goes between lines but not after the last one.
                if (lineNumber < tmp.length - 1)
                    builder.append("\n");
            }

            lyricsView.setMovementMethod(LinkMovementMethod.getInstance());
            lyricsView.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Shows a long, centered toast built from the custom toast layout instead of the default look.
     */
    private void showToast(String text) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, findViewById(R.id.customToast));
        TextView tv = layout.findViewById(R.id.tvToast);
        tv.setText(text);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * True shows the pause label and icon that a playing track needs; false shows the play label
     * and icon.
     */
    private void updatePlayButton(boolean playMode) {
        if (playMode) {
            pauseButton.setText(R.string.pause);
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pause_small, 0, 0);
        } else {
            pauseButton.setText(R.string.play);
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play_arrow_small, 0, 0);
        }
    }

    /**
     * Posts one tick 200 ms later, but only while the player is playing. Each tick first calls
     * this method again, which moves the seek bar and schedules the next tick. The loop therefore
     * keeps itself going during playback and ends on its own once the player is paused, stopped or
     * null.
     */
    private void startProgressUpdates() {
        if (player != null && player.isPlaying()) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    startProgressUpdates();

                    if (currentAudio == null || player == null)
                        return;

                    // Skips the update near the end: once 999 ms or less remain, the label and the
                    // stored position stop changing.
                    if (player.getCurrentPosition() < player.getDuration() && player.getDuration() - player.getCurrentPosition() > 999) {
                        // The stored position is what resume after pause, the lyrics tooltip and
                        // the lyrics highlight read.
                        currentAudio.setPosition(player.getCurrentPosition());

                        // Shows either time left or time elapsed. The hour field appears only for
                        // tracks of an hour or longer, so a 2 h track 10 s in shows 00:00:10.
                        if (settings.isRemainingTimeShown()) {
                            if (player.getDuration() >= 3600 * 1000)
                                progressView.setText(String.format("%s:%s:%s", timeFormat.format(hoursOf(player.getDuration() - player.getCurrentPosition())),
                                        timeFormat.format(minutesOf(player.getDuration() - player.getCurrentPosition())),
                                        timeFormat.format(secondsOf(player.getDuration() - player.getCurrentPosition()))));
                            else
                                progressView.setText(String.format("%s:%s", timeFormat.format(minutesOf(player.getDuration() - player.getCurrentPosition())),
                                        timeFormat.format(secondsOf(player.getDuration() - player.getCurrentPosition()))));
                        } else {
                            if (player.getDuration() >= 3600 * 1000)
                                progressView.setText(String.format("%s:%s:%s", timeFormat.format(hoursOf(player.getCurrentPosition())),
                                        timeFormat.format(minutesOf(player.getCurrentPosition())),
                                        timeFormat.format(secondsOf(player.getCurrentPosition()))));
                            else
                                progressView.setText(String.format("%s:%s", timeFormat.format(minutesOf(player.getCurrentPosition())),
                                        timeFormat.format(secondsOf(player.getCurrentPosition()))));
                        }

                        if (lyricsVisible)
                            showLyrics(currentAudio);
                    }
                }
            };

            // Runs on every call, including each tick, so the seek bar keeps moving even in the
            // last second, where the label stops.
            seekBar.setProgress(player.getCurrentPosition());
            handler.postDelayed(progressUpdater, 200);
        }
    }

    /**
     * Does nothing unless player is null, so callers must run stopPlayback first. The instance
     * created with the field is released by that call when currentAudio is already set, else at
     * onDestroy.
     */
    private void startPlayback() {
        if (player == null) {
            seekBar.setEnabled(true);

            player = new MediaPlayer();

            try {
                // Looks up the raw resource by name, so each file name must match a file under
                // res/raw. An unknown name gives id 0, openRawResourceFd then throws, and the
                // generic catch below shows the exception message in a toast.
                AssetFileDescriptor descriptor = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentAudio.getFileName(), null, getPackageName()));
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // prepare() is synchronous, so the duration is known right after it and can be
                // used for the seek bar max and the duration label.
                player.prepare();
                descriptor.close();

                // The lyrics button is shown only for a track that has lyrics.
                if (currentAudio.getLyrics() != null && !currentAudio.getLyrics().equals("")) {
                    lyricsButton.setVisibility(View.VISIBLE);
                } else {
                    lyricsButton.setVisibility(View.GONE);
                }

                playerCard.setVisibility(View.VISIBLE);

                seekBar.setMax(player.getDuration());

                player.start();

                // Every new track starts at normal speed, which matches stopPlayback resetting
                // speedMode to 1008, so both speed buttons lose their highlight.
                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(1F));

                if (player.getDuration() >= 3600 * 1000)
                    durationView.setText(String.format("%s:%s:%s", timeFormat.format(hoursOf(player.getDuration())), timeFormat.format(minutesOf(player.getDuration())), timeFormat.format(secondsOf(player.getDuration()))));
                else
                    durationView.setText(String.format("%s:%s", timeFormat.format(minutesOf(player.getDuration())), timeFormat.format(secondsOf(player.getDuration()))));
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Shows the buffering percentage reported by the player as the seek bar's secondary
            // progress.
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    seekBar.setSecondaryProgress(i);
                }
            });

            // Fires when a track ends. A track with repeat on has looping enabled, so it does not
            // end and playlist advance never happens for it.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    lyricsVisible = false;
                    updateLyricsVisibility();

                    // when the song is played, we replace it to the first position of the song
                    seekBar.setProgress(0);

                    playerCard.setVisibility(View.GONE);
                    currentAudio.setPlaying(false);
                    audioAdapter.notifyDataSetChanged();
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);

                    // Cleared before the playlist check, so outside playlist mode, or after the
                    // last track, no track stays current.
                    currentAudio = null;

                    // Advances only in playlist mode and only while a next entry exists. With 5
                    // tracks and saved index 3, index 4 plays next; at index 4 playback simply
                    // ends.
                    if (playlistMode && settings.getCurrentIndex() + 1 < audioList.size()) {
                        currentAudio = audioList.get(settings.getCurrentIndex() + 1);

                        if (currentAudio != null) {
                            settings.setCurrentIndex(settings.getCurrentIndex() + 1);

                            // Releases and nulls the finished player, which startPlayback requires
                            // before it builds the next one.
                            stopPlayback();

                            repeatButton.setVisibility(View.VISIBLE);

                            currentAudio.setPlaying(true);
                            titleView.setText(currentAudio.getTitle());

                            startPlayback();

                            if (currentAudio.isRepeat())
                                repeatButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.player_btn_selected_bg));
                            else
                                repeatButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.player_btn_bg));

                            if (playlistMode) {
                                repeatButton.setVisibility(View.GONE);
                                playlistButton.setImageResource(R.drawable.ic_subscriptions_big_selected);
                            } else {
                                playlistButton.setImageResource(R.drawable.ic_subscriptions_big);
                            }

                            // Clears the playing flag on every other track, so only the new one
                            // shows as playing.
                            for (int i = 0; i < audioList.size(); i++) {
                                if (i != settings.getCurrentIndex())
                                    audioList.get(i).setPlaying(false);
                            }

                            audioAdapter.notifyDataSetChanged();

                            // Scrolls the list so the track that just started is on screen.
                            audioLayoutManager.scrollToPosition(settings.getCurrentIndex());
                        }
                    }
                }
            });

            // Called even when loading failed; it schedules ticks only if the player is actually
            // playing.
            startProgressUpdates();
        }
    }

    /**
     * Stops playback and clears the play and repeat flags on every track, returning the title and
     * the list to the idle state. Back, shake, the stop button and the playlist toggle all end
     * here.
     */
    private void resetPlayback() {
        // RESET
        stopPlayback();
        if (currentAudio != null)
            currentAudio.setPlaying(false);
        titleView.setText(getString(R.string.label_main));

        for (int i = 0; i < audioList.size(); i++) {
            audioList.get(i).setRepeat(false);
            audioList.get(i).setPlaying(false);
        }

        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no track is current, including leaving any posted tick in place. Otherwise
     * it closes the lyrics panel, clears repeat on the current track, resets the speed, and
     * releases the player so that startPlayback can build a new one.
     */
    private void stopPlayback() {
        if (currentAudio != null) {
            lyricsVisible = false;
            updateLyricsVisibility();

            currentAudio.setRepeat(false);

            // The button returns to its pause look so it is already correct when the next track
            // starts.
            updatePlayButton(true);

            speedMode = 1008;

            if (player != null) {
                // when the song is stopped, we replace it to the first position of the song
                seekBar.setProgress(0);

                playerCard.setVisibility(View.GONE);
                player.stop();
                player.release();
                player = null;
            }

            // Removes only the runnable stored last. A tick that is already queued also ends on
            // its own, because the player is now null.
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * A 5 ms pulse used as touch feedback, given only when vibration is enabled.
     */
    private void vibrateTick() {
        if (settings.isVibrationEnabled()) {
            if (vibrator != null)
                vibrator.vibrate(5);
        }
    }

    // handling ads and recommended apps
    private void setupAds() {
        // The banner is created only when ads are on and a banner unit id is set. Its container is
        // shown when an ad loads or opens and hidden when loading fails.
        if (AppConfig.showAds && !StarterApplication.config.getBannerAdUnitId().equals("")) {
            RelativeLayout adContainer = findViewById(R.id.containerAds);

            adContainer.setBackgroundColor(Color.parseColor(settings.getThemeColor()));

            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(StarterApplication.config.getBannerAdUnitId());
            bannerAd.setAdSize(AdSize.BANNER);

            adContainer.addView(bannerAd);

            AdRequest adRequest;

            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else
                adRequest = new AdRequest.Builder().build();

            bannerAd.loadAd(adRequest);

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }

        // Recommended apps need ads on and an apps URL; without both, the apps button is hidden.
        if (AppConfig.showAds && !StarterApplication.config.getAppsUrl().equals("")) {
            appsList.setHasFixedSize(true);

            // The adapter wraps the static list, so apps fetched by an earlier instance are shown
            // again without a new request.
            appsAdapter = new AppAdapter(recommendedApps, this);
            appsList.setAdapter(appsAdapter);
            appsAdapter.setClickListener(this);

            appsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            // With no apps yet, the reply in loadRecommendedApps sets the visibility, so this
            // returns before the container is hidden below.
            if (recommendedApps.size() <= 0) {
                loadRecommendedApps();
                return;
            } else {
                if (recommendedApps.size() <= 0)
                    return;

                appsButton.setVisibility(View.VISIBLE);

                // The saved choice decides whether the list starts open. The open branch returns,
                // so the hide at the end does not undo it.
                if (settings.isAppsVisible()) {
                    appsButton.setImageResource(R.drawable.ic_apps_big_selected);
                    appsContainer.setVisibility(View.VISIBLE);

                    appsAdapter.notifyDataSetChanged();
                    return;
                } else {
                    appsButton.setImageResource(R.drawable.ic_apps_big);
                    appsContainer.setVisibility(View.GONE);
                }
            }
        } else {
            appsButton.setVisibility(View.GONE);
        }

        // Reached when the apps feature is off or the saved choice is closed.
        appsContainer.setVisibility(View.GONE);
    }

    /**
     * Shows a confirm dialog for a recommended app. If the package is installed, the dialog shows
     * a run message; otherwise it shows the app's description in the accent color followed by the
     * install message. Confirming launches the app or opens its store page.
     */
    @Override
    public void onAppItemClick(int position, View v) {
        vibrateTick();

        final AppInfo appInfo = recommendedApps.get(position);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);

        final TextView dialogContent = dialog.findViewById(R.id.tvConfirm);
        final Button dialogExit = dialog.findViewById(R.id.btnExit);
        final Button dialogConfirm = dialog.findViewById(R.id.btnConfirm);

        String titleStr;

        if (isPackageInstalled(appInfo.getPackageName())) {
            titleStr = getString(R.string.run_app_message);
            dialogContent.setText(titleStr);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            if (appInfo.getDescription() != null && !appInfo.getDescription().equals("")) {
                titleStr = appInfo.getDescription();

                // Adds a final period when it is missing, so "Great app" becomes "Great app.". The
                // description is non-empty here, so the last-character lookup is in range.
                if (!titleStr.substring(titleStr.length() - 1).equalsIgnoreCase(".")) {
                    titleStr = titleStr + ".";
                }

                builder.append(titleStr);

                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), (builder.length() - titleStr.length()), builder.length(), 0);

                // The span for the install text counts back by the message's own length, so the
                // leading newline stays outside the colored range.
                titleStr = String.format("\n%s", getString(R.string.install_app_message));

                builder.append(titleStr);

                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), (builder.length() - getString(R.string.install_app_message).length()), builder.length(), 0);
            } else {
                titleStr = getString(R.string.install_app_message);

                builder.append(titleStr);

                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), (builder.length() - getString(R.string.install_app_message).length()), builder.length(), 0);
            }

            dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
            dialogContent.setText(builder, TextView.BufferType.SPANNABLE);
        }

        dialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateTick();
                dialog.dismiss();
            }
        });

        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateTick();
                dialog.dismiss();

                // Installation is checked again when confirm is pressed rather than reusing the
                // result from when the dialog opened.
                if (isPackageInstalled(appInfo.getPackageName())) {
                    Intent runApp = getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                    startActivity(runApp);
                } else {
                    // Tries the store app's market scheme first and falls back to the web store
                    // page when no activity handles it.
                    Uri appURI = Uri.parse("market://details?id=" + appInfo.getPackageName());
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, appURI);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and later these flags open the store in a separate task that
                        // is not kept in history.
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }

                    try {
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.getPackageName())));
                    }
                }
            }
        });

        // The dialog is not shown if the activity is already finishing.
        if (!this.isFinishing())
            dialog.show();
    }

    /**
     * Fetches a JSON array of apps through the application's request queue and appends each valid
     * entry to the static list, then sets the apps button and list visibility from the result. An
     * error response only hides the list container.
     */
    private void loadRecommendedApps() {
        // The network country code is read once and compared against each app's deny field.
        final String countryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

        JsonArrayRequest jsonRequest = new JsonArrayRequest(StarterApplication.config.getAppsUrl(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject obj;

                        try {
                            for (int i = 0; i < response.length(); i++) {
                                obj = (JSONObject) response.get(i);

                                AppInfo appInfo = new AppInfo();

                                // getString throws JSONException when a key is missing. That ends
                                // the whole loop in the catch below, and entries added before it
                                // stay in the list.
                                appInfo.setTitle(obj.getString("title"));
                                appInfo.setDescription(obj.getString("description"));
                                appInfo.setImage(obj.getString("image"));
                                appInfo.setPackageName(obj.getString("package"));
                                appInfo.setDenyCountry(obj.getString("deny_country"));

                                // Entries with an empty title, description, package or image are
                                // dropped.
                                if (!appInfo.getTitle().equals("") && !appInfo.getDescription().equals("") && !appInfo.getPackageName().equals("") && !appInfo.getImage().equals("")) {
                                    // we don't add the current app to the list
                                    if (getApplicationContext().getPackageName().equalsIgnoreCase(appInfo.getPackageName())) {
                                        continue;
                                    }
                                    // we filter app by country
                                    if (countryIso != null && !countryIso.equalsIgnoreCase("") && appInfo.getDenyCountry() != null && !appInfo.getDenyCountry().equalsIgnoreCase("")) {
                                        // This is a substring match on the deny field: with
                                        // country code de and deny field us,de the app is skipped.
                                        if (appInfo.getDenyCountry().contains(countryIso)) {
                                            continue;
                                        }
                                    }

                                    recommendedApps.add(appInfo);
                                }
                            }

                            // Visibility follows the size of the whole static list after this
                            // reply.
                            if (recommendedApps.size() > 0) {
                                appsButton.setVisibility(View.VISIBLE);

                                if (settings.isAppsVisible()) {
                                    appsButton.setImageResource(R.drawable.ic_apps_big_selected);
                                    appsContainer.setVisibility(View.VISIBLE);

                                    appsAdapter.notifyDataSetChanged();
                                } else {
                                    appsButton.setImageResource(R.drawable.ic_apps_big);
                                    appsContainer.setVisibility(View.GONE);
                                }
                            } else {
                                appsContainer.setVisibility(View.GONE);
                                appsButton.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appsContainer.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        appsContainer.setVisibility(View.GONE);
                    }
                });

        StarterApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    // rate app
    private void showRateDialog() {
        // Builds a rate dialog whose message names the app in the accent color; confirming opens
        // this app's store page.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_vote);

        final TextView dialogContent = dialog.findViewById(R.id.tvContent);
        final Button dialogExit = dialog.findViewById(R.id.btnExit);
        final Button dialogConfirm = dialog.findViewById(R.id.btnConfirm);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The vote message is a format string that receives the app name. indexOf then finds the
        // name again so its characters can be colored.
        String titleStr = String.format(getString(R.string.vote_message), getString(R.string.app_name));

        int start = titleStr.indexOf(getString(R.string.app_name));
        // The end index is inclusive: a name of length 7 that starts at 5 covers characters 5
        // through 11.
        int end = start + getString(R.string.app_name).length() - 1;

        // Appends one character at a time and gives each its own color span: the accent color
        // inside the name range and the normal dialog color everywhere else.
        for (int stringIndex = 0; stringIndex < titleStr.toCharArray().length; stringIndex++) {
            builder.append(titleStr.toCharArray()[stringIndex]);

            if (stringIndex >= start && stringIndex <= end)
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), (builder.length() - 1), builder.length(), 0);
            else
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.dialog_color)), (builder.length() - 1), builder.length(), 0);
        }

        dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContent.setText(builder, TextView.BufferType.SPANNABLE);

        dialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateTick();

                dialog.dismiss();
            }
        });

        // Opens this app's own store page, with the same web fallback as the recommended-apps
        // dialog, then closes the dialog.
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateTick();

                Uri appURI = Uri.parse("market://details?id=" + getPackageName());
                Intent appIntent = new Intent(Intent.ACTION_VIEW, appURI);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }

                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                dialog.dismiss();
            }
        });

        if (!MainActivity.this.isFinishing())
            dialog.show();
    }

    /**
     * Counts every play-button tap in persistent settings and shows a loaded interstitial on each
     * multiple of the configured frequency. With frequency 3, taps 3, 6 and 9 show an ad. If no ad
     * is loaded at that moment, the turn is skipped and the count keeps rising.
     */
    private void countAndShowAd() {
        settings.setPlayCount(settings.getPlayCount() + 1);

        if (settings.getPlayCount() % StarterApplication.config.getInterstitialFrequency() == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
        }
    }

    /**
     * Back works in steps. An open lyrics panel is handled first, with a reset. Otherwise, if
     * playlist mode is on, it is turned off with a reset. Only after that does back stop playback,
     * start the splash screen and finish this activity.
     */
    @Override
    public void onBackPressed() {
        if (lyricsVisible) {
            resetPlayback();
        } else if (playlistMode) {
            // Restores the list's touch gestures, which playlist mode turned off.
            itemTouchHelper.attachToRecyclerView(audioRecycler);

            playlistMode = false;
            repeatButton.setVisibility(View.VISIBLE);
            playlistButton.setImageResource(R.drawable.ic_subscriptions_big);

            showToast(getResources().getString(R.string.playlist_off));

            resetPlayback();
        } else {
            stopPlayback();

            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(intent);

            finish();
        }
    }

    // shake detected
    @Override
    public void hearShake() {
        // A shake stops playback and clears the play and repeat flags, like the stop button.
        resetPlayback();
    }

    /**
     * Dispatches on the clicked view. Most branches return, but the stop and playlist branches
     * fall through to resetPlayback at the end.
     */
    @Override
    public void onClick(View view) {
        if (view == repeatButton) {
            vibrateTick();

            // Repeat is a per-track flag mirrored into MediaPlayer looping. While looping is on,
            // the completion listener does not fire for that track.
            if (currentAudio.isRepeat()) {
                currentAudio.setRepeat(false);
                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                player.setLooping(false);

                showToast(getResources().getString(R.string.repeat_off));
            } else {
                currentAudio.setRepeat(true);

                showToast(getResources().getString(R.string.repeat_on));

                currentAudio.setRepeat(true);
                repeatButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.player_btn_selected_bg));
                player.setLooping(true);
            }

            audioAdapter.notifyDataSetChanged();

            return;
        } else if (view == seekBar) {
            if (player.isPlaying())
                player.seekTo(seekBar.getProgress());

            return;
        } else if (view == slowButton) {
            vibrateTick();

            seekBar.setEnabled(true);

            updatePlayButton(true);

            if (speedMode == 1007) {
                speedMode = 1008;

                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(1F));
            } else {
                speedMode = 1007;

                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(0.75F));
            }

            startProgressUpdates();

            return;
        } else if (view == fastButton) {
            vibrateTick();

            seekBar.setEnabled(true);

            updatePlayButton(true);

            if (speedMode == 1009) {
                speedMode = 1008;

                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(1F));
            } else {
                speedMode = 1009;

                fastButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
                slowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(1.25F));
            }

            startProgressUpdates();

            return;
        } else if (view == pauseButton) {
            vibrateTick();

            if (player == null || currentAudio == null)
                return;

            if (player.isPlaying()) {
                seekBar.setEnabled(false);
                player.pause();
                updatePlayButton(false);

                return;
            } else {
                seekBar.setEnabled(true);
                player.seekTo(currentAudio.getPosition());
                player.start();
                updatePlayButton(true);
            }

            startProgressUpdates();

            return;
        } else if (view == stopButton) {
            vibrateTick();
        } else if (view == lyricsButton) {
            vibrateTick();

            // The first time lyrics are opened, playback pauses while a tooltip explains the
            // viewer, and it resumes from the stored position when the tooltip closes. The flag is
            // cleared first, so this happens once.
            if(settings.isLyricsHelpPending()){
                if (player != null && currentAudio != null) {
                    if (player.isPlaying()) {
                        seekBar.setEnabled(false);
                        player.pause();
                        updatePlayButton(false);
                    }
                }

                settings.setLyricsHelpPending(false);

                new SimpleTooltip.Builder(this)
                        .anchorView(lyricsView)
                        .text(getString(R.string.help_lyrics_viewer))
                        .gravity(Gravity.TOP)
                        .dismissOnInsideTouch(false)
                        .dismissOnOutsideTouch(true)
                        .highlightShape(1)
                        .modal(true)
                        .onDismissListener(new SimpleTooltip.OnDismissListener() {
                            @Override
                            public void onDismiss(SimpleTooltip helpView) {
                                vibrateTick();

                                if (player != null && currentAudio != null) {
                                    seekBar.setEnabled(true);
                                    player.seekTo(currentAudio.getPosition());
                                    player.start();
                                    updatePlayButton(true);

                                    startProgressUpdates();
                                }
                            }
                        })
                        .build()
                        .show();
            }

            // The toggle and redraw run even while the tooltip is showing, so the panel opens
            // behind it.
            lyricsVisible = !lyricsVisible;
            showLyrics(currentAudio);
            updateLyricsVisibility();

            return;
        } else if (view == playlistButton) {
            vibrateTick();

            // Entering playlist mode turns off the list's touch gestures and repeat, including
            // looping on the current player; leaving the mode restores the gestures and the repeat
            // button. Either way the branch falls through, so playback is reset.
            if (playlistMode) {
                itemTouchHelper.attachToRecyclerView(audioRecycler);

                playlistMode = false;

                repeatButton.setVisibility(View.VISIBLE);
                playlistButton.setImageResource(R.drawable.ic_subscriptions_big);

                showToast(getResources().getString(R.string.playlist_off));
            } else {
                itemTouchHelper.attachToRecyclerView(null);

                playlistMode = true;

                repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
                repeatButton.setVisibility(View.GONE);

                if (player != null && currentAudio != null) {
                    currentAudio.setRepeat(false);

                    player.setLooping(false);
                }

                playlistButton.setImageResource(R.drawable.ic_subscriptions_big_selected);

                showToast(getResources().getString(R.string.playlist_on));
            }
        } else if (view == appsButton) {
            // Toggles the recommended-apps list and saves the choice, which setupAds and
            // loadRecommendedApps read on the next start.
            if (settings.isAppsVisible()) {
                appsContainer.setVisibility(View.GONE);
                settings.setAppsVisible(false);
                appsButton.setImageResource(R.drawable.ic_apps_big);
            } else {
                appsContainer.setVisibility(View.VISIBLE);
                settings.setAppsVisible(true);
                appsButton.setImageResource(R.drawable.ic_apps_big_selected);
            }

            return;
        } else if (view == voteButton) {
            vibrateTick();

            showRateDialog();

            return;
        } else {
            return;
        }

        resetPlayback();
    }

    /**
     * Handles taps inside a list row, told apart by the tapped view's id. Every branch except copy
     * and unknown ids ends by refreshing the adapter so the rows redraw.
     */
    @Override
    public void onAudioItemClick(int position, View v) {
        if (audioList.get(position) != null) {
            if (v.getId() == R.id.ibPlay) {
                // Counts before anything else, so an interstitial can appear on a stop tap as well
                // as a play tap.
                countAndShowAd();

                vibrateTick();

                // RESET
                currentAudio = audioList.get(position);
                // The tapped track became current just above, so stopPlayback always runs here and
                // releases whatever player exists, even one that belonged to a different track.
                settings.setCurrentIndex(position);
                stopPlayback();

                // A row already marked as playing means the tap is a stop. Playback was just
                // released, so only the flag, the title and the repeat button are cleared.
                if (currentAudio.isPlaying()) {
                    // STOP

                    currentAudio.setPlaying(false);
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);
                } else {
                    // PLAY

                    repeatButton.setVisibility(View.VISIBLE);

                    currentAudio.setPlaying(true);
                    titleView.setText(currentAudio.getTitle());

                    startPlayback();

                    if (currentAudio.isRepeat())
                        repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
                    else
                        repeatButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));

                    if (playlistMode) {
                        repeatButton.setVisibility(View.GONE);
                        playlistButton.setImageResource(R.drawable.ic_subscriptions_big_selected);
                    } else {
                        playlistButton.setImageResource(R.drawable.ic_subscriptions_big);
                    }
                }

                // Clears repeat on every track, including the tapped one, and clears the playing
                // flag on all the others.
                for (int i = 0; i < audioList.size(); i++) {
                    audioList.get(i).setRepeat(false);

                    if (i != position)
                        audioList.get(i).setPlaying(false);
                }
            } else if (v.getId() == R.id.ibLyrics) {
                vibrateTick();

                if (audioList.get(position).isLyricsExpanded()) {
                    audioList.get(position).setLyricsExpanded(false);
                } else {
                    audioList.get(position).setLyricsExpanded(true);
                }
            } else if (v.getId() == R.id.btnCopy) {
                // Builds plain text as "Author - Title", then a blank line, then the lyrics. The
                // translation replaces the lyrics when it is chosen in settings and present.
                // Timing suffixes are cut at the first # and each line's first letter is
                // capitalized.
                vibrateTick();

                String lyricsClipboard = "";

                if (audioList.get(position).getAuthor() != null && !audioList.get(position).getAuthor().equals(""))
                    lyricsClipboard = lyricsClipboard + audioList.get(position).getAuthor() + " - ";

                if (audioList.get(position).getTitle() != null && !audioList.get(position).getTitle().equals(""))
                    lyricsClipboard = lyricsClipboard + audioList.get(position).getTitle() + "\n\n";

                if (audioList.get(position).getLyrics() != null && !audioList.get(position).getLyrics().equals("")) {
                    String[] tmp;
                    String[] tmpLine;
                    String lyricsSelected = audioList.get(position).getLyrics();

                    if (audioList.get(position).getTranslation() != null && !audioList.get(position).getTranslation().equals("") && settings.isTranslationSelected()) {
                        lyricsSelected = audioList.get(position).getTranslation();
                    }

                    tmp = lyricsSelected.replaceAll("\r", "").split("\n");

                    for (int i = 0; i < tmp.length; i++) {
                        tmpLine = tmp[i].split("#");

                        // Any line containing # keeps only the part before it. Unlike showLyrics,
                        // this also cuts lines that contain more than one #.
                        if (tmpLine.length >= 2)
                            tmp[i] = tmpLine[0];

                        if (tmp[i].length() > 0) lyricsClipboard = lyricsClipboard + tmp[i].substring(0, 1).toUpperCase() + tmp[i].substring(1);

                        if (i < tmp.length - 1)
                            lyricsClipboard = lyricsClipboard + "\n";
                    }
                }

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), lyricsClipboard);

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);

                    showToast(getResources().getString(R.string.copy_successfully));
                }

                // Returns without refreshing the list, since copying changes no row state.
                return;
            } else if (v.getId() == R.id.ibFormat) {
                vibrateTick();

                // Flips the saved format flag; the list is redrawn below.
                if(settings.isFormatEnabled()){
                    settings.setFormatEnabled(false);
                } else {
                    settings.setFormatEnabled(true);
                }
            } else if (v.getId() == R.id.btnLyricsOriginal) {
                vibrateTick();

                settings.setTranslationSelected(false);
            } else if (v.getId() == R.id.btnLyricsTranslation) {
                vibrateTick();

                settings.setTranslationSelected(true);
            } else {
                return;
            }

            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resumes the banner only if setupAds created one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bannerAd != null)
            bannerAd.resume();
    }

    /**
     * Pauses the banner before the superclass call.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null)
            bannerAd.pause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // stopPlayback ignores a null currentAudio, so a player it leaves is released here.
        stopPlayback();

        if (player != null) {
            player.release();
            player = null;
        }

        // Stops the sensor listening started in onCreate, when shake detection was enabled.
        if (shakeDetector != null)
            shakeDetector.stop();

        if (bannerAd != null)
            bannerAd.destroy();

        super.onDestroy();
    }

    /**
     * Mirrors lyricsVisible into the panel's visibility and the lyrics button's highlight. Callers
     * change the flag first and then call this.
     */
    private void updateLyricsVisibility() {
        if (lyricsVisible) {
            lyricsScroll.setVisibility(View.VISIBLE);
            lyricsButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_selected_bg));
        } else {
            lyricsScroll.setVisibility(View.GONE);
            lyricsButton.setBackgroundColor(ContextCompat.getColor(this, R.color.player_btn_bg));
        }
    }
}
