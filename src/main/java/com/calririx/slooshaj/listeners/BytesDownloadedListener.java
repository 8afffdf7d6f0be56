/*
 * Declares a callback pair for passing a byte count and for resetting it.
 */
package com.calririx.slooshaj.listeners;

public interface BytesDownloadedListener {
    void setBytes(long bytes);
    void reset();
}
