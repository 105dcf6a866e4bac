package com.altero.pugpigaudio.domain;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.UUID;

/**
 * A track description that is passed through Parcel. The parcel's field order must stay identical
 * between writeToParcel and the Parcel constructor.
 */
public class AudioItem implements Parcelable {
    /**
     * A duration of -1 means unknown. Any value of zero or less given to the constructors is
     * stored as this.
     */
    public static final long NO_DURATION = -1;
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String id;
    private final Uri sourceUri;
    private final Uri imageUri;
    private final String title;
    private final String subtitle;
    private long duration = NO_DURATION;
    private Bitmap image;
    private HashMap<String, String> metadata = new HashMap<>();

    /**
     * Generates a random uuid used as the id
     * @param sourceUri the uri from where to get the audio to play
     * @param imageUri optional image uri
     * @param image optional bitmap
     * @param title title of the track
     * @param subtitle subtitle of the track
     * @param duration duration of the track; a non-positive value is stored as NO_DURATION
     */
    public AudioItem(Uri sourceUri, Uri imageUri, Bitmap image, String title, String subtitle, long duration) {
        this(UUID.randomUUID().toString(), sourceUri, imageUri, image, title, subtitle, duration);
    }

    protected AudioItem(Parcel in) {
        id = in.readString();
        sourceUri = in.readParcelable(Uri.class.getClassLoader());
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        // The bitmap is parcelled whole, so a large image adds its full pixel data to the parcel
        // size.
        image = in.readParcelable(Bitmap.class.getClassLoader());
        title = in.readString();
        subtitle = in.readString();
        duration = in.readLong();

        // Metadata travels as a Bundle of strings, since a HashMap has no Parcel form here.
        // Entries are copied back into the map one by one.
        Bundle bundle = in.readBundle(Bundle.class.getClassLoader());

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                metadata.put(key, bundle.getString(key));
            }
        }
    }

    /**
     * @param id the caller must provide a unique id
     * @param sourceUri the uri from where to get the audio to play
     * @param imageUri optional image uri
     * @param image optional bitmap
     * @param title title of the track
     * @param subtitle subtitle of the track
     * @param duration duration of the track; a non-positive value is stored as NO_DURATION
     */
    public AudioItem(String id, Uri sourceUri, Uri imageUri, Bitmap image, String title, String subtitle, long duration) {
        this.id = id;
        this.sourceUri = sourceUri;
        this.imageUri = imageUri;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
        // For example, a duration of 0 or -5 is stored as NO_DURATION (-1), while 1200 is kept as
        // 1200.
        this.duration = (duration > 0) ? duration : NO_DURATION;
    }

    public void addMetaData(String key, String value) {
        metadata.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public Bitmap getImage() {
        return image;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * This returns the live map, so changes by the caller alter this item and what is later
     * parcelled.
     */
    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(sourceUri, flags);
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(image, flags);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeLong(duration);

        // The Bundle is written even when the map is empty, so the reader always finds one to
        // read.
        Bundle bundle = new Bundle();

        for (String key : metadata.keySet()) {
            bundle.putString(key, metadata.get(key));
        }

        dest.writeBundle(bundle);
    }
}
