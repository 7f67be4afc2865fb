package com.quaralia.app.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import app.contact.db.ContactDatabase;
import app.update.ProviderConfig;
import butterknife.internal.DebouncingOnClickListener;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** Shared steps of the contact tests: zhangsan of 交易中心 signed in, a fresh contact database. */
public final class ContactTestSupport {
    public static final String ZHAOLIU = "5b1f1c7e-0004-4c2a-9a51-000000000004";
    public static final String SUNQI = "5b1f1c7e-0005-4c2a-9a51-000000000005";

    private ContactTestSupport() {
    }

    /** zhangsan is signed in (token and user info), with the IM stand-in as chat plugin; no local organisation. */
    public static void signIn(PlatformServer server) throws Exception {
        MessageSetTestSupport.signIn(server);
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\","
                + "\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\",\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}");
        UserSession.getInstance().setLoggedIn(true);
        ProviderConfig.getInstance().save();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        forgetDatabase();
    }

    /** A new process: the database helper of the last test is dropped with its file. */
    public static void forgetDatabase() {
        if (ContactDatabase.instance != null) {
            ContactDatabase.instance.close();
            ContactDatabase.instance = null;
        }
        RuntimeEnvironment.getApplication().deleteDatabase(ContactDatabase.databaseName);
    }

    /** Syncs the server's organisation into the local database (contact provider m=synOrganization). */
    public static void syncLocally() throws Exception {
        boolean[] done = {false};
        Map<String, String> params = new HashMap<>();
        params.put("method", "synOrganization");
        params.put("issynall", "1");
        CcimBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "contact.provider.serverOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        throw new AssertionError("sync failed: " + code + " " + msg);
                    }
                });
        if (!MessageSetTestSupport.waitUntil(() -> done[0])) {
            throw new AssertionError("no sync answer");
        }
    }

    /** The next activity started, null when none. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets posted work (and the click re-enabling of ButterKnife) run. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
