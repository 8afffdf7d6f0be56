/*
 * Declares four no-argument callbacks for play, pause, next and previous presses.
 */
package com.calririx.slooshaj.listeners;

public interface ServiceBtnListener {
    void onPlayPressed();
    void onPausePressed();
    void onNextPressed();
    void onPreviousPressed();
}
