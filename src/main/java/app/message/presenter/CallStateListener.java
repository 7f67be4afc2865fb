/*
 * Listens for phone call-state changes to show caller details for incoming calls and to notify a
 * service when the line goes idle. When the phone rings with a number of at least 11 characters,
 * it asks the contact provider, through the bridge, for the first contact matching that number. If
 * a match comes back, its display name and organisation name go to PhoneService for display. On
 * every return to idle it starts PhoneService with the state as an extra, and exceptions thrown
 * while handling a change are caught and printed.
 */
package app.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.service.PhoneService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import core.net.ResponseCallback;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallStateListener extends PhoneStateListener {
    /**
     * Held for the listener's lifetime and used both for the bridge lookup and for starting
     * PhoneService.
     */
    public final Context context;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        try {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (!TextUtils.isEmpty(incomingNumber)) {
                    // Only numbers of 11 or more characters are looked up; a 10-character number
                    // returns here. A null or empty number skips the whole block at the check
                    // above.
                    if (incomingNumber.length() < 11) {
                        return;
                    }
                    // Asks for page 1 with a page size of 1, so at most the first matching contact
                    // is used.
                    Map<String, String> param = new HashMap<>();
                    param.put("method", "searchContactsWithKeyword");
                    param.put("keyword", incomingNumber);
                    param.put("currentpageindex", "1");
                    param.put("pagesize", "1");
                    CcimBridge.getInstance().invoke(context, "contact.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject obj) {
                            // The "infolist" array of the response is parsed into a list of string
                            // maps, one per contact.
                            List<Map<String, String>> infoList = new Gson().fromJson(obj.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                            String text = "";
                            if (infoList != null && !infoList.isEmpty()) {
                                // Two lines: display name, a newline, then organisation name. A
                                // missing key is concatenated as the text "null", so the text is
                                // non-empty whenever any contact came back.
                                text = infoList.get(0).get("displayname") + "\n" + infoList.get(0).get("ouname");
                            }
                            // The captured state here is always the ringing state, because the
                            // lookup is only started from that branch.
                            if (!TextUtils.isEmpty(text))
                                PhoneService.showCallerInfo(context, text, state);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject obj) {

                        }
                    });

                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Runs on every idle transition, whether or not caller info was shown, and passes
                // the state under the "phoneState" extra.
                Intent intent = new Intent(context, PhoneService.class);
                intent.putExtra("phoneState", state);
                context.startService(intent);
            }
        } catch (Exception e) {
            // Failures while building the request or starting the service are only printed, so
            // they never propagate out of the telephony callback.
            e.printStackTrace();
        }
    }
}
