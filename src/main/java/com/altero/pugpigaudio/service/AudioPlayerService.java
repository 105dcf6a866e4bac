/*
 * Queue state is read and written only through fresh AudioPlayerCache instances, so each step sees
 * what was last saved; the MediaPlayer and the loaded item are the service's own state. Intents
 * from send reach onStartCommand, which routes them into the same session callback the system
 * controls use. load prepares the cache's current track asynchronously and start then plays it in
 * the foreground; completion and skips save the cache and call load again. update pushes the state
 * to the session, the notification and the cache observers after each change, and the static
 * running field lets screens read it.
 */
package com.altero.pugpigaudio.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.util.MediaUtil;
import com.altero.pugpigaudio.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the queue that AudioPlayerCache keeps: its first track, then the next ones as each
 * finishes. Screens send it their controls as intents; the media session takes the system's.
 */
public class AudioPlayerService extends MediaBrowserServiceCompat {

    public static final String ACTION_PLAY_NOW = "play_now";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREVIOUS = "previous";
    public static final String ACTION_SKIP_AHEAD = "skip_ahead";
    public static final String ACTION_SKIP_BEHIND = "skip_behind";
    public static final String ACTION_SEEK = "seek";
    public static final String ACTION_PLAYBACK_RATE = "playback_rate";
    public static final String ACTION_STOP = "stop";
    private static final String EXTRA_VALUE = "value";
    private static final String ROOT_ID = "root";
    private static final String PLAYER_CHANNEL = "audio_player";
    private static final String DOWNLOADER_CHANNEL = "audio_downloader";
    private static final int PLAYER_NOTIFICATION = 1;
    private static final int DOWNLOADER_NOTIFICATION = 2;
    /**
     * Fast forward and rewind move 15 seconds; positions are in milliseconds, as MediaPlayer
     * reports them.
     */
    private static final long SKIP_MS = 15000;
    /**
     * One thread runs the downloads one at a time, in the order downloadTracks queues them.
     */
    private static final ExecutorService downloader = Executors.newSingleThreadExecutor();

    /**
     * The service while it is created, for the screens to read the playback state.
     */
    private static AudioPlayerService running;

    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * The track the player was made for, null after stop; compared by id with the cache's current
     * track to tell whether the queue has moved on.
     */
    private AudioItem loaded;
    /**
     * True between prepareAsync and onPrepared; while set, position and duration come from the
     * cache and item, and seek and pause do nothing.
     */
    private boolean preparing;
    /**
     * Kept across tracks and applied on every start; 1 is normal speed.
     */
    private float playbackRate = 1f;
    /**
     * Any cache change tells media browser clients to reload the root's children.
     */
    private final Runnable queueObserver = () -> notifyChildrenChanged(ROOT_ID);

