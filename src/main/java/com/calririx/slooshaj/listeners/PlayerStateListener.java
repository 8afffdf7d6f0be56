/*
 * Declares one callback that passes the player state as a string.
 */
package com.calririx.slooshaj.listeners;

public interface PlayerStateListener {
    void playerState(String state);
}
