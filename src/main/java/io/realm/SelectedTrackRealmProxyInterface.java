/*
 * Accessor contract for a selected track: a long id and timestamp, plus artist, track, image,
 * Google Play and YouTube strings, each with a getter and a setter. DataManager queries the track
 * and timestamp fields by these names.
 */
package io.realm;

public interface SelectedTrackRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$artist();
    public void realmSet$artist(String value);
    public String realmGet$track();
    public void realmSet$track(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$googlePlay();
    public void realmSet$googlePlay(String value);
    public String realmGet$youtube();
    public void realmSet$youtube(String value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
