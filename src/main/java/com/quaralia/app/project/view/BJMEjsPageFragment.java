/*
 * Web page fragment that hides the stock navigation bar and watches the bar's title text so it can
 * report changes to a listener. A background thread wakes about once a second and posts a check to
 * mHanler. When the title is non-empty and differs from the last one seen, the check stores it and
 * sends message 70, and the handler passes the current title to onListener. The loop runs while
 * flag is true, and onDestroyView clears it.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;

import app.ejs.fragment.EjsFragment;

public class BJMEjsPageFragment extends EjsFragment {
    public EJSWebView ejsWebView;
    /**
     * volatile so the worker thread sees the false written by stopTimer on another thread.
     */
    public volatile boolean flag=true;
    /**
     * Last title reported; it starts empty, so the first non-empty title is always reported.
     */
    public String title="";
    public  onListener onListener;

    public static BJMEjsPageFragment newInstance(EJSBean bean) {
        BJMEjsPageFragment fragment = new BJMEjsPageFragment();
        Bundle bundle = new Bundle();
        // Sets -1 on the caller's bean object itself before it is stored.
        bean.pageStyle = -1;
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ejsWebView = getEjsWebView();

        // 隐藏原有NavigationBar
        pageControl.getNavBar().hide();
        setTimer();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
    }

    private void setTimer(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (flag){
                    try {
                        // For example, if the title changes from empty to A, the next tick stores
                        // A and sends 70, then stays quiet until the title changes again.
                        Thread.sleep(1*1000);
                        mHanler.post(new Runnable() {
                            @Override
                            public void run() {
                                // flag is checked again here because a posted check can run after
                                // stopTimer has cleared it.
                                if(flag && (!TextUtils.isEmpty(getNbViewHolder().tvTitle.getText().toString()))&& !TextUtils.equals(title, getNbViewHolder().tvTitle.getText().toString())){
                                    title = getNbViewHolder().tvTitle.getText().toString();
                                    mHanler.sendEmptyMessage(70);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void stopTimer(){
        this.flag=false;
    }

    /**
     * Built with the looper of the thread that constructs the fragment; both the posted checks and
     * message 70 are handled there.
     */
    public Handler mHanler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==70){
                // Expects setOnListener to have been called before the first title change is
                // detected.
                onListener.getTitle(getNbViewHolder().tvTitle.getText().toString());
            }
        }
    };

    public void setOnListener(onListener onListener){
        this.onListener = onListener;
    }

    public interface onListener{
        void getTitle(String title);
    }
}
