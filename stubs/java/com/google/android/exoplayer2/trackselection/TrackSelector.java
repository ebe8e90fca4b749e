/* Stand-in for ExoPlayer r2.1's TrackSelector; a radio stream has one track, so there is nothing to select. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelector {
}
