/*
 * Hosts the contact list screen. Each launcher puts a type code into the Intent, and the
 * department launcher also adds the department's guid and name. onCreate picks the title from that
 * type and then calls setupViews, which sets up the nav bar and search bar and places a
 * ContactFragment built from the same extras into the base content area. The activity keeps the
 * fragment so that a back press is first offered to the fragment, and the default back handling
 * runs only if the fragment does not consume it.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import common.platform.app.util.MarginUtil;
import app.update.SearchHelper;
import app.ui.base.control.SearchBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class ContactActivity extends FrmBaseActivity
{

    /**
     * Assigned in setupViews and read by onBackPressed; it stays null until setupViews has run.
     */
    public ContactFragment contactFragment;

    public SearchBar searchBar;

    /**
     * Opens the screen for one department. The type is fixed at 3, which falls into the default
     * branch of the title switch in onCreate, and the guid and name are passed on to the fragment.
     */
    public static void go(Context context, String ouguid, String ouname) {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra("ouguid", ouguid);
        intent.putExtra("ouname", ouname);
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }

    /**
     * Opens the screen without a department. The ouguid and ouname extras are absent, so
     * getStringExtra returns null for both and newInstance skips storing them.
     */
    public static void go(Context activity, int type) {
        Intent intent = new Intent(activity, ContactActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the same default setupViews uses when it passes the type
        // to the fragment, so the title and the fragment see the same value.
        int type = getIntent().getIntExtra("type", 0);
        // Types 0 and 1 have their own titles; any other value, such as 3 from the department
        // launcher, uses the contact tab title.
        switch (type) {
            case 0:
                setTitle(R.string.org_topou);
                break;
            case 1:
                setTitle(R.string.choose_person_mydept);
                break;
            default:
                setTitle(R.string.tab_contact);
                break;
        }
        // Each call adds a new SearchBar and a new fragment transaction, so it is meant to run
        // once per creation.
        setupViews();

    }

    public final void setupViews() {
        // The first right-hand nav button becomes a round home button: Glide loads the mipmap as a
        // bitmap with a circle crop straight into that view.
        NbImageView imageView = pageControl.getNavBar().getViewHolder().rightButtons[0];
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.apply(RequestOptions.circleCropTransform());
        requestBuilder.load(R.mipmap.contacts_nav_btn_backhome);
        requestBuilder.into(imageView);
        // Clears any tint on the button so the loaded icon shows in its own colors.
        imageView.clearColorFilter();


        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Routes to the main activity by its router path, sliding in from the right.
                PageRouter.getsInstance().build("/activity/mainActivity").withTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right, com.quaralia.arcface.R.anim.frm_slide_out_to_right).navigation(getActivity());
            }
        });
        imageView.setVisibility(View.VISIBLE);
        pageControl.getNavBar().show();

        // The SearchBar is built on pageControl, and its inner llSearch container gets a margin of
        // 20 on both the start and end edges.
        searchBar = new SearchBar(pageControl);
        LinearLayout llSearch = (LinearLayout) searchBar.rootView.findViewById(com.quaralia.arcface.R.id.llSearch);
        MarginUtil.setMargin(llSearch, 20, Gravity.START);
        MarginUtil.setMargin(llSearch, 20, Gravity.END);
        SearchHelper.applyShape(searchBar);
        // The search bar's first color comes from the grey background resource, resolved through
        // the application context, and its second color is white.
        SearchHelper.setColors(searchBar, androidx.core.content.ContextCompat.getColor(FrmApplication.getInstance(), R.color.main_fragment_grey_background), Color.WHITE);
        searchBar.editText.setHint(getString(R.string.search_contact_dept_hint));
        searchBar.setSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Tapping search opens the search page with an empty keyword and TAG set to 0.
                // fromSearchPage is true only when this screen's context is a
                // CommonSearchActivity.
                PageRouter.getsInstance().build("/activity/search").withTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right, com.quaralia.arcface.R.anim.frm_slide_out_to_right)
                        .withString("search_keyword", "")
                        .withBoolean("fromSearchPage", getContext() instanceof CommonSearchActivity)
                        .withInt("TAG", 0)
                        .navigation(getActivity());
            }
        });

        findViewById(com.quaralia.arcface.R.id.baseContent).setBackgroundResource(com.quaralia.arcface.R.color.base_bg);
        // The fragment reads the same extras, and the final argument true is stored as its
        // positiveGetData flag.
        contactFragment = ContactFragment.newInstance(getIntent().getIntExtra("type", 0), getIntent().getStringExtra("ouguid"), getIntent().getStringExtra("ouname"), true);
        // replace() swaps out whatever baseContent holds, so only the latest fragment remains, and
        // contactFragment points at it.
        getSupportFragmentManager().beginTransaction().replace(com.quaralia.arcface.R.id.baseContent, contactFragment).commit();
    }


    /**
     * The fragment is asked first. If isBackConsumed returns true, the press stops here;
     * otherwise, or before any fragment exists, the default handling runs.
     */
    @Override
    public void onBackPressed() {
        boolean isConsumed = false;
        if (contactFragment != null) {
            isConsumed = contactFragment.isBackConsumed();
            if (isConsumed) {
                return;
            }
        }
        super.onBackPressed();
    }
}
