// Stands in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultAllocator.
package com.google.android.exoplayer2.upstream;

/**
 * Only stores its arguments and allocates nothing.
 */
public class DefaultAllocator {

    private final boolean trimOnReset;
    private final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
