package com.quaralia.pagerouter.core.callback;

import com.quaralia.pagerouter.core.Postcard;

/**
 * Result of a navigation: route found, page started, or no route for the path.
 */
public interface NavigationCallback {
    void onFound(Postcard postcard);

    void onArrival(Postcard postcard);

    void onLost(Postcard postcard);
}
