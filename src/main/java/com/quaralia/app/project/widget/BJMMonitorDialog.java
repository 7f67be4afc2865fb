/*
 * Shows a centred dialog, 4/5 of the screen in each direction, that lists monitor video sources. A
 * tap on an enabled item stores its index in position; a tap on a disabled item clears position
 * and shows a toast. The choose button plays the stored source's URL in the SuperPlayerView given
 * by the caller and then hides the dialog; the close button only hides it. Because hide() does not
 * dismiss the dialog, the stored index remains for the next time it is shown.
 */
package com.quaralia.app.project.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.project.adapter.BJMMonitorAdapter;
import com.quaralia.app.project.bean.BJMMonitorBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.util.List;

/**
 * 监控的弹框
 */
public class BJMMonitorDialog extends Dialog {

    public Context context;

    /**
     * The same list is passed to the adapter, so click positions index directly into it.
     */
    public List<BJMMonitorBean> monitorsBean;

    public SuperPlayerView mSuperPlayerView;

    public BJMMonitorAdapter cameraAdapter;

    /**
     * -1 means nothing is selected; any other value is the index of an enabled item.
     */
    public int position = -1;

    /**
     * The context must be an Activity, because onCreate casts it to read the display size.
     */
    public BJMMonitorDialog(Context context, List<BJMMonitorBean> monitorsBean, SuperPlayerView mSuperPlayerView) {
        super(context, R.style.SecretDialog);
        this.context = context;
        this.monitorsBean = monitorsBean;
        this.mSuperPlayerView = mSuperPlayerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.bim_camera_dialog);
        /**
         * 设置Dialog窗口大小
         */
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Integer math, e.g. a 1080x1920 display gives a 864x1536 window.
        p.width = d.getWidth() * 4 / 5;
        p.height = d.getHeight() * 4 / 5;
        getWindow().setAttributes(p);

        // Back presses and outside touches are ignored, so only the close and choose buttons leave
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        RecyclerView mRvCamera = (RecyclerView) findViewById(R.id.rv_camera);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRvCamera.setLayoutManager(linearLayoutManager);
        // 设置适配器
        if (cameraAdapter == null) {
            cameraAdapter = new BJMMonitorAdapter(monitorsBean, context);
        } else {
            cameraAdapter.notifyDataSetChanged();
        }
        cameraAdapter.setOnItemClickLitener(new BJMMonitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 记录选中的视频源，无权限时清除选择并提示
                if (monitorsBean.get(position).isEnabled()) {
                    // The outer field is written explicitly because the listener's parameter has
                    // the same name.
                    BJMMonitorDialog.this.position = position;
                } else {
                    BJMMonitorDialog.this.position = -1;
                    Toast.makeText(context, "该视频源无权访问", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRvCamera.setAdapter(cameraAdapter);

        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        ((Button) findViewById(R.id.btn_choose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no valid selection the button just closes the dialog and playback is left
                // alone.
                if (position != -1) {
                    SuperPlayerModel model = new SuperPlayerModel();
                    // The URL is read from the list at the time of the click.
                    model.url = monitorsBean.get(position).getPlayUrl();
                    mSuperPlayerView.playWithModel(model);
                }
                hide();
            }
        });
    }
}
