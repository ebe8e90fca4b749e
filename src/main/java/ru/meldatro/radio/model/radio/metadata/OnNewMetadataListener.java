/*
 * Callback that receives a stream's address with its newly read title.
 */
package ru.meldatro.radio.model.radio.metadata;

public interface OnNewMetadataListener {
    void onNewStreamTitle(String url, String newStreamTitle);
}
