/*
 * Starts a phone call straight away by firing ACTION_CALL with a tel: URI built from the number,
 * from any Context the caller has.
 */
package ui.action.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Places phone calls (the caller has the CALL_PHONE permission).
 */
public class PhoneDialer {
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // A context that is not an Activity has no task to launch into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
