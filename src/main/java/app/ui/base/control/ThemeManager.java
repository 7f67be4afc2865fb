package app.ui.base.control;

import com.quaralia.ui.baseactivity.control.ThemeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's nav bar themes; the first one is the current theme.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    private final List<ThemeBean> themes = new ArrayList<>();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void setThemes(List<ThemeBean> list) {
        themes.clear();
        if (list != null) {
            themes.addAll(list);
        }
    }

    /**
     * The current theme; an empty theme (nothing applied) before the app sets any.
     */
    public ThemeBean getTheme() {
        return themes.isEmpty() ? new ThemeBean() : themes.get(0);
    }
}
