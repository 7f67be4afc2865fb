// Stand-in for com.tencent.liteav.demo.superplayer.SuperPlayerView of Tencent's LiteAV SuperPlayer kit (locally
// modified there; no registry serves it, the real one plays through native code): no video is decoded; the view
// shows the URL it "plays" as text above the window controls and keeps the player's mode and state.
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.ui.player.WindowPlayer;

public class SuperPlayerView extends FrameLayout {
    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }

    /** Controls of the window mode and of the full-screen mode. */
    public WindowPlayer mWindowPlayer;
    public WindowPlayer mFullScreenPlayer;
    private final TextView screen;
    private OnSuperPlayerViewCallback callback;
    private SuperPlayerDef.PlayerMode mode = SuperPlayerDef.PlayerMode.WINDOW;
    private SuperPlayerDef.PlayerState state = SuperPlayerDef.PlayerState.END;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWindowPlayer = new WindowPlayer(context);
        addView(mWindowPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mFullScreenPlayer = new WindowPlayer(context);
        mFullScreenPlayer.setVisibility(View.GONE);
        addView(mFullScreenPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void play(String url) {
        screen.setText(url);
        state = SuperPlayerDef.PlayerState.PLAYING;
    }

    public void playWithModel(SuperPlayerModel model) {
        play(model.url);
    }

    public void onPause() {
        if (state == SuperPlayerDef.PlayerState.PLAYING) {
            state = SuperPlayerDef.PlayerState.PAUSE;
        }
    }

    public void onResume() {
        if (state == SuperPlayerDef.PlayerState.PAUSE) {
            state = SuperPlayerDef.PlayerState.PLAYING;
        }
    }

    /** Shows the picture (the window itself is shown by its host). */
    public void showPlayer() {
        screen.setVisibility(View.VISIBLE);
    }

    public void hidePlayer() {
        screen.setVisibility(View.GONE);
    }

    /** Stops and forgets the current URL. */
    public void resetPlayer() {
        screen.setText("");
        state = SuperPlayerDef.PlayerState.END;
    }

    public void release() {
        state = SuperPlayerDef.PlayerState.END;
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return mode;
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return state;
    }

    /** Changes the mode and tells the callback, as the real player does. */
    public void switchPlayMode(SuperPlayerDef.PlayerMode playerMode) {
        SuperPlayerDef.PlayerMode old = mode;
        mode = playerMode;
        boolean full = playerMode == SuperPlayerDef.PlayerMode.FULLSCREEN;
        mWindowPlayer.setVisibility(full ? View.GONE : View.VISIBLE);
        mFullScreenPlayer.setVisibility(full ? View.VISIBLE : View.GONE);
        if (callback == null || old == playerMode) {
            return;
        }
        if (full) {
            callback.onStartFullScreenPlay();
        } else if (old == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            callback.onStopFullScreenPlay();
        }
        if (playerMode == SuperPlayerDef.PlayerMode.FLOAT) {
            callback.onStartFloatWindowPlay();
        }
    }
}
