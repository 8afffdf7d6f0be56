// Stands in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray (a type in EventListener only).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
