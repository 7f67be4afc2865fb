/*
 * Loads the portal tab's data as RxJava observables and keeps the latest portal and card lists in
 * memory for the getCached… methods. getPortal parses the portal list, and getCardByProtalGuid
 * parses the cards and then, card by card in order, fetches the application list of each
 * application card through getCardDetail before caching and emitting them with the edit flag. The
 * parse helper turns a missing or non-array element into an empty list, so the stored lists are
 * never null after a successful response. Sign-in and user info are delegated to one BYTLoginModel
 * instance.
 */
package app.launch;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.project.model.BYTLoginModel;
import com.quaralia.app.restapi.SystemApiCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.contract.PortalModel;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import io.reactivex.Observable;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;

/**
 * The portal tab's data from the platform server: getPortal {tabguid} → custom.portallist,
 * getCardByProtalGuid {portalguid} → custom.cardlist and custom.canedit, getCardApplications
 * {portalcardguid} → custom.applicationlist. The sign-in calls go through BYTLoginModel.
 */
public class PortalModelImpl implements PortalModel {
    private final Gson gson = new Gson();
    private final BYTLoginModel loginModel = new BYTLoginModel();
    /**
     * Null until getPortal is first called, then an empty list until its response replaces it.
     */
    private List<PortalBean> portals;
    /**
     * Null until a getCardByProtalGuid chain completes, and null again after reset().
     */
    private List<CardDetailBean> cards;

    @Override
    public List<PortalBean> getCachedPortals() {
        // Same field as getPortalTree, so both return null before any getPortal call.
        return portals;
    }

    @Override
    public List<PortalBean> getPortalTree() {
        return portals;
    }

    @Override
    public Observable<List<PortalBean>> getPortal(String tabGuid) {
        // Gives callers an empty list rather than null while the first request is still running.
        if (portals == null) {
            portals = new ArrayList<>();
        }
        return SystemApiCall.getPortal(tabGuid).compose(RxSchedulers.<JsonObject>defaultTransformer())
                .map(custom -> {
                    List<PortalBean> list = parse(custom.get("portallist"), new TypeToken<List<PortalBean>>() {
                    }.getType());
                    // Replaced only on a successful response, so a failed request leaves the
                    // previous list in place.
                    portals = list;
                    return list;
                });
    }

    @Override
    public void requestToken(Context context, String loginId, String password, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        loginModel.requestToken(context, loginId, password, params, callback);
    }

    /**
     * Saves the tab list of the role under config "tabList", as the main page reads it.
     */
    @Override
    public void getTabList(String limitRoleName) {
        // Fire-and-forget: errors are ignored, and the stored value stays as it was when the call
        // fails or the answer has no "tablist".
        SystemApiCall.getTabList(limitRoleName).compose(RxSchedulers.<JsonObject>defaultTransformer())
                .subscribe(new ApiSubscriber<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        if (data != null && data.has("tablist")) {
                            // Stores the array's JSON text, which SessionServiceImpl.getTabs
                            // parses back into TabsBean objects.
                            AppConfig.setConfigValue("tabList", data.get("tablist").toString());
                        }
                    }

                    @Override
                    public void onError(int code, String msg, JsonObject data) {
                    }
                });
    }

    /**
     * The user information is saved in the session before the callback hears of it.
     */
    @Override
    public void requestUserInfo(Context context, final ResponseCallback<JsonObject> callback) {
        loginModel.requestUserInfo(context, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject info) {
                if (info != null) {
                    UserSession.getInstance().saveUserInfo(info.toString());
                }
                // A null info is still passed on, just without touching the session.
                callback.onResponse(info);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public List<CardDetailBean> getCachedCards() {
        return cards;
    }

    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> getCardByProtalGuid(String portalGuid) {
        return SystemApiCall.getCardByProtalGuid(portalGuid).compose(RxSchedulers.<JsonObject>defaultTransformer())
                .flatMap(custom -> {
                    List<CardDetailBean> list = parse(custom.get("cardlist"), new TypeToken<List<CardDetailBean>>() {
                    }.getType());
                    // A missing "canedit" counts as false.
                    boolean canEdit = custom.has("canedit") && custom.get("canedit").getAsBoolean();
                    // concatMap keeps the server's card order and loads one application card at a
                    // time; with three cards where only the second is an application card, one
                    // extra getCardApplications request is made. Any failure fails the whole
                    // observable.
                    return Observable.fromIterable(list)
                            .concatMap(card -> card.isApplicationCard()
                                    ? getCardDetail(card).map(apps -> {
                                        card.setApplicationlist(apps);
                                        return card;
                                    })
                                    : Observable.just(card))
                            .toList().toObservable()
                            .map(loaded -> {
                                // The cache is written only after every card is loaded, so it
                                // never holds a half-filled list.
                                cards = loaded;
                                return new Pair<>(loaded, canEdit);
                            });
                });
    }

    @Override
    public Observable<List<ApplicationBean>> getCardDetail(CardDetailBean card) {
        return SystemApiCall.getCardApplications(card).compose(RxSchedulers.<JsonObject>defaultTransformer())
                .map(custom -> parse(custom.get("applicationlist"), new TypeToken<List<ApplicationBean>>() {
                }.getType()));
    }

    @Override
    public void reset() {
        // Clears only the cards; the portal list stays cached.
        cards = null;
    }

    /**
     * A JSON array as a list (empty when absent).
     */
    private <T> List<T> parse(JsonElement array, Type type) {
        // A null element, a JSON object, or a Gson result of null all end up as a new empty list.
        List<T> list = array == null || !array.isJsonArray() ? null : gson.fromJson(array, type);
        return list == null ? new ArrayList<>() : list;
    }
}
