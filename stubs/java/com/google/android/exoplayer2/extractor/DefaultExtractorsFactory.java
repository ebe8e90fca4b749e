/* Stand-in for ExoPlayer r2.1's DefaultExtractorsFactory (see ExtractorsFactory). */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
