package com.altero.pugpigaudio.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The queue, history and position of the audio player, kept across runs.
 * The first track of the queue is the current one; the history holds the played tracks, the most
 * recent first. An instance is a snapshot of what was last saved until save() writes it back.
 */
public class AudioPlayerCache {
    private static final String PREFERENCES = "audio_player";
    private static final String KEY = "cache";
    /**
     * Static, so all instances share them. Only changed() runs them, and always on the main
     * thread.
     */
    private static final ArrayList<Runnable> observers = new ArrayList<>();
    /**
     * Ids of the items being downloaded. They are kept only in memory, so a restart forgets them.
     */
    private static final HashSet<String> downloading = new HashSet<>();

    private final ArrayList<AudioItem> queue = new ArrayList<>();
    private final ArrayList<AudioItem> history = new ArrayList<>();
    private long position;
    private boolean offline;

    /**
     * Each instance reads the saved state afresh. When two instances are edited at once, the one
     * saved last overwrites the other.
     */
    public AudioPlayerCache() {
        String saved = preferences().getString(KEY, null);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            readItems(json.getJSONArray("queue"), queue);
            readItems(json.getJSONArray("history"), history);
            position = json.getLong("position");
            offline = json.getBoolean("offline");
        } catch (JSONException e) {
            // After a corrupt save, whatever was read before the error stays and the rest keeps
            // its defaults.
            e.printStackTrace();
        }
    }

    public static boolean hasAudio() {
        return new AudioPlayerCache().getCurrent() != null;
    }

    private static SharedPreferences preferences() {
        return PugpigAudioPlayer.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void readItems(JSONArray array, ArrayList<AudioItem> items) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // A missing key gives null, so image, title and subtitle are optional. Id, source,
            // duration and metadata must be present, or reading stops.
            String image = json.optString("image", null);
            AudioItem item = new AudioItem(json.getString("id"), Uri.parse(json.getString("source")), image == null ? null : Uri.parse(image), null,
                    json.optString("title", null), json.optString("subtitle", null), json.getLong("duration"));
            JSONObject metadata = json.getJSONObject("metadata");
            for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Metadata values are read back as strings.
                item.addMetaData(key, metadata.getString(key));
            }
            items.add(item);
        }
    }

    private static JSONArray writeItems(List<AudioItem> items) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            AudioItem item = items.get(i);
            JSONObject json = new JSONObject();
            JSONUtil.put(json, "id", item.getId());
            JSONUtil.put(json, "source", item.getSourceUri().toString());
            // A null value leaves the key out.
            JSONUtil.put(json, "image", item.getImageUri() == null ? null : item.getImageUri().toString());
            JSONUtil.put(json, "title", item.getTitle());
            JSONUtil.put(json, "subtitle", item.getSubtitle());
            JSONUtil.put(json, "duration", item.getDuration());
            JSONUtil.put(json, "metadata", new JSONObject(item.getMetadata()));
            JSONUtil.put(array, i, json);
        }
        return array;
    }

    public void save() {
        JSONObject json = new JSONObject();
        JSONUtil.put(json, "queue", writeItems(queue));
        JSONUtil.put(json, "history", writeItems(history));
        JSONUtil.put(json, "position", position);
        JSONUtil.put(json, "offline", offline);
        // apply() writes to disk in the background, but reads later in this process already see
        // the new value.
        preferences().edit().putString(KEY, json.toString()).apply();
        // Every save notifies the observers, even one that changed nothing.
        changed();
    }

    /**
     * The playing track, or null when the queue is empty.
     */
    public AudioItem getCurrent() {
        return queue.isEmpty() ? null : queue.get(0);
    }

    public ArrayList<AudioItem> getQueue() {
        // The live list: changes made through it last only if save() follows.
        return queue;
    }

    public ArrayList<AudioItem> getHistory() {
        return history;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Now puts the items first, next puts them after the current track, neither appends them.
     */
    public void add(List<AudioItem> items, boolean next, boolean now) {
        if (now) {
            // The saved position belonged to the old current track, so playing now restarts from
            // 0.
            queue.addAll(0, items);
            position = 0;
        } else if (next && !queue.isEmpty()) {
            queue.addAll(1, items);
        } else {
            queue.addAll(items);
        }
    }

    /**
     * Makes the queued item the current track; without keepQueue it is the only one left.
     */
    public void select(AudioItem item, boolean keepQueue) {
        // Removes every queued copy of the item by id, so it never ends up in the queue twice.
        for (Iterator<AudioItem> queued = queue.iterator(); queued.hasNext(); ) {
            if (queued.next().getId().equals(item.getId())) {
                queued.remove();
            }
        }
        if (!keepQueue) {
            queue.clear();
        }
        // Then puts it first, to play from 0, ahead of whatever was current.
        add(Collections.singletonList(item), true, true);
    }

    /**
     * Keeps the current track and replaces the ones after it.
     */
    public void setUpNext(List<AudioItem> upNext) {
        // min keeps index 1 valid on an empty queue. Then nothing is cleared, and upNext becomes
        // the whole queue with its first item current.
        queue.subList(Math.min(1, queue.size()), queue.size()).clear();
        queue.addAll(upNext);
    }

    /**
     * Moves the current track to the history; the next one starts from the beginning.
     */
    public void finishCurrent() {
        if (!queue.isEmpty()) {
            // The newest entry goes to index 0, where restorePrevious takes it from.
            history.add(0, queue.remove(0));
        }
        position = 0;
    }

    /**
     * Puts the last played track back in front of the queue, or restarts the current one.
     */
    public void restorePrevious() {
        // With no history the current track stays, and only its position resets.
        if (!history.isEmpty()) {
            queue.add(0, history.remove(0));
        }
        position = 0;
    }

    public void clear() {
        // The history and the offline setting both survive a clear.
        queue.clear();
        position = 0;
    }

    /**
     * Where the offline copy of the item is kept.
     */
    public static File localFile(AudioItem item) {
        // The id is URI-encoded, so an id with slashes or spaces still makes a single file name
        // inside the audio folder.
        return new File(new File(PugpigAudioPlayer.getContext().getFilesDir(), "audio"), Uri.encode(item.getId()));
    }

    /**
     * The offline copy when there is one, otherwise the item's own uri.
     */
    public static Uri playableUri(AudioItem item) {
        File file = localFile(item);
        // The .part file written during a download does not match, so only a finished copy is
        // played.
        return file.exists() ? Uri.fromFile(file) : item.getSourceUri();
    }

    public static synchronized boolean isDownloading(AudioItem item) {
        return downloading.contains(item.getId());
    }

    /**
     * Marks the item; false when it was already marked so.
     */
    public static synchronized boolean setDownloading(AudioItem item, boolean isDownloading) {
        // HashSet add and remove return false when nothing changed. downloadTracks relies on this
        // to skip an item already in progress.
        return isDownloading ? downloading.add(item.getId()) : downloading.remove(item.getId());
    }

    public static void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public static void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    /**
     * Runs the observers on the main thread: the queue, a download or the playback changed.
     */
    public static void changed() {
        // Any thread may call this. Off the main thread it reposts itself, so the observers run
        // there, but later rather than at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(AudioPlayerCache::changed);
            return;
        }
        // Runs over a copy, so an observer may remove itself while it runs.
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }
}
