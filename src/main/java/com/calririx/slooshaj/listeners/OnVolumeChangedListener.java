/*
 * Declares one callback that passes an integer volume to the implementer.
 */
package com.calririx.slooshaj.listeners;

public interface OnVolumeChangedListener {
    void onVolumeChanged(int volume);
}
