package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;

import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.view.webview.EJSWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ejs.fragment.EjsFragmentHost;

/**
 * The JS bridge of the H5 container. A page calls native code through the prompt channel with
 * {@code EpointJSBridge://<api>:<port>/<method>?<json>}; the bridge runs the public static method
 * {@code method(EjsFragmentHost, WebView or EJSWebView, JSONObject, Callback)} of the class
 * registered under {@code api}, and the answer goes to the page's callback number {@code port}.
 * <p>
 * A JS API class is registered once, app-wide, before its pages run:
 * {@code JSBridge.register(TBEJSApi.RegisterName, TBEJSApi.class);}
 */
public class JSBridge {
    public static final String SCHEME = "EpointJSBridge://";
    private static final Map<String, Class<?>> APIS = new ConcurrentHashMap<>();

    static {
        register(EventApi.RegisterName, EventApi.class);
        register(StorageApi.RegisterName, StorageApi.class);
    }

    /**
     * Registers (or replaces) the JS API class that pages call under name.
     */
    public static void register(String name, Class<?> apiClass) {
        APIS.put(name, apiClass);
    }

    /**
     * The names pages can call, sorted.
     */
    public static List<String> getRegisteredNames() {
        List<String> names = new ArrayList<>(APIS.keySet());
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * Runs one page call; returns the prompt's answer ("" once the call was handed on, null when
     * the message is not a bridge call). Every failure is answered through the page's callback.
     */
    public String callJava(EjsFragmentHost host, String message) {
        if (message == null || !message.startsWith(SCHEME)) {
            return null;
        }
        String rest = message.substring(SCHEME.length());
        int colon = rest.indexOf(':');
        int slash = rest.indexOf('/', Math.max(colon, 0));
        if (colon <= 0 || slash < 0) {
            return null;
        }
        int query = rest.indexOf('?', slash);
        String api = rest.substring(0, colon);
        String port = rest.substring(colon + 1, slash);
        String method = rest.substring(slash + 1, query < 0 ? rest.length() : query);
        String json = query < 0 ? "" : rest.substring(query + 1);
        Callback callback = new Callback(host.getEjsWebView(), port);

        Class<?> apiClass = APIS.get(api);
        Method target = apiClass == null ? null : findMethod(apiClass, method);
        if (target == null) {
            callback.applyFail("API " + api + "." + method + " is not registered");
            return "";
        }
        try {
            JSONObject params = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            target.invoke(null, host, host.getEjsWebView(), params, callback);
        } catch (JSONException e) {
            callback.applyFail("bad parameters: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            cause.printStackTrace();
            callback.applyFail(cause.getMessage() == null ? cause.toString() : cause.getMessage());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            callback.applyFail(e.toString());
        }
        return "";
    }

    private static Method findMethod(Class<?> apiClass, String name) {
        for (Method m : apiClass.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && types.length == 4
                    && types[0].isAssignableFrom(EjsFragmentHost.class)
                    && types[1].isAssignableFrom(EJSWebView.class) && types[2] == JSONObject.class
                    && types[3] == Callback.class) {
                return m;
            }
        }
        return null;
    }
}
