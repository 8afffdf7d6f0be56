/*
 * Declares one no-argument callback that implementers run when noConnection is signalled.
 */
package com.calririx.slooshaj.listeners;

public interface NoConnectionListener {
    void noConnection();
}
