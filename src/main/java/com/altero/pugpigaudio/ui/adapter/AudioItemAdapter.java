package com.altero.pugpigaudio.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The player's list: an "up next" header, the queue or an empty-queue cell, a "history" header
 * and the played tracks.
 */
// filled by: Audio: queue and playback service, and the audio player screen
public class AudioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Audio: queue and playback service, and the audio player screen");
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public TextView getTitle() {
            throw unfilled();
        }

        public View getContainer() {
            throw unfilled();
        }

        public View getSeparator() {
            throw unfilled();
        }
    }

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public AudioViewHolder(View itemView) {
            super(itemView);
        }

        public View getContainer() {
            throw unfilled();
        }

        public TextView getTitle() {
            throw unfilled();
        }

        public TextView getSubtitle() {
            throw unfilled();
        }

        public TextView getSeparator() {
            throw unfilled();
        }

        public TextView getDuration() {
            throw unfilled();
        }

        public View getArt() {
            throw unfilled();
        }

        public ImageView getDownload() {
            throw unfilled();
        }

        public ImageView getDownloading() {
            throw unfilled();
        }

        public ImageView getHandle() {
            throw unfilled();
        }
    }

    public static class EmptyQueueHolder extends RecyclerView.ViewHolder {
        public EmptyQueueHolder(View itemView) {
            super(itemView);
        }

        public TextView getMessage() {
            throw unfilled();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw unfilled();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        throw unfilled();
    }

    @Override
    public int getItemCount() {
        throw unfilled();
    }
}
