/*
 * Binding for one OU row: its name text and check mark, looked up once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * View binding of layout "mine_ou_item" (one OU row of the "Me" page).
 */
public class MineOuItemBinding {
    private final View rootView;
    public final TextView tvOuname;
    public final ImageView ivCheck;

    private MineOuItemBinding(View root) {
        rootView = root;
        tvOuname = root.findViewById(R.id.tv_ouname);
        ivCheck = root.findViewById(R.id.iv_check);
    }

    /**
     * Inflates with the parent so the root takes its layout params, but never attaches during
     * inflation; the row is added only when attachToParent is true, and parent must not be null
     * then.
     */
    public static MineOuItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.mine_ou_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MineOuItemBinding(root);
    }

    public View getRoot() {
        return rootView;
    }
}
