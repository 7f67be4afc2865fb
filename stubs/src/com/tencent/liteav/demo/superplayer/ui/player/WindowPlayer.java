// Stand-in for com.tencent.liteav.demo.superplayer.ui.player.WindowPlayer of Tencent's LiteAV SuperPlayer kit
// (locally modified there; no registry serves it): the control bar of the player window with a "switch camera",
// a "full screen" and a "close" button, each handing the tap to the listener the app set.
package com.tencent.liteav.demo.superplayer.ui.player;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class WindowPlayer extends LinearLayout {
    public interface OnCutClickListener {
        void OnCutClickListener();
    }

    public interface OnCloseClickListener {
        void OnCloseClickListener();
    }

    public interface OnClickFullScreen {
        void OnClickFullScreen();
    }

    /** The buttons: switch camera, full screen, close. */
    public final Button cutButton;
    public final Button fullScreenButton;
    public final Button closeButton;
    private OnCutClickListener cutListener;
    private OnCloseClickListener closeListener;
    private OnClickFullScreen fullScreenListener;

    public WindowPlayer(Context context) {
        super(context);
        cutButton = addButton("cut");
        fullScreenButton = addButton("full");
        closeButton = addButton("close");
        cutButton.setOnClickListener(v -> {
            if (cutListener != null) {
                cutListener.OnCutClickListener();
            }
        });
        fullScreenButton.setOnClickListener(v -> {
            if (fullScreenListener != null) {
                fullScreenListener.OnClickFullScreen();
            }
        });
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.OnCloseClickListener();
            }
        });
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnItemClickLitener(OnCutClickListener listener) {
        cutListener = listener;
    }

    public void setOnItemClickLitener1(OnCloseClickListener listener) {
        closeListener = listener;
    }

    public void setOnItemClickFullScreenLitener(OnClickFullScreen listener) {
        fullScreenListener = listener;
    }

    /** The close button of the full-screen controls. */
    public void setOnItemClickCloseLitener(OnCloseClickListener listener) {
        closeListener = listener;
    }
}
