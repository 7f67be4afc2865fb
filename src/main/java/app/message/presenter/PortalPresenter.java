/*
 * Loads and shows one portal's pages and cards on the home screen. loadPortals() fetches the
 * portal tree, records the child count and posts refresh events. setPortalGuid() and reloadCards()
 * fetch a portal's cards and either bind them fresh or reorder the existing card views by an
 * old-to-new index map. requestToken() and login() sign in again and then reload tabs or portals.
 * Card-detail subscriptions are held in disposables and ended by onDestroy().
 */
package app.message.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.view.MainActivity;
import com.google.gson.JsonObject;

import app.contract.MainContract;
import app.contract.PortalContract;
import app.contract.PortalModel;
import platform.frame.app.contract.IMainModuleView;
import app.contract.SessionService;
import app.launch.PortalModelImpl;
import core.config.AppConfig;
import core.event.EventMessage;
import core.net.ResponseCallback;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;
import core.rx.view.LoadingView;
import core.util.common.ToastUtil;
import ui.base.page.BaseView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalPresenter implements PortalContract {

    public BaseView view;
    public IMainModuleView portalView;
    public PortalModel portalModel;
    /**
     * Portal whose cards are shown; it starts empty and is changed only by setPortalGuid().
     */
    public String portalGuid = "";


    public CompositeDisposable disposables = new CompositeDisposable();


    public String portalId;

    /**
     * portalId picks which portal loadPortals() fetches; the model is made here and owned by this
     * presenter.
     */
    public PortalPresenter(BaseView view, IMainModuleView portalView, String portalId) {
        this.view = view;
        this.portalView = portalView;
        this.portalId = portalId;
        portalModel = new PortalModelImpl();
    }

    /**
     * Returns the first cached child portal whose portalguid equals portalGuid, searching portals
     * in cache order. It returns null when the cache is null or nothing matches.
     */
    @Override
    public PortalChildrenBean findChildPortal() {
        List<PortalBean> portals = portalModel.getCachedPortals();
        if (portals != null) {
            for (PortalBean portal : portals) {
                List<PortalChildrenBean> children = portal.children;
                if (children != null) {
                    for (PortalChildrenBean child : children) {
                        if (TextUtils.equals(child.portalguid, portalGuid)) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 刷新快捷编辑列表
     */
    @Override
    public void loadQuickList() {
        // The quick list comes from the main screen's session model, reached through its
        // presenter. When the host is not MainActivity, or its presenter or model is null, nothing
        // is loaded.
        Activity activity = view.getActivity();
        if (activity instanceof MainActivity) {
            MainContract presenter = ((MainActivity) activity).getPresenter();
            if (presenter != null) {
                SessionService mainModel = presenter.getTabModel();
                if (mainModel != null) {
                    // The list goes to the tab's header quick-start icons; a failure surfaces as a toast.
                    mainModel.loadQuickList(new ResponseCallback<List<QuickBean>>() {
                        @Override
                        public void onResponse(List<QuickBean> result) {
                            if (portalView != null) portalView.showQuickStartApps(result);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                            ToastUtil.show(errorMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * 加载首页目录列表
     */
    @Override
    public void loadPortals() {
        // The request is bound to portalView's lifecycle. A failure shows a toast and the empty
        // state.
        portalModel.getPortal(portalId)
                .compose(RxSchedulers.bindLifecycle(portalView))
                .subscribe(new ApiSubscriber<List<PortalBean>>() {

                    @Override
                    public void onError(int code, String message, JsonObject ext) {
                        ToastUtil.show(message);
                        portalView.showEmpty();
                    }

                    // An empty result shows the empty state. Otherwise the first portal's child
                    // count is used, taken as 0 when result.get(0).children is null.
                    @Override
                    public void onSuccess(List<PortalBean> result) {
                        if (portalView != null) {
                            if (result.isEmpty()) {
                                portalView.showEmpty();

                            } else {
                                portalView.hideNoDataStatus();
                                EventMessage message = new EventMessage(4097);
                                Map<String, Object> data = new HashMap<>();
                                data.put("changestyle", "changestyle");
                                // Example: a first portal with three children stores "3" as the
                                // portal_num config value, and sends 3 in event 4097 beside the
                                // changestyle marker. Event 121111 follows.
                                int portalNum = result.get(0).children == null ? 0 : result.get(0).children.size();
                                data.put("portalNum", portalNum);
                                AppConfig.setConfigValue("portal_num", portalNum + "");
                                message.data = data;
                                EventBus.getDefault().post(message);


                                EventMessage workbench_resume_message = new EventMessage(121111);
                                EventBus.getDefault().post(workbench_resume_message);


                            }
                        }

                    }
                });
    }

    @Override
    public void requestToken(String title, String url, Map<String, String> params, String tabId) {
        if (view != null) {
            portalModel.requestToken(view.getContext(), title, url, params, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    if (view != null) {
                        portalModel.getTabList(tabId);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                    if (view != null) {
                        view.showToast(errorMsg);
                    }
                }
            });
        }
    }


    @Override
    public String getPortalGuid() {
        return portalGuid;
    }

    @Override
    public void reloadCards() {
        // A refresh, so existing card views are reordered with reorderCards rather than
        // reorderWebCards.
        loadCards(portalGuid, portalView, true);
    }

    @Override
    public List<PortalBean> getPortals() {
        return portalModel.getCachedPortals();
    }

    @Override
    public void showPortals() {
        // Shows the model's portal tree; start() does the same.
        portalView.showPortalList(portalModel.getPortalTree());

    }

    @Override
    public void setPortalGuid(String portalGuid) {
        // Stores the guid first, so that findChildPortal() and reloadCards() use the new portal,
        // then loads its cards as a non-refresh load.
        this.portalGuid = portalGuid;
        loadCards(this.portalGuid, portalView, false);
    }

    @Override
    public void onDestroy() {
        // After dispose, the CompositeDisposable disposes anything added to it at once, so a later
        // saveCards() subscription ends straight away.
        disposables.dispose();
        if (portalView != null) {
            portalView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    /**
     * Sets the card's application list and returns the same card instance, so it can be used as a
     * mapping step.
     */
    public static CardDetailBean withApplicationList(CardDetailBean card, List applicationBeans)
            throws Exception {
        card.setApplicationlist(applicationBeans);
        return card;
    }

    /**
     * The cached cards are read before the request, so the index map compares the cards shown now
     * with the new list. When there is no cache, the new cards are bound as they come.
     */
    public void loadCards(final String portalGuid, LoadingView loadingView, final boolean refresh) {
        final List<CardDetailBean> originCards = portalModel.getCachedCards();

        portalModel.getCardByProtalGuid(portalGuid).compose(RxSchedulers.<Pair<List<CardDetailBean>, Boolean>>bindLifecycle
                (loadingView)).subscribe(new ApiSubscriber<Pair<List<CardDetailBean>, Boolean>>() {
            @Override
            public void onError(int code, String message, JsonObject ext) {
                ToastUtil.show(message);
            }

            @Override
            public void onSuccess(final Pair<List<CardDetailBean>, Boolean> result) {

                final List<CardDetailBean> newCards = result.first;
                boolean newCardsEmpty = newCards.isEmpty();
                // The empty state is used only when no cards came back and the second flag is
                // false. Example: an empty list with true still hides the empty state and shows
                // the edit card.
                if (newCardsEmpty && !result.second) {

                    portalView.setEmptyState(true);

                } else {
                    portalView.setEmptyState(false);
                    portalView.showEditCard(result.second);

                    if (originCards == null) {
                        portalView.bindCards(newCards);
                    } else {
                        SparseIntArray indexMap = buildIndexMap(originCards, newCards);
                        // refresh picks reorderCards, used by reloadCards(); otherwise
                        // reorderWebCards, used by setPortalGuid().
                        if (refresh) {
                            portalView.reorderCards(indexMap, newCards);
                        } else {
                            portalView.reorderWebCards(indexMap, newCards);

                        }

                    }
                }
            }
        });
    }

    /**
     * Maps each new index to that element's index in the original list, found with equals, or -1
     * when it is absent. Example: original [A, B] and new [B, C] give {0: 1, 1: -1}.
     */
    public <T> SparseIntArray buildIndexMap(List<T> original, List<T> newList) {
        SparseIntArray indexMap = new SparseIntArray(newList.size());
        for (int i = 0; i < newList.size(); i++) {
            indexMap.append(i, original.indexOf(newList.get(i)));
        }
        return indexMap;
    }

    @Override
    public void start() {
        portalView.showPortalList(portalModel.getPortalTree());
    }


    @Override
    public void saveCards(final List<CardDetailBean> cards) {
        // A null or empty list starts no requests.
        if (cards != null && !cards.isEmpty()) {
            // Fetches each card's detail and maps it with a CardDetailMapper for that card.
            // flatMap merges the results as they arrive, so the collected list need not follow the
            // input order.
            Disposable disposable = Observable.fromIterable(cards).flatMap(cardBean -> (Observable<CardDetailBean>) portalModel.getCardDetail(cardBean).map(new CardDetailMapper(cardBean)))
                    .compose(RxSchedulers.io()).toList().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(data -> portalView.updateApplicationCards(data), throwable -> {
                        throwable.printStackTrace();
                        if (portalView != null) {
                            portalView.hideLoading();
                        }
                    });

            disposables.add(disposable);

        }
    }

    /**
     * Forgets the cards held, so that the next load (pull to refresh, retry) builds every card
     * view anew; the portals and the chosen portal stay.
     */
    @Override
    public void reset() {
        portalModel.reset();
    }

    /**
     * Signs in again under a portal's role: sso getToken with the extension values, then the
     * role's tab list and the user information, then the portals again. A refused sign-in is
     * shown as a toast and changes nothing.
     */
    @Override
    public void login(String loginId, String password, HashMap<String, String> extData, String roleName) {
        if (view == null) {
            return;
        }
        view.showLoading();
        portalModel.requestToken(view.getContext(), loginId, password, extData, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The view can be cleared while the token request is pending; then the tab list
                // and user info are not loaded.
                if (view == null) {
                    return;
                }
                portalModel.getTabList(roleName);
                portalModel.requestUserInfo(view.getContext(), new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject info) {
                        if (view != null) {
                            view.hideLoading();
                            loadPortals();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                        // A failed user-info request is treated like a success, so loading is
                        // hidden and the portals reload either way.
                        onResponse(null);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                if (view != null) {
                    view.hideLoading();
                    ToastUtil.show(errorMsg);
                }
            }
        });
    }
}
