/* Stand-in for ExoPlayer r2.1's TrackSelectionArray, a type of the listener's callbacks. */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
