/*
 * Shows a list of AppInfo entries in a RecyclerView, one item_app row each, with a title and a
 * thumbnail loaded from the entry's image string. Rows are inflated from the given context, bound
 * from the list by position, and a tap on a row's container is forwarded with the adapter position
 * to the listener set through setClickListener.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.R;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.model.AppInfo;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so a change made to it outside needs a matching
     * notify call before it shows.
     */
    private List<AppInfo> items;
    private AppItemClickListener clickListener;
    private Context context;

    public AppAdapter(ArrayList<AppInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setClickListener(AppItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        AppInfo currentApp = items.get(position);
        holder.title.setText(currentApp.getTitle());
        holder.title.setVisibility(View.VISIBLE);
        // Null and empty image strings both take the clear branch, so no load request is made for
        // them.
        if (currentApp.getImage() != null && !currentApp.getImage().equals("")) {
            // A failed load falls back to the no_image_thumbnail drawable, cropped to fill the
            // view.
            ImageLoader.with(context).newRequest().load(currentApp.getImage())
                    .error(R.drawable.no_image_thumbnail)
                    .centerCrop().into(holder.thumbnail);
        } else {
            // No thumbnail: clear whatever the recycled view still shows
            Glide.with(context).clear(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type covers the whole list.
        return 0;
    }

    public interface AppItemClickListener {
        void onAppItemClick(int position, View v);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private RelativeLayout container;
        private TextView title;

        AppViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivApp);
            container = itemView.findViewById(R.id.containerApp);
            title = itemView.findViewById(R.id.tvTitle);
            // Only the container listens for taps, and the holder itself is that listener.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onAppItemClick(getAdapterPosition(), v);
        }
    }
}
