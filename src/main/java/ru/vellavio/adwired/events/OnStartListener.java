/*
 * Listener interface with the single no-argument callback onStart.
 */
package ru.vellavio.adwired.events;

public interface OnStartListener {
    void onStart();
}
