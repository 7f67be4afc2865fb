// Stand-in for the IM plugin "ccim": the provider actions the app calls.
package com.quaralia.ccim.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quaralia.ccim.ui.ImStandInActivity;

import core.net.ResponseCallback;
import im.bridge.CcimBridge;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Action openNewPage (method goChatting, goChattingSendFile, goSearch, goCreateGroup, goSetting, goLogoutPC)
 * opens {@link ImStandInActivity} naming the method and its parameters. Action serverOperation: getGroupInfo
 * {groupid} answers {groupid, groupname}, getRoomInfo {roomid} answers {roomid, roomname} (the name is the id),
 * getPCLoginState answers {state "1" signed in on a PC / "0", devicestring, mutmobilenoti "1"} (signed in until
 * goLogoutPC is asked), logout ends the stand-in's session ({@link #isLoggedOut()}).
 */
public class CcimProvider implements CcimBridge.Provider {
    private static final String[] PAGES = {"goChatting", "goChattingSendFile", "goSearch", "goCreateGroup", "goSetting", "goLogoutPC"};
    private static volatile boolean loggedOut;
    private static volatile boolean pcLoggedIn = true;

    /** True after serverOperation logout, until the next page is opened. */
    public static boolean isLoggedOut() {
        return loggedOut;
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params.get("method");
        JsonObject answer = new JsonObject();
        if ("openNewPage".equals(action) && Arrays.asList(PAGES).contains(method)) {
            loggedOut = false;
            pcLoggedIn = pcLoggedIn && !"goLogoutPC".equals(method);
            Intent intent = new Intent(context, ImStandInActivity.class);
            intent.putExtra(ImStandInActivity.EXTRA_REQUEST, method + " " + new TreeMap<>(params));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if ("serverOperation".equals(action) && "getGroupInfo".equals(method)) {
            answer.addProperty("groupid", params.get("groupid"));
            answer.addProperty("groupname", params.get("groupid"));
        } else if ("serverOperation".equals(action) && "getRoomInfo".equals(method)) {
            answer.addProperty("roomid", params.get("roomid"));
            answer.addProperty("roomname", params.get("roomid"));
        } else if ("serverOperation".equals(action) && "getPCLoginState".equals(method)) {
            answer.addProperty("state", pcLoggedIn ? "1" : "0");
            answer.addProperty("devicestring", "Windows");
            answer.addProperty("mutmobilenoti", "1");
        } else if ("serverOperation".equals(action) && "logout".equals(method)) {
            loggedOut = true;
        } else {
            if (callback != null) {
                callback.onFailure(-1, "IM stand-in: no " + action + " " + method, null);
            }
            return;
        }
        if (callback != null) {
            callback.onResponse(answer);
        }
    }
}
