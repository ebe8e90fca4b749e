/* Stand-in for ExoPlayer r2.1's DataSource. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    /** @return the length of the data, or -1 when it is not known */
    long open(DataSpec dataSpec) throws IOException;

    /** @return the number of bytes read, or -1 at the end of the data */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
