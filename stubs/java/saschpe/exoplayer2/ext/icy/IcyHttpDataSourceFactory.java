// Stands in for the ExoPlayer ICY extension's saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory: makes IcyHttpDataSources over an OkHttpClient.
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.OkHttpClient;

public final class IcyHttpDataSourceFactory implements DataSource.Factory {

    private final Builder builder;

    private IcyHttpDataSourceFactory(Builder builder) {
        this.builder = builder;
    }

    @Override
    public DataSource createDataSource() {
        return new IcyHttpDataSource(builder.client, builder.transferListener, builder.headersListener,
                builder.metadataListener);
    }

    public static final class Builder {
        private final OkHttpClient client;
        private TransferListener<? super DataSource> transferListener;
        private IcyHttpDataSource.IcyHeadersListener headersListener;
        private IcyHttpDataSource.IcyMetadataListener metadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        public Builder setTransferListener(TransferListener<? super DataSource> transferListener) {
            this.transferListener = transferListener;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener headersListener) {
            this.headersListener = headersListener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener metadataListener) {
            this.metadataListener = metadataListener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
