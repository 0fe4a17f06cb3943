/*
 * Binds audio tracks from a shared static list into item_audio cards showing title, cover image,
 * play state, author, and lyrics that can show either the original text or a translation. Each
 * row's look also depends on the static playlistMode flag and on values read from PreferenceStore
 * at every bind, such as accent colour, translation choice and text size. Drag reordering comes in
 * through onItemMove, which reorders the shared list and renumbers every track before notifying.
 * Taps on any of six row buttons go to one AudioItemClickListener along with the tapped view.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetia.clc_songs_playlist_lyrics_offline_free.MainActivity;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.R;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.helper.ItemMoveContract;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.model.AudioTrack;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.util.ImageLoader;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.util.PreferenceStore;

import java.util.Collections;

/**
 * Rows come from the static MainActivity.audioList, not from a list the adapter owns. Any change to
 * that list needs a matching notify call on this adapter.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder>
        implements ItemMoveContract.ItemMoveListener {

    private AudioItemClickListener clickListener;
    private Context context;
    /**
     * Settings are read from this store at each bind, so a changed setting shows on the next
     * rebind of a row.
     */
    private PreferenceStore prefs;
    private Typeface typeface;

    public AudioAdapter(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
        // Loaded once per adapter from the app's assets and applied to every title on bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Mali-Medium.ttf");
    }

    public void setClickListener(AudioItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemMove(int start, int end) {
        // Moving by adjacent swaps shifts every item in between by one place. For example, start 1
        // and end 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B], so B lands at 3 and C and D
        // each move up one.
        if (start < end) {
            for (int i = start; i < end; i++) {
                Collections.swap(MainActivity.audioList, i, i + 1);
            }
        } else {
            for (int i = start; i > end; i--) {
                Collections.swap(MainActivity.audioList, i, i - 1);
            }
        }
        // Renumber all tracks from 1 after reordering
        int index = 0;
        for (AudioTrack track : MainActivity.audioList) {
            index++;
            track.setIndex(index);
        }
        // With start 1 and end 3, the range call that follows refreshes positions 1 to 3, three
        // rows in all.
        notifyItemMoved(start, end);
        // The rows between the two places show new indices. A payload lets the dragged row keep
        // its holder while it is rebound.
        notifyItemRangeChanged(Math.min(start, end), Math.abs(end - start) + 1, "index");
    }

    /**
     * Nothing happens while a drag is still in progress; the shared list changes only when
     * onItemMove is called.
     */
    @Override
    public void onItemMoving(int start, int end) {
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        // Guards against a bind with no valid adapter position; nothing in the row is updated
        // then.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        AudioTrack currentTrack = MainActivity.audioList.get(position);
        holder.titleView.setTypeface(typeface);
        // The lock icon and the numbered title appear only in playlist mode; otherwise the plain
        // title is shown and the icon is removed from the layout.
        if (MainActivity.playlistMode) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            // Playlist mode prefixes titles with the index, e.g. "3. Title".
            holder.titleView.setText(String.format("%s. %s", currentTrack.getIndex(), currentTrack.getTitle()));
        } else {
            holder.lockIcon.setVisibility(View.GONE);
            holder.titleView.setText(currentTrack.getTitle());
        }
        // A named image is read from assets/images, and a null or empty name falls back to the
        // bundled cover_audio drawable. Both branches set the icon visible because a recycled row
        // may still carry an earlier state.
        if (currentTrack.getImage() != null && !currentTrack.getImage().equals("")) {
            holder.ringtoneIcon.setVisibility(View.VISIBLE);
            ImageLoader.with(context).load("file:///android_asset/images/" + currentTrack.getImage())
                    .into(holder.ringtoneIcon);
        } else {
            holder.ringtoneIcon.setVisibility(View.VISIBLE);
            ImageLoader.with(context).load(R.drawable.cover_audio).into(holder.ringtoneIcon);
        }

        // A playing track shows a stop icon on the selected background; any other track shows play
        // on the accent colour from preferences, and Color.parseColor throws if that stored string
        // is not a colour it can parse.
        if (currentTrack.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_stop_big);
            holder.container.setCardBackgroundColor(ContextCompat.getColor(context, R.color.item_audio_selected_bg));
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_arrow_big);
            holder.container.setCardBackgroundColor(Color.parseColor(prefs.getAccentColor()));
        }
        // Lyrics text is built only when the track has non-empty lyrics, and even then the lyrics
        // button stays hidden in playlist mode.
        if (currentTrack.getLyrics() != null && !currentTrack.getLyrics().equals("")) {
            if (MainActivity.playlistMode) {
                holder.lyricsButton.setVisibility(View.GONE);
            } else {
                holder.lyricsButton.setVisibility(View.VISIBLE);
            }
            String[] text;
            // With a translation present, the stored preference picks which text to show; the
            // chosen side's button gets the lyrics background and the other gets the accent one.
            if (currentTrack.getTranslation() != null && !currentTrack.getTranslation().equals("")) {
                holder.translationContainer.setVisibility(View.VISIBLE);
                if (prefs.isTranslationSelected()) {
                    // Removing carriage returns first means Windows-style line ends split into the
                    // same lines as plain newlines.
                    text = currentTrack.getTranslation().replaceAll("\r", "").split("\n");
                    holder.translationButton.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.item_audio_lyrics_bg));
                    holder.originalLyricsButton.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.item_audio_lyrics_btn_accent_bg));
                } else {
                    text = currentTrack.getLyrics().replaceAll("\r", "").split("\n");
                    holder.translationButton.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.item_audio_lyrics_btn_accent_bg));
                    holder.originalLyricsButton.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.item_audio_lyrics_bg));
                }
            } else {
                // Without a translation the original lyrics are always used and the toggle buttons
                // are hidden.
                text = currentTrack.getLyrics().replaceAll("\r", "").split("\n");
                holder.translationContainer.setVisibility(View.GONE);
            }
            SpannableStringBuilder str = new SpannableStringBuilder();
            int lineCounter = 0;
            for (int i = 0; i < text.length; i++) {
                // Keep only the part of the line before '#'
                String[] lineParts = text[i].split("#");
                // A line with nothing before '#', such as "#x", splits into "" and "x", so it
                // becomes empty and does not advance the colour count.
                if (lineParts.length >= 2) text[i] = lineParts[0];
                // Alternate colours on non-blank lines
                if (text[i].trim().length() > 0) lineCounter++;
                if (text[i].length() > 0) {
                    // Only the first character is upper-cased and the rest is appended unchanged;
                    // empty lines append nothing here.
                    str.append(text[i].substring(0, 1).toUpperCase()).append(text[i].substring(1));
                }
                // The span covers only the text just appended for this line, so empty lines get a
                // zero-length span. lineCounter advances only on non-blank lines. For example, with
                // lines "a", "", "b" the counts are 1, 1, 2: "a" and the blank line use
                // even_color, and "b" uses odd_color.
                if (lineCounter % 2 == 0) {
                    str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_audio_lyrics_odd_color)),
                            str.length() - text[i].length(), str.length(), 0);
                } else {
                    str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.item_audio_lyrics_even_color)),
                            str.length() - text[i].length(), str.length(), 0);
                }
                // The newline is appended after the span is set, so it stays uncoloured, and none
                // is added after the last line.
                if (i < text.length - 1) str.append("\n");
            }
            // LinkMovementMethod lets any clickable spans in the text respond to taps.
            holder.lyricsText.setMovementMethod(LinkMovementMethod.getInstance());
            // BufferType.SPANNABLE keeps the colour spans on the text held by the view.
            holder.lyricsText.setText(str, TextView.BufferType.SPANNABLE);
        } else {
            holder.lyricsButton.setVisibility(View.GONE);
        }
        // Playlist mode always collapses the lyrics, whatever the track's expanded flag says.
        if (MainActivity.playlistMode || !currentTrack.isLyricsExpanded()) {
            // Collapsed rows use the plain receipt icon, while expanded ones use the selected
            // variant and show the lyrics container.
            holder.lyricsButton.setImageResource(R.drawable.ic_receipt_medium);
            holder.lyricsContainer.setVisibility(View.GONE);
        } else {
            holder.lyricsButton.setImageResource(R.drawable.ic_receipt_medium_selected);
            holder.lyricsContainer.setVisibility(View.VISIBLE);
        }
        // The author line is shown only for a non-empty author, so tracks without one take no
        // space for it.
        if (currentTrack.getAuthor() != null && !currentTrack.getAuthor().equals("")) {
            holder.authorText.setText(currentTrack.getAuthor());
            holder.authorText.setVisibility(View.VISIBLE);
        } else {
            holder.authorText.setVisibility(View.GONE);
        }
        // getDimension returns pixels already scaled for the screen, which is why the size is set
        // with COMPLEX_UNIT_PX; the format preference picks the large or small size.
        if (prefs.isFormatEnabled()) {
            holder.formatButton.setImageResource(R.drawable.ic_format_size_big_selected);
            holder.lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                    .getDimension(R.dimen.item_audio_lyrics_large_size));
        } else {
            holder.formatButton.setImageResource(R.drawable.ic_format_size_big);
            holder.lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                    .getDimension(R.dimen.item_audio_lyrics_small_size));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared static list, so it changes with any edit to
        // MainActivity.audioList.
        return MainActivity.audioList.size();
    }

    public interface AudioItemClickListener {
        void onAudioItemClick(int position, View view);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView container;
        private ImageView lockIcon;
        private ImageView ringtoneIcon;
        private TextView titleView;
        private ImageButton lyricsButton;
        private LinearLayout lyricsContainer;
        private LinearLayout translationContainer;
        private TextView lyricsText;
        private TextView authorText;
        private Button copyButton;
        private ImageButton playButton;
        private ImageButton formatButton;
        private Button originalLyricsButton;
        private Button translationButton;

        AudioViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.containerAudio);
            lockIcon = itemView.findViewById(R.id.ivLock);
            ringtoneIcon = itemView.findViewById(R.id.ivRingtone);
            titleView = itemView.findViewById(R.id.tvTitle);
            lyricsButton = itemView.findViewById(R.id.ibLyrics);
            lyricsContainer = itemView.findViewById(R.id.containerLyrics);
            translationContainer = itemView.findViewById(R.id.containerLyricsTranslation);
            lyricsText = itemView.findViewById(R.id.tvLyrics);
            authorText = itemView.findViewById(R.id.tvAuthor);
            copyButton = itemView.findViewById(R.id.btnCopy);
            playButton = itemView.findViewById(R.id.ibPlay);
            formatButton = itemView.findViewById(R.id.ibFormat);
            originalLyricsButton = itemView.findViewById(R.id.btnLyricsOriginal);
            translationButton = itemView.findViewById(R.id.btnLyricsTranslation);

            // All six buttons share this holder as their listener, and the receiver tells them
            // apart by the view passed along.
            lyricsButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            formatButton.setOnClickListener(this);
            originalLyricsButton.setOnClickListener(this);
            translationButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // clickListener must be set before any tap. The position can be -1 while a layout is
            // pending.
            clickListener.onAudioItemClick(getAdapterPosition(), v);
        }
    }
}
