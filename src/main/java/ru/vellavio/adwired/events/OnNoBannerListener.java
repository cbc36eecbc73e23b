/*
 * Listener interface with the single no-argument callback onNoBanner.
 */
package ru.vellavio.adwired.events;

public interface OnNoBannerListener {
    void onNoBanner();
}
