/*
 * Holds the fields of one current-track answer and compares two such answers field by field, so a
 * caller can tell whether the playing track really changed. Two null answers count as equal, and a
 * null answer never equals a non-null one.
 */
package ru.meldatro.radio.model.pojo;

import android.text.TextUtils;

/**
 * The current track as the server's gettags2 answer describes it.
 */
public class RadioTags {

    private long id;
    private String artist;
    private String track;
    private String image;
    private String googlePlay;
    private String youtube;

    /**
     * Compare two tags (that can be null) by their content.
     * @return true if both null or equal in every field
     */
    public static boolean bothNullOrEquals(RadioTags firstTags, RadioTags secondTags) {
        // With one side null, reference comparison gives false, and with both null it gives true,
        // so no field is read from a null object.
        if (firstTags == null || secondTags == null) {
            return firstTags == secondTags;
        }
        // TextUtils.equals treats two null strings as equal. Tags whose track is null on both
        // sides still match, as long as the ids and the other fields agree.
        return firstTags.id == secondTags.id
                && TextUtils.equals(firstTags.artist, secondTags.artist)
                && TextUtils.equals(firstTags.track, secondTags.track)
                && TextUtils.equals(firstTags.image, secondTags.image)
                && TextUtils.equals(firstTags.googlePlay, secondTags.googlePlay)
                && TextUtils.equals(firstTags.youtube, secondTags.youtube);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }
}
