package ru.vellavio.adwired.menu;

import android.content.Context;
import android.widget.Toast;

import ru.vellavio.adwired.ActionItem;

/**
 * Asks the advertiser to call back: the request is the CALLBACK action reported to the ad
 * server, and the user is told it was sent.
 */
public class CallBackMenuElement extends BaseMenuElement {

    public CallBackMenuElement(Context context, String phone) {
        super(context, phone);
    }

    @Override
    public ActionItem execute(Context context) {
        Toast.makeText(context, "Заявка на обратный звонок отправлена", Toast.LENGTH_SHORT).show();
        return ActionItem.CALLBACK;
    }
}
