/*
 * Declares thirteen public static final int constants, one for each push_ name, with values rising
 * by one from the first to the last. Java copies constant values like these into every class that
 * reads them, so a changed value reaches those classes only when they are rebuilt.
 */
package com.quaralia.meizu;

public final class R$id {
    public static final int push_big_bigtext_defaultView = 2131297055;
    public static final int push_big_bigview_defaultView = 2131297056;
    public static final int push_big_defaultView = 2131297057;
    public static final int push_big_notification = 2131297058;
    public static final int push_big_notification_content = 2131297059;
    public static final int push_big_notification_date = 2131297060;
    public static final int push_big_notification_icon = 2131297061;
    public static final int push_big_notification_icon2 = 2131297062;
    public static final int push_big_notification_title = 2131297063;
    public static final int push_big_pic_default_Content = 2131297064;
    public static final int push_big_text_notification_area = 2131297065;
    /**
     * The two push_pure_bigview_ constants continue the same run of consecutive values as the
     * push_big_ constants above them.
     */
    public static final int push_pure_bigview_banner = 2131297066;
    public static final int push_pure_bigview_expanded = 2131297067;
}
