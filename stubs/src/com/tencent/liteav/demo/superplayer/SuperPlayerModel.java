// Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerModel of Tencent's LiteAV SuperPlayer kit
// (no registry serves it): what to play; only the URL is used.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {
    public String url = "";
}
