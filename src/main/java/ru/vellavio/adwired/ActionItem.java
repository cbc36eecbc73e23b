package ru.vellavio.adwired;

/**
 * What the user did with a banner, as reported to the ad server.
 */
public enum ActionItem {
    SHOWN, CLOSE, CANCEL, ADVOPEN, OPENLINK, OPENVIDEO, PHONECALL, SENDEMAIL, SHOWONMAP, CALLBACK
}
