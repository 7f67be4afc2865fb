package com.quaralia.app.contract;

/**
 * The one-field edit page.
 */
public interface FieldEditView {

    /**
     * Fills the input with the field's current value (key decides the keyboard).
     */
    void showField(String key, String value);
}
