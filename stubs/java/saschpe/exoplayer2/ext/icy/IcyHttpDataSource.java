// Stands in for the ICY extension's saschpe.exoplayer2.ext.icy IcyHttpDataSource: an ICY stream as an ExoPlayer DataSource; ICY listeners are called on the main looper.
package saschpe.exoplayer2.ext.icy;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.OkHttpClient;

public final class IcyHttpDataSource implements DataSource {

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /**
     * Carries only the bit rate; the extension's IcyHeaders also carries the station's name, genre
     * and URL.
     */
    public static final class IcyHeaders {
        private final int bitRate;

        IcyHeaders(int bitRate) {
            this.bitRate = bitRate;
        }

        public int getBitRate() {
            return bitRate;
        }
    }

    /**
     * Only StreamTitle is kept; the extension's IcyMetadata also gives the StreamUrl.
     */
    public static final class IcyMetadata {
        private final String streamTitle;

        IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private final TransferListener<? super DataSource> transferListener;
    private final IcyHeadersListener headersListener;
    private final IcyMetadataListener metadataListener;
    private IcyStream stream;
    private boolean opened;
    private boolean closed;

    IcyHttpDataSource(OkHttpClient client, TransferListener<? super DataSource> transferListener,
            IcyHeadersListener headersListener, IcyMetadataListener metadataListener) {
        this.client = client;
        this.transferListener = transferListener;
        this.headersListener = headersListener;
        this.metadataListener = metadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        IcyStream icyStream = new IcyStream(client, dataSpec.uri.toString(), true, fields -> {
            if (metadataListener != null) {
                IcyMetadata metadata = new IcyMetadata(fields.get("StreamTitle"));
                mainHandler.post(() -> metadataListener.onIcyMetaData(metadata));
            }
        });
        synchronized (this) {
            if (closed) {
                icyStream.close();
                throw new InterruptedIOException("closed while opening");
            }
            stream = icyStream;
            opened = true;
            if (transferListener != null) {
                transferListener.onTransferStart(this, dataSpec);
            }
        }
        if (headersListener != null && !icyStream.icyHeaders().isEmpty()) {
            IcyHeaders headers = new IcyHeaders(icyStream.bitRate());
            mainHandler.post(() -> headersListener.onIcyHeaders(headers));
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = stream.read(buffer, offset, readLength);
        if (read > 0 && transferListener != null) {
            transferListener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public synchronized void close() {
        closed = true;
        if (opened) {
            opened = false;
            stream.cancel();
            if (transferListener != null) {
                transferListener.onTransferEnd(this);
            }
        }
    }
}
