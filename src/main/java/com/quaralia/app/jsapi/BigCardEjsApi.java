/*
 * Bridge handlers called from web pages for a card shown in a WebCardView and its enlarged
 * BigCardView on MainActivity. Each handler reads its JSONObject, acts on the host's card view and
 * replies through the callback when one is given. State passes between calls through tags on the
 * WebCardView. setBigCardTitle stores the title that a later entrance click applies.
 * showBigCardEntrance stores the showEntrance flag that setCardHeight checks, so calling it first
 * lets the height include the footer.
 */
package com.quaralia.app.jsapi;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import com.bumptech.glide.Glide;

import app.ejs.fragment.EjsFragmentHost;

import e.frame.app.databinding.CardEntranceBinding;
import com.framework.core.util.display.DensityUtils;
import app.ui.widget.card.CardView2;

import org.json.JSONObject;

public class BigCardEjsApi implements IBridgeImpl {
    public static String RegisterName = "basicCard";

    public BigCardEjsApi() {
    }

    public static void setBigCardTitle(EjsFragmentHost host, EJSWebView ejsWebView, JSONObject jsonObject, Callback callback) {
        String title = jsonObject.optString("text");
        // An empty or missing "text" changes nothing and is reported as a failure.
        if (!TextUtils.isEmpty(title)) {
            // The title tag is stored even when no big card is showing, so a later entrance click
            // can apply it.
            CardView2 cardView = host.getCardView();
            if (cardView instanceof WebCardView) {
                ((WebCardView) cardView).setTag(R.id.card_view_big_card_title_txt, title);
            }

            // Only a MainActivity host yields a BigCardView; with any other activity, only the tag
            // is updated.
            Activity activity = host.getPageControl().getActivity(); BigCardView bigCardView = activity instanceof MainActivity ? ((MainActivity) activity).getBigCardView() : null;
            if (bigCardView != null && bigCardView.getShowing()) {
                bigCardView.setTitle(title);
            }
            if (callback != null) {
                callback.applySuccess();
            }
        } else if (callback != null) {
            callback.applyFail("参数异常");
        }
    }

    public static void setCardHeight(EjsFragmentHost host, EJSWebView ejsWebView, JSONObject jsonObject, Callback callback) {
        // A missing height reads as -1 and fails; 0 and larger values pass and are scaled by
        // DensityUtils.dp2px.
        int height = jsonObject.optInt("height", -1);
        if (height > -1) {
            height = DensityUtils.dp2px(ejsWebView.getContext(), height);
            CardView2 cardView = host.getCardView();
            if (cardView instanceof WebCardView) {
                WebCardView webCardView = (WebCardView) cardView;
                Object showEntrance = webCardView.getTag(R.id.card_view_show_big_card_entrance);

                // Leave room for the entrance footer when it is shown
                if (showEntrance instanceof Boolean && (Boolean) showEntrance) {
                    // For example, 300 px of content with a 120 px footer sets 420 px; getHeight
                    // returns 0 if the footer has not been laid out yet.
                    height += webCardView.getFooterViewHolder().footerContainer.getHeight();
                }

                webCardView.setCardContentHeight(height);
            }

            // Success is reported even when the card is not a WebCardView and nothing was resized.
            if (callback != null) {
                callback.applySuccess();
            }
        } else if (callback != null) {
            callback.applyFail("参数异常");
        }

    }

    public static void showBigCardEntrance(EjsFragmentHost host, EJSWebView ejsWebView, JSONObject jsonObject, Callback callback) {
        CardView2 cardView = host.getCardView();
        if (cardView instanceof WebCardView) {
            WebCardView webCardView = (WebCardView) cardView;
            // Defaults are entrance shown, a white background, and an empty icon that falls back
            // to img_nav_pulldown.
            boolean showEntrance = jsonObject.optBoolean("showEntrance", true);
            String colorStr = jsonObject.optString("bgColor", "#FFFFFF");
            String iconStr = jsonObject.optString("icon", "");
            final CardView.FooterViewHolder footerViewHolder = webCardView.getFooterViewHolder();
            // The flag is stored for both true and false, so setCardHeight always sees the latest
            // choice.
            webCardView.setTag(R.id.card_view_show_big_card_entrance, showEntrance);
            if (showEntrance) {
                // Each call with showEntrance true replaces the entrance layout in
                // footerContainer.
                footerViewHolder.footerContainer.removeAllViews();
                final CardEntranceBinding binding = CardEntranceBinding.inflate(LayoutInflater.from(webCardView.getContext()), footerViewHolder.footerContainer, true);
                footerViewHolder.setVisibility(View.VISIBLE);
                try {
                    // Color.parseColor throws IllegalArgumentException on an unparseable string,
                    // and the catch leaves the inflated layout's own background.
                    binding.entranceLayout.setBackgroundColor(Color.parseColor(colorStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(iconStr)) {
                    binding.iconImage.setImageResource(R.mipmap.img_nav_pulldown);
                } else {
                    Glide.with(binding.iconImage).load(iconStr).into(binding.iconImage);
                }

                // The activity and BigCardView are looked up at click time. Any title tag set by
                // setBigCardTitle is applied after the card is shown.
                binding.entranceLayout.setOnClickListener((View v) -> {
                    Activity activity = host.getPageControl().getActivity();
                    if (activity instanceof MainActivity) {
                        BigCardView bigCardView = ((MainActivity) activity).getBigCardView();
                        if (bigCardView != null) {
                            bigCardView.showCard(webCardView);
                            Object title = webCardView.getTag(R.id.card_view_big_card_title_txt);
                            if (title != null) {
                                bigCardView.setTitle(title.toString());
                            }
                        }
                    }
                });
            } else {
                // Hiding only changes visibility; views inflated by an earlier call stay in
                // footerContainer.
                footerViewHolder.setVisibility(View.GONE);
            }

            if (callback != null) {
                callback.applySuccess();
            }
        } else if (callback != null) {
            callback.applyFail("设置失败");
        }

    }
}
