/*
 * Banner kinds; INVALID stands for a missing or unrecognised type.
 */
package ru.vellavio.adwired;

public enum AWBannerType {
    INVALID, STANDART, SLIM, FULLSCREEN
}
