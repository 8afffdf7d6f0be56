// Stands in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Returns the length, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** May be called from another thread to abort a read in progress. */
    void close() throws IOException;
}
