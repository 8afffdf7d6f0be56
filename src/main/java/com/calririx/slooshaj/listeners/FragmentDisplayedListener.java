/*
 * Declares one no-argument callback, displayed, for implementers to be notified through.
 */
package com.calririx.slooshaj.listeners;

public interface FragmentDisplayedListener {
    void displayed();
}
