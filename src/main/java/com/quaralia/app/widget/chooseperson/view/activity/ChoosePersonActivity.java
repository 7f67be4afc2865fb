package com.quaralia.app.widget.chooseperson.view.activity;

import android.os.Bundle;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Person chooser page. The chooser tabs are not part of this build yet, so the page holds no selection.
 */
public class ChoosePersonActivity extends FrmBaseActivity {

    /** Selection state of the chooser. */
    public interface Selection {
        boolean isSelecting();
    }

    public final Selection presenter = () -> false;

    public Selection getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_choose_person_activity);
        setTitle(getString(R.string.frm_choose_person_title));
    }
}
