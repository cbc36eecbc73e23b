package ru.vellavio.adwired.menu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.vellavio.adwired.ActionItem;

/**
 * One thing a banner offers: execute does it and gives the action to report to the ad server.
 */
public abstract class BaseMenuElement {

    protected final String m_Value;
    private String m_Title;

    public BaseMenuElement(Context context, String value) {
        m_Value = value;
        m_Title = value;
    }

    public String getTitle() {
        return m_Title;
    }

    public void setTitle(String title) {
        m_Title = title;
    }

    public abstract ActionItem execute(Context context);

    /**
     * Starts the activity that handles the intent; a device with none only logs it.
     */
    protected void startActivity(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AWMenu", "Can't start " + intent + ": " + e.getMessage());
        }
    }
}
