/*
 * Recolours a QMUI round button. When its background is the QMUI round drawable, the colour goes
 * into that drawable; otherwise the plain view colour is set.
 */
package lib.frame.ui.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

/**
 * Colours of QMUI round buttons.
 */
public class ButtonUtil {

    public static void setBackgroundColor(QMUIRoundButton button, int color) {
        Drawable bg = button.getBackground();
        // Going through the drawable keeps the rounded shape. View.setBackgroundColor would put a
        // plain colour drawable in its place, and the single-colour state list gives every state
        // the same colour.
        if (bg instanceof QMUIRoundButtonDrawable) {
            ((QMUIRoundButtonDrawable) bg).setBgData(ColorStateList.valueOf(color));
        } else {
            button.setBackgroundColor(color);
        }
    }
}
