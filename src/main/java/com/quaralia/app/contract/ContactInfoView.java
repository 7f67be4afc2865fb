package com.quaralia.app.contract;

import java.util.Map;

/**
 * The personal information page.
 */
public interface ContactInfoView {

    void showUserInfo(String headimgguid, String userName, String deptName);

    /**
     * Shows the profile fields (title, sex, mobile, ...).
     */
    void refreshList(Map<String, String> data);

    /**
     * Opens the edit page of a row; value is the row's stored (unformatted) value.
     */
    void openEditPage(Map<String, String> row, String value);
}
