package lib.framework.ui.theme.model;

/**
 * Nav bar sizes of a theme, in pixels.
 */
public class NbMarginBean {
    public int buttonPadding;
    public int iconPadding;
    public int iconHeight;
    public int iconWidth;
    public int textPadding;
    public int textSize;
    public int barItemHeight;
    public int horizontalMargin;
    public int titleTextSize;
}
