/*
 * Declares three public static final int constants with consecutive values, one for each push_
 * name.
 */
package com.quaralia.meizu;

public final class R$layout {
    public static final int push_expandable_big_image_notification = 2131493049;
    public static final int push_expandable_big_text_notification = 2131493050;
    public static final int push_pure_pic_notification = 2131493051;
}
