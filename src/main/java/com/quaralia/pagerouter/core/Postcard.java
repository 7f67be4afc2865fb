package com.quaralia.pagerouter.core;

import android.content.Context;
import android.os.Bundle;

import frame.base.router.facade.model.RouteMeta;

/**
 * A navigation request: the path plus the extras, flags and transition to start the target with.
 */
public class Postcard extends RouteMeta {
    private final Bundle extras = new Bundle();
    private int flags = -1;
    private Bundle optionsBundle;
    private int enterAnim;
    private int exitAnim;
    private Object target;

    public Postcard(String path, String group) {
        super(null, null, path, group);
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public Postcard withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /**
     * Starts the activity from the application context, or returns the fragment / function object.
     */
    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return navigation(context, -1);
    }

    /**
     * A positive request code starts the activity for result from context (an Activity).
     */
    public Object navigation(Context context, int requestCode) {
        this.target = context;
        return PageRouter.getsInstance().navigation(context, this, requestCode, null);
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public Bundle getOptionsBundle() {
        return optionsBundle;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public Object getTarget() {
        return target;
    }
}
