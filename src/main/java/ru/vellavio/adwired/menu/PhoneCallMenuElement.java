/*
 * Opens the dialer with its value behind "tel:"; ACTION_DIAL leaves placing the call to the user,
 * and the method reports PHONECALL even when no dialer starts.
 */
package ru.vellavio.adwired.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.vellavio.adwired.ActionItem;

/**
 * Opens the dialer with the advertiser's number.
 */
public class PhoneCallMenuElement extends BaseMenuElement {

    public PhoneCallMenuElement(Context context, String phone) {
        super(context, phone);
    }

    @Override
    public ActionItem execute(Context context) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_Value)));
        return ActionItem.PHONECALL;
    }
}
