/*
 * Opens a mail composer addressed to its value through an ACTION_SENDTO "mailto:" link and reports
 * SENDEMAIL, even when no mail app starts.
 */
package ru.vellavio.adwired.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.vellavio.adwired.ActionItem;

/**
 * Starts a mail to the advertiser's address.
 */
public class SendEmailMenuElement extends BaseMenuElement {

    public SendEmailMenuElement(Context context, String address) {
        super(context, address);
    }

    @Override
    public ActionItem execute(Context context) {
        startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + m_Value)));
        return ActionItem.SENDEMAIL;
    }
}
