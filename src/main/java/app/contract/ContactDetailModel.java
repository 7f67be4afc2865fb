package app.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.Map;

/**
 * The person shown on a contact card.
 */
public interface ContactDetailModel {
    /**
     * The person's fields (displayname, ouname, title, sex, mobile, telephoneoffice, telephonehome,
     * email, photourl, sequenceid, userguid); null while nothing is known.
     */
    Map<String, String> getContactInfo();

    /**
     * The IM plugin that opens chats, null without one.
     */
    String getChatType();

    /**
     * Page that writes a mail, "" when there is none.
     */
    String getPageUrl();

    /**
     * Loads the person (from the server, or from the local copy when offline).
     */
    void loadDetail(ResponseCallback<JsonObject> callback);

    /**
     * Answers at once with what is known now; isLoaded() tells whether loadDetail is still needed.
     */
    void refresh(ResponseCallback<JsonObject> callback);

    boolean isLoaded();

    /**
     * Forgets that the person was loaded, so the card loads again when it starts next.
     */
    void clearState();

    /**
     * Text the copy action copies, null for the text of the tapped row.
     */
    String getCopyText();
}
