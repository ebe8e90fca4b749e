/* Stand-in for ExoPlayer r2.1's ExtractorsFactory; the stand-in decodes nothing, as audio output is a device that is not rebuilt. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
