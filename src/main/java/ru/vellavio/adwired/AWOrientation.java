package ru.vellavio.adwired;

/**
 * One orientation a banner knows: isOrigin tells whether the banner is shown in it.
 */
public class AWOrientation {
    public ORIENTATION_TYPE type = ORIENTATION_TYPE.INVALID;
    public boolean isOrigin;
}
