// Stands in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory: its sources read file: URIs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        // Reads the URI path as a local file whatever the scheme; ExoPlayer's DefaultDataSource
        // also handles http, asset and content URIs.
        return new DataSource() {
            private volatile FileInputStream in;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                in = new FileInputStream(dataSpec.uri.getPath());
                return in.getChannel().size();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return in.read(buffer, offset, readLength);
            }

            @Override
            public void close() throws IOException {
                if (in != null) {
                    in.close();
                }
            }
        };
    }
}
