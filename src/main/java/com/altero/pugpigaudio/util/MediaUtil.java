/*
 * Builds a playable media browser item from an id, URIs, artwork, title and subtitle. The duration
 * travels in the description's extras under the standard metadata duration key.
 */
package com.altero.pugpigaudio.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

public class MediaUtil {

    public static MediaBrowserCompat.MediaItem buildItem(String mediaId, Uri mediaUri, Uri iconUri, Bitmap iconBitmap, CharSequence title, CharSequence subtitle, long duration) {

        Bundle bundle = new Bundle();
        // Any non-positive duration is stored as -1, so 0 becomes -1 while 90000 is kept.
        bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration > 0 ? duration : -1L);

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setMediaUri(mediaUri);
        builder.setIconUri(iconUri);
        builder.setIconBitmap(iconBitmap);
        builder.setTitle(title);
        builder.setSubtitle(subtitle);
        builder.setExtras(bundle);

        return new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

}
