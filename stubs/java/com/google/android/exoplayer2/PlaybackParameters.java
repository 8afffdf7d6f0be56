// Stands in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters (a type in EventListener only).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
