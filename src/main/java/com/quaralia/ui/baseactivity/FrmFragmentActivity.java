/*
 * Hosts any fragment class named in its launch intent. go packs the class name and an argument
 * Bundle into extras, and onCreate instantiates that class through the fragment factory, gives it
 * the arguments and places it in android.R.id.content. The fragment is created only on a first
 * creation; after a recreate the fragment manager restores the existing one.
 */
package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Activity that shows one fragment (which brings its own nav bar), with the given arguments.
 */
public class FrmFragmentActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT = "frm_fragment";
    public static final String EXTRA_ARGS = "frm_fragment_args";

    public static void go(Context context, Class<? extends Fragment> fragment) {
        go(context, fragment, null);
    }

    public static void go(Context context, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(context, FrmFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        // An empty Bundle replaces null, so the fragment always receives arguments.
        intent.putExtra(EXTRA_ARGS, args != null ? args : new Bundle());
        // Starting from a context that is not an Activity, such as the application, needs a new
        // task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
            fragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