    private final MediaSessionCompat.Callback controls = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            AudioItem current = new AudioPlayerCache().getCurrent();
            // Reloads when nothing is loaded or the cache's first track is no longer the loaded
            // one, for example after addTracks put new items first; otherwise it resumes the
            // player.
            if (current == null || loaded == null || player == null || !loaded.getId().equals(current.getId())) {
                load();
            } else if (!preparing && !player.isPlaying()) {
                analytics().trackAudioPlay(loaded, player.getCurrentPosition(), player.getDuration());
                start();
            }
        }

        @Override
        public void onPause() {
            if (player != null && !preparing && player.isPlaying()) {
                analytics().trackAudioPause(loaded, player.getCurrentPosition(), player.getDuration());
                player.pause();
                // Saving the position lets a later load, even in a new service, resume from here.
                savePosition();
                // Detach leaves the notification showing for the paused track while the service is
                // no longer foreground.
                ServiceCompat.stopForeground(AudioPlayerService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
                update();
            }
        }

        @Override
        public void onSkipToNext() {
            if (loaded != null) {
                // Analytics are sent before the cache changes, so they name the track being left.
                analytics().trackAudioSkipNext(loaded, position(), duration());
            }
            AudioPlayerCache cache = new AudioPlayerCache();
            // finishCurrent moves the head to history and zeroes the position, so load starts the
            // next track at 0; with an empty queue load stops the service.
            cache.finishCurrent();
            cache.save();
            load();
        }

        @Override
        public void onSkipToPrevious() {
            if (loaded != null) {
                analytics().trackAudioSkipPrevious(loaded, position(), duration());
            }
            AudioPlayerCache cache = new AudioPlayerCache();
            // With no history, restorePrevious only zeroes the position, so load restarts the
            // current track from 0.
            cache.restorePrevious();
            cache.save();
            load();
        }

        @Override
        public void onSeekTo(long position) {
            if (player != null && !preparing) {
                // Clamped to 0 through the duration; rewinding 15000 from 4000 ms seeks to 0.
                player.seekTo((int) Math.max(0, Math.min(position, player.getDuration())));
                update();
            }
        }

        @Override
        public void onFastForward() {
            // position() falls back to the saved position while preparing, but onSeekTo ignores
            // that case.
            onSeekTo(position() + SKIP_MS);
        }

        @Override
        public void onRewind() {
            onSeekTo(position() - SKIP_MS);
        }

        @Override
        public void onSetPlaybackSpeed(float speed) {
            // A rate set while paused or preparing is stored and applied by the next start.
            playbackRate = speed;
            // The static isPlaying reads this instance through the running field.
            if (isPlaying()) {
                applyPlaybackRate();
            }
            update();
        }

        @Override
        public void onStop() {
            stop();
        }
    };

    /**
     * (true, true) puts the items first and plays them now, (true, false) puts them after the
     * current track, (false, false) appends them. The queue changes at once; the service plays it.
     */
    public static void addTracks(Activity activity, ArrayList<AudioItem> audioItems, boolean next, boolean now) {
        // The cache is saved before the service starts, so the service's load reads the new queue.
        AudioPlayerCache cache = new AudioPlayerCache();
        cache.add(audioItems, next, now);
        cache.save();
        PugpigAudioPlayer.addAudioActionButtonToActivity(activity);
        for (AudioItem audioItem : audioItems) {
            analytics().trackAudioAddToQueue(audioItem);
        }
        // In offline mode the added tracks start downloading at once, alongside playback.
        if (cache.isOffline()) {
            downloadTracks(audioItems);
        }
        // Without now, a null action reaches the default case, which loads the queue only when
        // nothing is loaded, so a playing track is not interrupted.
        send(activity, now ? ACTION_PLAY_NOW : null, 0);
    }

    /**
     * Clears the queue and stops playing.
     */
    public static void removeTracks(Activity activity) {
        AudioPlayerCache cache = new AudioPlayerCache();
        cache.clear();
        cache.save();
        analytics().trackAudioClear();
        // The queue is cleared and saved first, so nothing is left to resume; if the service was
        // not running, this creates it only to stop it.
        send(activity, ACTION_STOP, 0);
    }

    /**
     * Starts the service with one of the actions; with none it plays the queue unless it already
     * has a track loaded. The value is the position in ms to seek to or the playback rate.
     */
    public static void send(Context context, String action, float value) {
        // The value travels as a float extra and onStartCommand casts a seek back to long;
        // positions up to 2^24 ms, about 4.6 hours, stay exact.
        context.startService(new Intent(context, AudioPlayerService.class).setAction(action).putExtra(EXTRA_VALUE, value));
    }

    public static boolean isPlaying() {
        // False while preparing, whatever the player says, and false with no created service.
        return running != null && running.player != null && !running.preparing && running.player.isPlaying();
    }

    public static boolean isPreparing() {
        return running != null && running.preparing;
    }

    /**
     * The position in the current track, from the player when it has one ready.
     */
    public static long playbackPosition() {
        // Without a service or a loaded track, the last saved position is given.
        return running != null && running.loaded != null ? running.position() : new AudioPlayerCache().getPosition();
    }

    /**
     * The length of the current track, or AudioItem.NO_DURATION when unknown.
     */
    public static long playbackDuration() {
        // Falls back to the duration stored on the cache's current track.
        if (running != null && running.loaded != null) {
            return running.duration();
        }
        AudioItem current = new AudioPlayerCache().getCurrent();
        return current == null ? AudioItem.NO_DURATION : current.getDuration();
    }

    public static float playbackRate() {
        return running != null ? running.playbackRate : 1f;
    }

    /**
     * Copies the tracks that have no local copy into local files, one at a time, with a
     * notification on the downloader channel while they download.
     */
    public static void downloadTracks(List<AudioItem> audioItems) {
        for (AudioItem audioItem : audioItems) {
            // Skips items already local or already downloading; setDownloading tests and marks in
            // one synchronized call, so the same track is not queued twice.
            if (UriUtil.isLocalFile(AudioPlayerCache.playableUri(audioItem)) || !AudioPlayerCache.setDownloading(audioItem, true)) {
                continue;
            }
            // Observers see the downloading state before the download begins.
            AudioPlayerCache.changed();
            downloader.execute(() -> {
                Context context = PugpigAudioPlayer.getContext();
                ServiceNotificationDelegate delegate = PugpigAudioPlayer.getServiceNotificationDelegate();
                // From Android O a notification needs its channel, so the channel is made before
                // each download.
                createChannel(context, DOWNLOADER_CHANNEL, delegate.getDownloaderChannelName());
                NotificationManagerCompat notifications = NotificationManagerCompat.from(context);
                // One notification id serves all downloads; since they run one at a time, it shows
                // the current track and is cancelled after each.
                notifications.notify(DOWNLOADER_NOTIFICATION, new NotificationCompat.Builder(context, DOWNLOADER_CHANNEL)
                        .setSmallIcon(delegate.getSmallIcon())
                        .setContentTitle(delegate.getDownloaderChannelName())
                        .setContentText(audioItem.getTitle())
                        .setProgress(0, 0, true)
                        .setOngoing(true)
                        .build());
                File file = AudioPlayerCache.localFile(audioItem);
                // The data goes to a .part file and is renamed only when complete, so playableUri,
                // which checks the final file, never picks a half-written one.
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(audioItem.getSourceUri().toString()).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                    // Closing before the rename flushes all bytes; the try closes it again, which
                    // does nothing for an already closed FileOutputStream.
                    out.close();
                    part.renameTo(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed download removes the partial file, so a later request starts over.
                    part.delete();
                }
                notifications.cancel(DOWNLOADER_NOTIFICATION);
                // The mark is cleared after success and failure alike, so the item can be
                // requested again.
                AudioPlayerCache.setDownloading(audioItem, false);
                AudioPlayerCache.changed();
            });
        }
    }

    private static AudioPlayerAnalytics analytics() {
        return PugpigAudioPlayer.getAnalyticsManager();
    }

    private static void createChannel(Context context, String id, String name) {
        // Channels exist only from Android O; older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static state methods see this instance; onDestroy clears it only if no
        // newer instance replaced it.
        running = this;
        session = new MediaSessionCompat(this, "AudioPlayerService");
        session.setCallback(controls);
        // The session token lets media browser clients and the system's controls reach the
        // controls callback.
        setSessionToken(session.getSessionToken());
        // The observer list is static, so onDestroy must remove this observer or the list keeps
        // the destroyed service.
        AudioPlayerCache.addObserver(queueObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A switch on a null String throws, so a null intent or action becomes the empty string,
        // which takes the default case.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        // The value is 0 when absent.
        float value = intent == null ? 0 : intent.getFloatExtra(EXTRA_VALUE, 0);
        switch (action) {
            case ACTION_PLAY_NOW:
                // Play now always reloads, even the same track, so the new head of the queue
                // starts from the position 0 that add saved.
                load();
                break;
            case ACTION_PLAY:
                controls.onPlay();
                break;
            case ACTION_PAUSE:
                controls.onPause();
                break;
            case ACTION_NEXT:
                controls.onSkipToNext();
                break;
            case ACTION_PREVIOUS:
                controls.onSkipToPrevious();
                break;
            case ACTION_SKIP_AHEAD:
                controls.onFastForward();
                break;
            case ACTION_SKIP_BEHIND:
                controls.onRewind();
                break;
            case ACTION_SEEK:
                controls.onSeekTo((long) value);
                break;
            case ACTION_PLAYBACK_RATE:
                controls.onSetPlaybackSpeed(value);
                break;
            case ACTION_STOP:
                controls.onStop();
                break;
            default:
                // With no action, a loaded track keeps its state; only an idle service starts the
                // queue.
                if (loaded == null) {
                    load();
                }
        }
        // Not sticky: if the process is killed, the system does not recreate the service; the
        // cache still holds the queue and position.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saved before release, which nulls the player the position is read from.
        savePosition();
        release();
        session.release();
        AudioPlayerCache.removeObserver(queueObserver);
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, whatever its package.
        return new BrowserRoot(ROOT_ID, null);
    }

    /**
     * The children are the queued tracks, the current one first.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        for (AudioItem item : new AudioPlayerCache().getQueue()) {
            // Built from the cache as last saved, so changes reported through queueObserver show
            // up here.
            children.add(MediaUtil.buildItem(item.getId(), item.getSourceUri(), item.getImageUri(), item.getImage(), item.getTitle(), item.getSubtitle(), item.getDuration()));
        }
        result.sendResult(children);
    }

    /**
     * With no ready player, falls back to the saved position, which is where load will seek.
     */
    private long position() {
        return player != null && !preparing ? player.getCurrentPosition() : new AudioPlayerCache().getPosition();
    }

    private long duration() {
        // While preparing, the duration comes from the item, which may be AudioItem.NO_DURATION.
        return player != null && !preparing ? player.getDuration() : loaded.getDuration();
    }

    /**
     * Prepares the current track, from its saved position, and plays it when ready; stops when
     * the queue is empty.
     */
    private void load() {
        // Releasing first drops any earlier player, so its listeners no longer fire for an old
        // track.
        release();
        AudioPlayerCache cache = new AudioPlayerCache();
        loaded = cache.getCurrent();
        if (loaded == null) {
            stop();
            return;
        }
        // Captured before the asynchronous prepare, so the seek uses the position saved when
        // loading began.
        long startPosition = cache.getPosition();
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedPlayer -> {
            // Cleared before start, since start and update read the player only when not
            // preparing.
            preparing = false;
            if (startPosition > 0) {
                preparedPlayer.seekTo((int) startPosition);
            }
            analytics().trackAudioStartedPlaying(loaded, startPosition, preparedPlayer.getDuration());
            start();
        });
        player.setOnCompletionListener(completedPlayer -> {
            analytics().trackAudioTrackComplete(loaded, completedPlayer.getDuration());
            // The finished track goes to history and the next one loads from 0; at the end of the
            // queue load stops the service.
            AudioPlayerCache finished = new AudioPlayerCache();
            finished.finishCurrent();
            finished.save();
            load();
        });
        player.setOnErrorListener((failedPlayer, what, extra) -> {
            release();
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            update();
            // Returning true marks the error handled, so the completion listener is not also
            // called; loaded stays set with no player, so the next play reloads and retries the
            // track.
            return true;
        });
        Uri uri = AudioPlayerCache.playableUri(loaded);
        try {
            // Local files are passed as a path, other tracks as the URI string.
            player.setDataSource(UriUtil.isLocalFile(uri) ? uri.getPath() : uri.toString());
            // Set only once setDataSource succeeds; on an IOException the player is released and
            // loaded stays set, so update reports the track as paused.
            preparing = true;
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            release();
        }
        update();
    }

    private void start() {
        player.start();
        applyPlaybackRate();
        session.setActive(true);
        // Going foreground on each start keeps playback running in the background; pause detaches
        // it again.
        startForeground(PLAYER_NOTIFICATION, notification());
        update();
    }

    private void applyPlaybackRate() {
        player.setPlaybackParams(new PlaybackParams().setSpeed(playbackRate));
    }

    private void savePosition() {
        AudioPlayerCache cache = new AudioPlayerCache();
        // Saves only while the cache's current track is still the loaded one, so a position is
        // never written onto another track after the queue changed; loaded is set whenever a
        // player exists.
        if (player != null && !preparing && cache.getCurrent() != null && cache.getCurrent().getId().equals(loaded.getId())) {
            cache.setPosition(player.getCurrentPosition());
            cache.save();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            // Nulled so later calls see no player; preparing is reset because a released player
            // will not call onPrepared.
            player = null;
        }
        preparing = false;
    }

    private void stop() {
        release();
        loaded = null;
        session.setActive(false);
        // Remove drops the foreground notification; the cancel also clears one posted by update
        // after a pause detached it.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        NotificationManagerCompat.from(this).cancel(PLAYER_NOTIFICATION);
        update();
        // The service ends once no clients are bound; onDestroy then saves the position and
        // releases the session.
        stopSelf();
    }

    /**
     * Tells the session, the notification and the observers of the cache what is playing.
     */
    private void update() {
        // Every action is advertised in every state; the state is stopped with nothing loaded,
        // buffering while preparing, else playing or paused, with the position from
        // playbackPosition.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED)
                .setState(loaded == null ? PlaybackStateCompat.STATE_STOPPED : preparing ? PlaybackStateCompat.STATE_BUFFERING
                        : isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, playbackPosition(), playbackRate)
                .build());
        // Metadata and the notification refresh only with a loaded track, since notification reads
        // loaded.
        if (loaded != null) {
            session.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, loaded.getId())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, loaded.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, loaded.getSubtitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration())
                    .build());
            NotificationManagerCompat.from(this).notify(PLAYER_NOTIFICATION, notification());
        }
        // Screens observing the cache learn of play state changes through this too, and
        // queueObserver refreshes the browser children.
        AudioPlayerCache.changed();
    }

    private Notification notification() {
        ServiceNotificationDelegate delegate = PugpigAudioPlayer.getServiceNotificationDelegate();
        createChannel(this, PLAYER_CHANNEL, delegate.getAudioPlayerChannelName());
        // A track without its own bitmap uses the delegate's fallback image.
        Bitmap image = loaded.getImage() != null ? loaded.getImage() : delegate.getFallbackImage();
        // MediaStyle with the session token lets the system show this as the session's media
        // notification.
        return new NotificationCompat.Builder(this, PLAYER_CHANNEL)
                .setSmallIcon(delegate.getSmallIcon())
                .setContentTitle(loaded.getTitle())
                .setContentText(loaded.getSubtitle())
                .setLargeIcon(image)
                .setContentIntent(PugpigAudioPlayer.getUIEventListener().getAudioNotificationPendingIntent())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(session.getSessionToken()))
                .build();
    }
}
