/*
 * Maps the display's rotation to a screen orientation by first deciding whether the device is
 * naturally portrait, then indexing a table in rotation order.
 */
package ru.vellavio.adwired;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

class Utilites {

    /**
     * The screen's orientation from the display's rotation, for devices whose natural
     * orientation is portrait as well as landscape.
     */
    static ORIENTATION_TYPE getScreenOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // When turned by 90 or 270, the axes are swapped: a 1080x1920 phone at ROTATION_90 reports
        // 1920x1080, width beats height, so it counts as naturally portrait.
        boolean naturalPortrait = turned ? dm.widthPixels > dm.heightPixels : dm.heightPixels >= dm.widthPixels;
        ORIENTATION_TYPE[] order = naturalPortrait
                ? new ORIENTATION_TYPE[]{ORIENTATION_TYPE.PORTRAIT, ORIENTATION_TYPE.LANDSCAPE,
                ORIENTATION_TYPE.REVERSE_PORTRAIT, ORIENTATION_TYPE.REVERSE_LANDSCAPE}
                : new ORIENTATION_TYPE[]{ORIENTATION_TYPE.LANDSCAPE, ORIENTATION_TYPE.PORTRAIT,
                ORIENTATION_TYPE.REVERSE_LANDSCAPE, ORIENTATION_TYPE.REVERSE_PORTRAIT};
        // Surface rotations are 0 to 3, so they index the table directly; that phone at
        // ROTATION_90 gives order[1], LANDSCAPE.
        return order[rotation];
    }
}
