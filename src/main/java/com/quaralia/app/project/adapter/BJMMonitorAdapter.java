/*
 * Shows a list of monitor beans as one button each in a RecyclerView, with at most one button
 * marked as selected. isClicks keeps one selection flag per item, all false at construction;
 * onBindViewHolder styles each button as selected, else enabled, else disabled. A click clears
 * every flag, sets the clicked one, redraws the whole list and then tells the registered listener.
 * Click handlers are attached during binding, and only when a listener is set by then.
 */
package com.quaralia.app.project.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.project.bean.BJMMonitorBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

public class BJMMonitorAdapter extends RecyclerView.Adapter<BJMMonitorAdapter.ViewHolder> {
    public List<BJMMonitorBean> monitorsBean;
    public OnItemClickListener mOnItemClickListener;
    public Context context;
    /**
     * isClicks is sized once in the constructor, so its indexes match monitorsBean only while that
     * list keeps the size it had then.
     */
    public List<Boolean> isClicks;


    public BJMMonitorAdapter(List<BJMMonitorBean> monitorsBean, Context context) {
        this.monitorsBean = monitorsBean;
        this.context = context;
        isClicks = new ArrayList<>();
        for (int i = 0; i < monitorsBean.size(); i++) {
            isClicks.add(false);
        }
    }

    /**
     * 获取数据项的总条数
     */
    @Override
    public int getItemCount() {
        return monitorsBean.size();
    }

    /**
     * item的监听接口
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * The listener is read during binding, so rows bound before this call have no click handler
     * until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        //button赋值
        holder.button.setText(monitorsBean.get(position).getMonitorName());
        // The selected style is checked first, so a clicked item shows it even when isEnabled is
        // false; the click handler does not look at isEnabled.
        if (isClicks.get(position)) {
            holder.button.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.bim_camera_cut_217ae9));
            holder.button.setBackgroundResource(R.mipmap.kbdt_img_click_enable_bg);
        } else if (monitorsBean.get(position).isEnabled()) {
            holder.button.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.bim_camera_cut_2c3f6a));
            holder.button.setBackgroundResource(R.mipmap.kbdt_img_unclick_enable_bg);
        } else {
            holder.button.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.bim_camera_cut_c0ccda));
            holder.button.setBackgroundResource(R.mipmap.kbdt_img_unable_bg);
        }
        //为Button了设置点击事件
        if (mOnItemClickListener != null) {
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting one keeps a single selection; for
                    // example, clicking row 2 after row 0 leaves [false, false, true].
                    for (int i = 0; i < isClicks.size(); i++) {
                        isClicks.set(i, false);
                    }
                    isClicks.set(position, true);
                    // Rebinding all rows is what removes the selected style from the previously
                    // clicked button.
                    notifyDataSetChanged();
                    // The listener runs after the flags change, so it sees the new selection;
                    // position is the value captured when this row was bound.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * 创建view,VH
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //解析 R.layout.bim_camera_item，得到view

        View view = LayoutInflater.from(parent.getContext())

                .inflate(R.layout.bim_camera_item,

                        parent, false);
        //通过view 实例化ViewHolder
        return new ViewHolder(view);
    }

    /**
     * 自定义VH
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public LinearLayout layout;


        public ViewHolder(View itemView) {

            super(itemView);
            // Both views are looked up once per holder, so binding only sets text, colours,
            // background and the click handler.
            button = (Button) itemView.findViewById(R.id.btn_camera);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_camera);

        }
    }


}
