package ru.meldatro.radio.model.pojo;

import android.text.TextUtils;

/**
 * Plain artist/title pair. Both fields start as "" and clear() resets them to "", so an unparsed
 * or cleared instance never hands null to a view.
 */
public class BasicTrackInfo {

    public String artist = "";
    public String title = "";

    public void clear() {
        artist = "";
        title = "";
    }

    /**
     * Compare two objects (that can be null)
     * @param firstTag first object
     * @param secondTag second object
     * @return true if both null or equal (by their internal state)
     */
    public static boolean bothNullOrEquals(BasicTrackInfo firstTag, BasicTrackInfo secondTag) {
        if (firstTag == null) {
            return (secondTag == null);
        } else {
            return firstTag.equalsTrackInfo(secondTag);
        }
    }

    /**
     * Compare internal state of passed object with current one.
     * Comparing using Strings, as TextUtils.equals() for null safe.
     * @param trackInfo object to check
     * @return true if equal by internal state
     */
    private boolean equalsTrackInfo(BasicTrackInfo trackInfo) {
        // TextUtils.equals also treats two null fields as equal.
        if (trackInfo == null) return false;
        return (TextUtils.equals(this.artist, trackInfo.artist) &&
                TextUtils.equals(this.title, trackInfo.title));
    }
}
