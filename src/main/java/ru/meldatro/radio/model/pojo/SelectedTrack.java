/*
 * Holds one saved track stored by Realm, keyed by id, with artist, track, image, googlePlay and
 * youtube strings and a timestamp. The public getters and setters and the all-fields constructor
 * go through the realmGet$/realmSet$ accessors, so a Realm proxy subclass overriding them works
 * against the database while a plain instance uses its own fields. The expanded flag is not stored
 * and exists only in memory.
 */
package ru.meldatro.radio.model.pojo;

import io.realm.RealmObject;
import io.realm.SelectedTrackRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class SelectedTrack extends RealmObject implements SelectedTrackRealmProxyInterface {

    /**
     * Realm primary key, so two stored tracks cannot share an id.
     */
    @PrimaryKey
    private long id;
    private String artist;
    private String track;
    private String image;
    private String googlePlay;
    private String youtube;
    private long timestamp;

    /**
     * Not persisted by Realm; each constructor sets it to false, so every new instance starts
     * collapsed.
     */
    @Ignore
    private boolean isExpanded;

    public SelectedTrack() {
        // A Realm proxy instance gets its object context before any accessor is used; a plain
        // instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        isExpanded = false;
    }

    /**
     * Builds an unmanaged track with every stored field filled in one call.
     */
    public SelectedTrack(long id, String artist, String track, String image, String googlePlay, String youtube, long timestamp) {
        // The context is injected before the setters below, because on a proxy those setters act
        // through that context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        isExpanded = false;
        // Values go through realmSet$ rather than straight into the fields, so a proxy overriding
        // the setters receives them too.
        realmSet$id(id);
        realmSet$artist(artist);
        realmSet$track(track);
        realmSet$image(image);
        realmSet$googlePlay(googlePlay);
        realmSet$youtube(youtube);
        realmSet$timestamp(timestamp);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getArtist() {
        return realmGet$artist();
    }

    public void setArtist(String artist) {
        realmSet$artist(artist);
    }

    public String getTrack() {
        return realmGet$track();
    }

    public void setTrack(String track) {
        realmSet$track(track);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public String getGooglePlay() {
        return realmGet$googlePlay();
    }

    public void setGooglePlay(String googlePlay) {
        realmSet$googlePlay(googlePlay);
    }

    public String getYoutube() {
        return realmGet$youtube();
    }

    public void setYoutube(String youtube) {
        realmSet$youtube(youtube);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public String realmGet$artist() {
        return artist;
    }

    @Override
    public String realmGet$googlePlay() {
        return googlePlay;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$track() {
        return track;
    }

    @Override
    public String realmGet$youtube() {
        return youtube;
    }

    @Override
    public void realmSet$artist(String artist) {
        this.artist = artist;
    }

    @Override
    public void realmSet$googlePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$track(String track) {
        this.track = track;
    }

    @Override
    public void realmSet$youtube(String youtube) {
        this.youtube = youtube;
    }
}
