/* Stand-in for ExoPlayer r2.1's DefaultTrackSelector (see TrackSelector). */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector implements TrackSelector {
}
