// Stands in for ExoPlayer 2's com.google.android.exoplayer2.DefaultLoadControl.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * Only holds the allocator and is not a LoadControl, unlike ExoPlayer's class, which decides when
 * buffering continues.
 */
public class DefaultLoadControl {

    private final DefaultAllocator allocator;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
    }
}
