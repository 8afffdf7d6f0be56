// Stands in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (its Factory only).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    /**
     * Stores the meter only and creates no track selections.
     */
    public static final class Factory {

        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
