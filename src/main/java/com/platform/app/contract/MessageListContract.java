package com.platform.app.contract;

import android.util.Pair;

import core.event.EventMessage;

import java.util.List;
import java.util.Map;

/**
 * Presenter of the message tab (MessageListPresenter), as the tab (MainMessageFragment) calls it.
 */
public interface MessageListContract {
    /** Shows the quick-start entries, loads the list, registers push and, with IM, the chats. */
    void start();

    /** Handles an EventBus event the tab does not handle itself. */
    void onEvent(EventMessage message);

    /** Opens a row: a chat page for a chat row, the messages of the type otherwise. */
    void onItemClick(Map<String, Object> item);

    /** Offers the row's options (remove, pin, ignore or notifications). */
    void onItemLongClick(Map<String, Object> item);

    /** The filters of the list (number, name). */
    List<Pair<Integer, String>> getTypeList();

    /** The filter of that number. */
    Pair<Integer, String> getTypeInfo(int type);

    /** Loads the chat rows (adding the cached message-type rows). */
    void loadPushList();

    /** Loads the message-type rows (adding the cached chat rows). */
    void loadMessageList();

    /** Unread count of the rows whose notifications are on. */
    int getUnreadCount();

    /** Shows the quick-start entries before a load. */
    void prepareLoad();

    void refreshAdapter();

    void setSwitchState(boolean enabled);

    /** Asks the IM plugin for the desktop login state. */
    void loadTopMessages();

    /** Marks everything read. */
    void clearAll();

    /** Push/IM registration done: reloads the chats and the desktop state. */
    void handleImConnected();

    /** The IM state row was hidden: reloads the list. */
    void handleImDisconnected();

    /** Registers push/IM again; posts EventMessage 3002 on success, 3003 on failure. */
    void reconnectIm();

    /** Forgets a reconnection in progress (its result posts nothing). */
    void stopIm();

    /** Reloads the list once the tab is laid out. */
    void loadAfterLayout();
}
