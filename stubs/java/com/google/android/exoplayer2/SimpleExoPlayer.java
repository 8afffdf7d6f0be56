// Stands in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer: prepare reads the source on a loading thread, reporting states (no decoding, no audio output).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The renderers factory, track selector and load control are only stored; nothing selects tracks
 * or limits buffering, as ExoPlayer's player would.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final DefaultRenderersFactory renderersFactory;
    private final DefaultTrackSelector trackSelector;
    private final DefaultLoadControl loadControl;
    private Loading loading;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Takes only an ExtractorMediaSource, where ExoPlayer's prepare accepts any MediaSource; any
     * earlier read is canceled before the new one starts.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        cancelLoading();
        loading = new Loading(mediaSource);
        setState(STATE_BUFFERING);
        loading.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public void stop() {
        cancelLoading();
        setState(STATE_IDLE);
    }

    /** Nothing is decoded, so there is no position to move: each prepare reads its source from the start. */
    public void seekTo(long positionMs) {
    }

    public void release() {
        cancelLoading();
        listeners.clear();
    }

    private void cancelLoading() {
        if (loading != null) {
            loading.canceled = true;
            loading.closeSource();
            loading = null;
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        mainHandler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    /** Reads the source into a small buffer, discarding the bytes, until the end or until canceled. */
    private final class Loading extends Thread {
        final DataSource dataSource;
        final DataSpec dataSpec;
        volatile boolean canceled;

        Loading(ExtractorMediaSource source) {
            super("ExoPlayer:Loader");
            setDaemon(true);
            dataSource = source.dataSourceFactory.createDataSource();
            dataSpec = new DataSpec(source.uri);
        }

        @Override
        public void run() {
            try {
                dataSource.open(dataSpec);
                byte[] buffer = new byte[4096];
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read != -1) {
                    // READY is reported as soon as the first read returns bytes, whereas ExoPlayer
                    // reports it only once decoded media is buffered.
                    onMain(() -> setState(STATE_READY));
                }
                while (read != -1) {
                    read = dataSource.read(buffer, 0, buffer.length);
                }
                onMain(() -> setState(STATE_ENDED));
            } catch (Exception e) {
                onMain(() -> {
                    ExoPlaybackException error = new ExoPlaybackException(e);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                    setState(STATE_IDLE);
                });
            } finally {
                closeSource();
            }
        }

        void closeSource() {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
        }

        private void onMain(Runnable event) {
            mainHandler.post(() -> {
                if (loading == this && !canceled) {
                    event.run();
                }
            });
        }
    }
}
