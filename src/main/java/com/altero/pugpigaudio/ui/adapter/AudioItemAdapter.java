/*
 * Lays out one flat list over two backing lists. Position 0 is the up-next header, positions 1 to
 * queuedRows() hold queued tracks or a single empty-queue cell, the next position is the history
 * header, and the rest are history tracks. setItems replaces both lists and redraws everything.
 * getItemViewType, getItem and getItemCount share the same position arithmetic, so they must
 * change together. Queued rows are dragged only by their handle; each move swaps entries in the
 * local queue, and a copy of the new order goes to the Listener when the drag ends.
 */
package com.altero.pugpigaudio.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;
import com.altero.pugpigaudio.util.UriUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player's list: an "up next" header, the queue or an empty-queue cell, a "history" header
 * and the played tracks.
 */
public class AudioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the values only need to be distinct.
     */
    private static final int QUEUED_HEADER = 0;
    private static final int QUEUED_AUDIO = 1;
    private static final int EMPTY_QUEUE = 2;
    private static final int HISTORY_HEADER = 3;
    private static final int HISTORY_AUDIO = 4;

    /**
     * What the list's cells ask of the player.
     */
    public interface Listener {
        void onQueuedAudioSelected(AudioItem audioItem);

        void onDownloadSelected(AudioItem audioItem);

        void onQueueReordered(List<AudioItem> queued);
    }

    /**
     * Tracks after the current one, in display order; drags reorder this list in place.
     */
    private final ArrayList<AudioItem> queued = new ArrayList<>();
    private final ArrayList<AudioItem> history = new ArrayList<>();
    private final Listener listener;
    /**
     * Drag-only helper: up and down drag directions and 0 swipe directions, so rows can never be
     * swiped away.
     */
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only queued tracks can be picked up; headers, the empty cell and history rows report
            // no drag directions.
            return viewHolder.getItemViewType() == QUEUED_AUDIO ? super.getDragDirs(recyclerView, viewHolder) : 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start from the handle's touch listener in onCreateViewHolder, not from a long
            // press anywhere on the row.
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            // Refuses to drop onto a header, the empty cell or a history row, which keeps a
            // dragged track inside the queue section.
            if (to.getItemViewType() != QUEUED_AUDIO) {
                return false;
            }
            // Adapter positions are one past queue indexes because of the header at 0; dragging
            // from position 3 to 2 swaps queued[2] and queued[1].
            Collections.swap(queued, from.getBindingAdapterPosition() - 1, to.getBindingAdapterPosition() - 1);
            // Mirrors the swap in the view so the row animates without a full rebind.
            notifyItemMoved(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
            return true;
        }

        // Swipe directions are 0 in the callback's constructor, so there is nothing to handle
        // here.
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs once the interaction with the row ends; the listener gets a copy, so later
            // drags in this adapter don't change the list it received.
            listener.onQueueReordered(new ArrayList<>(queued));
        }
    });

    public AudioItemAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Looks child views up by resource name through ResourceUtil on every call; the holders below
     * cache no views.
     */
    private static <T extends View> T find(View itemView, String name) {
        return itemView.findViewById(ResourceUtil.getId(name));
    }

    /**
     * Holder shared by both headers; which header it is shows only in its view type and in the UI
     * event callback it was passed to.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public TextView getTitle() {
            return find(itemView, "audio_header_title");
        }

        public View getContainer() {
            return find(itemView, "audio_header_container");
        }

        public View getSeparator() {
            return find(itemView, "audio_header_separator");
        }
    }

    /**
     * Holder for queued and history tracks alike; onBindViewHolder hides the download, spinner and
     * handle views on history rows.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public AudioViewHolder(View itemView) {
            super(itemView);
        }

        public View getContainer() {
            return find(itemView, "audio_item_container");
        }

        public TextView getTitle() {
            return find(itemView, "audio_item_title");
        }

        public TextView getSubtitle() {
            return find(itemView, "audio_item_subtitle");
        }

        public TextView getSeparator() {
            return find(itemView, "audio_item_separator");
        }

        public TextView getDuration() {
            return find(itemView, "audio_item_duration");
        }

        public ImageView getArt() {
            return find(itemView, "audio_item_art");
        }

        public ImageView getDownload() {
            return find(itemView, "audio_item_download");
        }

        public ImageView getDownloading() {
            return find(itemView, "audio_item_downloading");
        }

        public ImageView getHandle() {
            return find(itemView, "audio_item_handle");
        }
    }

    public static class EmptyQueueHolder extends RecyclerView.ViewHolder {
        public EmptyQueueHolder(View itemView) {
            super(itemView);
        }

        public TextView getMessage() {
            return find(itemView, "audio_empty_queue_message");
        }
    }

    /**
     * Shows the item's image, a local image file, or the notification's fallback image.
     */
    public static void showArt(ImageView art, AudioItem audioItem) {
        // An in-memory bitmap wins over the URI; a URI that isn't a local file is not loaded here
        // and gets the fallback image instead.
        if (audioItem.getImage() != null) {
            art.setImageBitmap(audioItem.getImage());
        } else if (UriUtil.isLocalFile(audioItem.getImageUri())) {
            art.setImageURI(audioItem.getImageUri());
        } else {
            art.setImageBitmap(PugpigAudioPlayer.getServiceNotificationDelegate().getFallbackImage());
        }
    }

    /**
     * Shows the tracks after the current one and the played ones.
     */
    public void setItems(List<AudioItem> queued, List<AudioItem> history) {
        // Copies into the adapter's own lists, so the caller's lists, such as the subList view the
        // fragment passes, are not held here.
        this.queued.clear();
        this.queued.addAll(queued);
        this.history.clear();
        this.history.addAll(history);
        // Rows can appear or vanish in both sections, so the whole list is redrawn instead of
        // diffed.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private int queuedRows() {
        // The queue section always takes at least one row, so an empty queue still shows the
        // empty-queue cell.
        return Math.max(1, queued.size());
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 queued and 3 history tracks: 0 header, 1–2 queued, 3 history header, 4–6 history.
        // With an empty queue: 0 header, 1 empty cell, 2 history header, 3 onward history.
        if (position == 0) {
            return QUEUED_HEADER;
        } else if (position <= queuedRows()) {
            return queued.isEmpty() ? EMPTY_QUEUE : QUEUED_AUDIO;
        }
        return position == queuedRows() + 1 ? HISTORY_HEADER : HISTORY_AUDIO;
    }

    private AudioItem getItem(int position) {
        // Valid only for track rows; the history index subtracts the queue rows and both headers,
        // so with 2 queued tracks position 4 maps to history[0].
        return getItemViewType(position) == QUEUED_AUDIO ? queued.get(position - 1) : history.get(position - queuedRows() - 2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each holder is handed to the UI event listener right after inflation, so styling done
        // there runs once per holder, not on every bind.
        UIEventListener uiEventListener = PugpigAudioPlayer.getUIEventListener();
        if (viewType == QUEUED_HEADER || viewType == HISTORY_HEADER) {
            HeaderViewHolder header = new HeaderViewHolder(inflater.inflate(ResourceUtil.getLayoutId("view_audio_header"), parent, false));
            if (viewType == QUEUED_HEADER) {
                uiEventListener.onQueuedHeaderCreated(header);
            } else {
                uiEventListener.onHistoryHeaderCreated(header);
            }
            return header;
        } else if (viewType == EMPTY_QUEUE) {
            EmptyQueueHolder emptyQueue = new EmptyQueueHolder(inflater.inflate(ResourceUtil.getLayoutId("view_audio_empty_queue"), parent, false));
            uiEventListener.onEmptyQueueCreated(emptyQueue);
            return emptyQueue;
        }
        AudioViewHolder audio = new AudioViewHolder(inflater.inflate(ResourceUtil.getLayoutId("view_audio_item"), parent, false));
        if (viewType == QUEUED_AUDIO) {
            // Reads the holder's position at click time, because drags move a holder away from the
            // position it was created for.
            audio.itemView.setOnClickListener(view -> listener.onQueuedAudioSelected(getItem(audio.getBindingAdapterPosition())));
            audio.getDownload().setOnClickListener(view -> listener.onDownloadSelected(getItem(audio.getBindingAdapterPosition())));
            // Touching the handle starts the drag at once; returning false leaves the event for
            // other handlers too.
            audio.getHandle().setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(audio);
                }
                return false;
            });
            uiEventListener.onQueuedAudioCreated(audio);
        } else {
            uiEventListener.onHistoryAudioCreated(audio);
        }
        return audio;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers and the empty cell get fixed content when they are created, so there is nothing
        // to bind.
        if (!(holder instanceof AudioViewHolder)) {
            return;
        }
        AudioViewHolder audio = (AudioViewHolder) holder;
        AudioItem audioItem = getItem(position);
        audio.getTitle().setText(audioItem.getTitle());
        audio.getSubtitle().setText(audioItem.getSubtitle());
        // A track without a known duration hides the separator and leaves the duration text empty.
        boolean hasDuration = audioItem.getDuration() != AudioItem.NO_DURATION;
        audio.getSeparator().setVisibility(hasDuration ? View.VISIBLE : View.GONE);
        audio.getDuration().setText(hasDuration ? TimeUtil.getReadableTime(audioItem.getDuration()) : "");
        showArt(audio.getArt(), audioItem);

        boolean isQueued = holder.getItemViewType() == QUEUED_AUDIO;
        // History rows never show the download spinner. A track whose playable URI is already a
        // local file gets no download button.
        boolean isDownloading = isQueued && AudioPlayerCache.isDownloading(audioItem);
        boolean isLocal = UriUtil.isLocalFile(AudioPlayerCache.playableUri(audioItem));
        audio.getDownload().setVisibility(isQueued && !isDownloading && !isLocal ? View.VISIBLE : View.GONE);
        audio.getDownloading().setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        audio.getHandle().setVisibility(isQueued ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Header, queue rows (at least one), history header, then history; with no tracks at all
        // the list still has 3 rows.
        return 1 + queuedRows() + 1 + history.size();
    }
}
