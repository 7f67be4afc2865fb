// Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerDef of Tencent's LiteAV SuperPlayer kit
// (no registry serves it): the player's modes and states.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {
    public enum PlayerMode {
        WINDOW, FULLSCREEN, FLOAT
    }

    public enum PlayerState {
        PLAYING, PAUSE, END
    }
}
