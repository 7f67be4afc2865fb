package app.home;

/**
 * A page of the home tabs that reloads itself when a call it started has ended (HomeRefreshCallback).
 */
public class HomePage {
    /** What reloads the page; may be null. */
    public Runnable reload;

    public HomePage(Runnable reload) {
        this.reload = reload;
    }

    public static Refresher getRefresher(HomePage page) {
        return new Refresher(page);
    }

    /**
     * Reloads one page.
     */
    public static class Refresher {
        public final HomePage page;

        public Refresher(HomePage page) {
            this.page = page;
        }

        /**
         * Runs the page's reload; source is whoever asked (unused).
         */
        public void refresh(Object source) {
            if (page != null && page.reload != null) {
                page.reload.run();
            }
        }
    }
}
