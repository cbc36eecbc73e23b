/*
 * Opens a map search for its value as a "geo:0,0?q=" query, URI-encoded so that spaces and commas
 * survive, and reports SHOWONMAP even when no map app starts.
 */
package ru.vellavio.adwired.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.vellavio.adwired.ActionItem;

/**
 * Shows the advertiser's address on a map.
 */
public class ShowOnMapMenuElement extends BaseMenuElement {

    public ShowOnMapMenuElement(Context context, String place) {
        super(context, place);
    }

    @Override
    public ActionItem execute(Context context) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(m_Value))));
        return ActionItem.SHOWONMAP;
    }
}
