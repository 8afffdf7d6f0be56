// Stands in for ExoPlayer 2's com.google.android.exoplayer2.source.ExtractorMediaSource: a URI and the factory of the DataSource that reads it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Keeps only the URI and factory; ExoPlayer's class is a MediaSource that extracts samples.
 */
public final class ExtractorMediaSource {

    public final DataSource.Factory dataSourceFactory;
    public final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
