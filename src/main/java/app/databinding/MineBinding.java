/*
 * Inflates the "mine" layout without a parent and looks up each of its views once by id, exposing
 * them as final fields so page code reads the header, OU list, card, logout and setting rows
 * directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * View binding of layout "mine" (the "Me" page).
 */
public class MineBinding {
    private final View rootView;
    public final ImageView ivHead;
    public final TextView tvHead;
    public final TextView tvDisplayname;
    public final TextView tvOu;
    public final View flOuList;
    public final ImageView ivShowOus;
    public final RecyclerView rvOus;
    public final View ivCard;
    public final View btnLogout;
    public final RecyclerView rvSettingItem;

    /**
     * Each lookup gives null if the layout lacks that id; the fields are not checked here.
     */
    private MineBinding(View root) {
        rootView = root;
        ivHead = root.findViewById(R.id.iv_head);
        tvHead = root.findViewById(R.id.tv_head);
        tvDisplayname = root.findViewById(R.id.tv_displayname);
        tvOu = root.findViewById(R.id.tv_ou);
        flOuList = root.findViewById(R.id.fl_ou_list);
        ivShowOus = root.findViewById(R.id.iv_show_ous);
        rvOus = root.findViewById(R.id.rv_ous);
        ivCard = root.findViewById(R.id.iv_card);
        btnLogout = root.findViewById(R.id.btn_logout);
        rvSettingItem = root.findViewById(R.id.rv_setting_item);
    }

    public static MineBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no parent layout params and is not attached; the caller
        // adds getRoot() to a container itself.
        return new MineBinding(inflater.inflate(R.layout.mine, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
