package com.quaralia.ejs.view.cardview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;

import org.greenrobot.eventbus.EventBus;

import app.ejs.fragment.EjsFragment;
import app.ui.widget.card.CardView2;
import core.event.EventMessage;
import core.util.common.UserSession;

/**
 * A card showing an H5 page: an EjsFragment in card mode (no nav bar of its own) in the card's
 * content. When its page has first loaded, EventMessage 24592 is posted (the portal tab ends its
 * loading once every web card has reported) and the card can be reused by a reorder.
 */
public class WebCardView extends CardView2 {
    public static final int EVENT_CARD_LOADED = 24592;

    public EjsFragment fragment;
    public boolean loaded;

    public WebCardView(Context context) {
        super(context);
    }

    /**
     * True once its page has loaded: a reorder may move the card instead of building it anew.
     */
    public boolean isReusable() {
        return loaded;
    }

    /**
     * Loads bean.pageUrl in the card's content; height is the page's height in px.
     */
    public void initWebPage(FragmentManager fragmentManager, EJSBean bean, int height) {
        contentLayout.setId(View.generateViewId());
        fragment = EjsFragment.newInstance(bean, height, height, this);
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle state) {
                if (f == fragment) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    fragment.pageControl.hideNbBar();
                }
            }
        }, false);
        fragmentManager.beginTransaction().add(contentLayout.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * Loads a mini app (bean.pageUrl = epth5://appid?query) in the card: its page
     * &lt;platform url&gt;miniapp/&lt;appid&gt;/index.html, the platform parameters of the mini
     * app filled in once the card is attached (the portal registers them after making the card).
     */
    public void initMiniH5Page(final FragmentManager fragmentManager, final EJSBean bean, final int height) {
        post(() -> {
            Epth5UriBean uri = Epth5UriBean.parse(bean.pageUrl);
            if (uri != null) {
                String base = UserSession.getInstance().getPlatformUrl();
                String url = (base.endsWith("/") ? base : base + "/") + "miniapp/" + Uri.encode(uri.getAppid())
                        + "/index.html" + (TextUtils.isEmpty(uri.getQuery()) ? "" : "?" + uri.getQuery());
                bean.pageUrl = StorageApi.applyEpth5PlatformParamTemplate(uri.getAppid(), url);
            }
            initWebPage(fragmentManager, bean, height);
        });
    }

    /**
     * The card's page finished loading (WebLoaderControl); only the first time counts.
     */
    public void onPageLoaded() {
        if (!loaded) {
            loaded = true;
            EventBus.getDefault().post(new EventMessage(EVENT_CARD_LOADED));
        }
    }
}
