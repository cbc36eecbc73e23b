/*
 * Holds one banner's settings and menu as AWCore's parser fills them in, and turns the menu into a
 * list dialog. createElement maps each raw menu entry to a menu element class by its command.
 * Picking a dialog row runs that element and passes the action it returns to AWCore.sendAction,
 * together with the place and this banner.
 */
package ru.vellavio.adwired;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import ru.vellavio.adwired.menu.BaseMenuElement;
import ru.vellavio.adwired.menu.CallBackMenuElement;
import ru.vellavio.adwired.menu.OpenLinkMenuElement;
import ru.vellavio.adwired.menu.PhoneCallMenuElement;
import ru.vellavio.adwired.menu.SendEmailMenuElement;
import ru.vellavio.adwired.menu.ShowOnMapMenuElement;

/**
 * One banner as the ad server sends it. AWCore fills the fields while parsing.
 */
public class AWBanner {

    String m_Id;
    /**
     * Stays INVALID when the reply has no type element or names a type the enum lacks.
     */
    AWBannerType m_Type = AWBannerType.INVALID;
    String m_Content;
    /**
     * True only when the reply contains an advanced_content element, even one with empty text.
     */
    boolean m_IsAdvanced;
    String m_AdvancedContent;
    boolean m_IsDirectInteraction;
    boolean m_IsCloseable;
    float m_AutohideDelay;
    float m_CloseButtonDelay;
    /**
     * One entry per orientation element, kept in the order the reply lists them.
     */
    public ArrayList<AWOrientation> m_alOrientations = new ArrayList<AWOrientation>();
    /** Menu entries as {command, title, argument}, with the commands of adwired: links. */
    final ArrayList<String[]> m_alMenu = new ArrayList<String[]>();

    public String getId() { return m_Id; }
    public AWBannerType getType() { return m_Type; }
    public String getContent() { return m_Content; }
    public boolean isAdvanced() { return m_IsAdvanced; }
    public String getAdvancedContent() { return m_AdvancedContent; }
    public boolean isDirectInteraction() { return m_IsDirectInteraction; }
    public boolean isCloseable() { return m_IsCloseable; }
    public float getAutohideDelay() { return m_AutohideDelay; }
    public float getCloseButtonDelay() { return m_CloseButtonDelay; }

    /**
     * A dialog listing the banner's menu, or null when it has none; picking an entry runs it and
     * reports its action for this place.
     */
    public AlertDialog getMenuForContext(final Context context, final char placeId) {
        // Entries whose command createElement doesn't know are dropped here, so the dialog offers
        // only entries it can run.
        final ArrayList<BaseMenuElement> elements = new ArrayList<BaseMenuElement>();
        for (String[] entry : m_alMenu) {
            BaseMenuElement element = createElement(context, entry[0], entry[2]);
            if (element != null) {
                element.setTitle(entry[1]);
                elements.add(element);
            }
        }
        // With no runnable entry there is no dialog at all, so callers must check for null.
        if (elements.isEmpty()) {
            return null;
        }
        // titles is built in the same order as elements, so the clicked row index which picks the
        // matching element.
        String[] titles = new String[elements.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = elements.get(i).getTitle();
        }
        return new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // execute runs first, and the action it returns is what gets reported; sendAction
                // drops a null action.
                AWCore.getInstance(context).sendAction(placeId, AWBanner.this, elements.get(which).execute(context));
            }
        }).create();
    }

    private static BaseMenuElement createElement(Context context, String command, String argument) {
        // Commands match regardless of case: the entry {"TEL", "Call us", "123"} becomes a phone
        // element with value "123", titled "Call us" by the caller.
        if (command.equalsIgnoreCase("http")) {
            return new OpenLinkMenuElement(context, argument);
        } else if (command.equalsIgnoreCase("video")) {
            // The video command reuses the link element and only marks its type, which changes the
            // intent's MIME type and the reported action.
            OpenLinkMenuElement video = new OpenLinkMenuElement(context, argument);
            video.setType("video");
            return video;
        } else if (command.equalsIgnoreCase("tel")) {
            return new PhoneCallMenuElement(context, argument);
        } else if (command.equalsIgnoreCase("mailto")) {
            return new SendEmailMenuElement(context, argument);
        } else if (command.equalsIgnoreCase("map")) {
            return new ShowOnMapMenuElement(context, argument);
        } else if (command.equalsIgnoreCase("callback")) {
            return new CallBackMenuElement(context, argument);
        }
        // Unknown commands give null, which getMenuForContext skips.
        return null;
    }
}
