// Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig of Tencent's LiteAV SuperPlayer kit
// (no registry serves it): the player settings the app sets; the stand-in player reads none of them.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    public boolean enableFloatWindow;
    public TXRect floatViewRect;
    public int maxCacheItem;
    public boolean enableHWAcceleration;
    public int renderMode;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }

    /** Position and size of the float window. */
    public static class TXRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
