/*
 * Listener interface with the single no-argument callback onStop.
 */
package ru.vellavio.adwired.events;

public interface OnStopListener {
    void onStop();
}
