package ru.vellavio.adwired.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.vellavio.adwired.ActionItem;

/**
 * Opens the link in a viewer; with type "video" the link is opened as a video.
 */
public class OpenLinkMenuElement extends BaseMenuElement {

    private String m_Type;

    public OpenLinkMenuElement(Context context, String url) {
        super(context, url);
    }

    public void setType(String type) {
        m_Type = type;
    }

    @Override
    public ActionItem execute(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the exact lower-case "video" counts, and the same test picks the reported action,
        // so the intent and the report always agree.
        if ("video".equals(m_Type)) {
            intent.setDataAndType(Uri.parse(m_Value), "video/*");
        } else {
            intent.setData(Uri.parse(m_Value));
        }
        startActivity(context, intent);
        return "video".equals(m_Type) ? ActionItem.OPENVIDEO : ActionItem.OPENLINK;
    }
}
