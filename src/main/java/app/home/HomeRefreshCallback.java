/*
 * Reacts to a home-page network request the same way on success and on failure: it asks the owner
 * page's refresher to refresh itself. The response content is ignored.
 */
package app.home;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

public class HomeRefreshCallback implements ResponseCallback<JsonObject> {
    public final HomePage owner;

    public HomeRefreshCallback(HomePage owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JsonObject json) {
        HomePage.getRefresher(owner).refresh(HomePage.getRefresher(owner));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, JsonObject ret) {
        HomePage.getRefresher(owner).refresh(HomePage.getRefresher(owner));
    }
}
