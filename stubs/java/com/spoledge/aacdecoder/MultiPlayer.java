// Stands in for aacdecoder-android's com.spoledge.aacdecoder.MultiPlayer: reads an ICY stream on its own thread and reports to the PlayerCallback (no decoding, no audio output).
package com.spoledge.aacdecoder;

import java.io.InterruptedIOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import saschpe.exoplayer2.ext.icy.IcyStream;

public class MultiPlayer {

    private static final int AUDIO_BUFFER_CAPACITY_MS = 1500;

    private final PlayerCallback playerCallback;
    private final OkHttpClient client = new OkHttpClient();
    private boolean responseCodeCheckEnabled = true;
    private volatile Playback playback;

    public MultiPlayer(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setResponseCodeCheckEnabled(boolean responseCodeCheckEnabled) {
        this.responseCodeCheckEnabled = responseCodeCheckEnabled;
    }

    public void playAsync(String url) {
        playback = new Playback(url, responseCodeCheckEnabled);
        Thread thread = new Thread(playback, "MultiPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        Playback current = playback;
        if (current != null) {
            current.stop();
        }
    }

    /**
     * Never calls playerAudioTrackCreated, since no AudioTrack is made, unlike the library player.
     */
    private final class Playback implements Runnable {
        private final String url;
        private final boolean checkResponseCode;
        private volatile boolean stopped;
        private volatile IcyStream stream;

        Playback(String url, boolean checkResponseCode) {
            this.url = url;
            this.checkResponseCode = checkResponseCode;
        }

        void stop() {
            stopped = true;
            IcyStream current = stream;
            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public void run() {
            try {
                IcyStream icyStream = new IcyStream(client, url, checkResponseCode, fields -> {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        playerCallback.playerMetadata(field.getKey(), field.getValue());
                    }
                });
                stream = icyStream;
                if (stopped) {
                    icyStream.close();
                    throw new InterruptedIOException("stopped");
                }
                playerCallback.playerStarted();
                for (Map.Entry<String, String> header : icyStream.icyHeaders().entrySet()) {
                    playerCallback.playerMetadata(header.getKey(), header.getValue());
                }
                int bitRate = icyStream.bitRate();
                byte[] buffer = new byte[4096];
                for (int read; (read = icyStream.read(buffer, 0, buffer.length)) != -1; ) {
                    // Estimated from the one chunk just read rather than from a real audio buffer:
                    // 4096 bytes at a bit rate of 128 give 4096*8/128 = 256, capped at 1500; a bit
                    // rate of 0 gives 0.
                    int bufferedMs = bitRate > 0 ? Math.min(read * 8 / bitRate, AUDIO_BUFFER_CAPACITY_MS) : 0;
                    playerCallback.playerPCMFeedBuffer(true, bufferedMs, AUDIO_BUFFER_CAPACITY_MS);
                }
                playerCallback.playerStopped(0);
            } catch (Exception e) {
                if (stopped) {
                    playerCallback.playerStopped(0);
                } else {
                    playerCallback.playerException(e);
                }
            }
        }
    }
}
