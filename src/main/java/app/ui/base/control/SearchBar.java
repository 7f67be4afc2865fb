package app.ui.base.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quaralia.frame.base.NavigationFragment;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import ui.base.page.BaseView;

/**
 * A search field put under the nav bar of a page. On a NavigationFragment the search key calls
 * onNbSearch and clearing the text calls onNbSearchClear.
 */
public class SearchBar {
    public View rootView;
    public EditText editText;
    private final BaseView pageControl;

    /**
     * Puts the bar on the page at once: callers use rootView and editText right after construction.
     */
    public SearchBar(BaseView pageControl) {
        this.pageControl = pageControl;
        init();
    }

    /**
     * Adds the bar under the nav bar; a bar already added stays as it is.
     */
    public void init() {
        if (rootView != null) {
            return;
        }
        ViewGroup rootLayout = (ViewGroup) pageControl.getRootLayout();
        rootView = LayoutInflater.from(pageControl.getContext()).inflate(R.layout.frm_ui_search_bar, rootLayout, false);
        editText = rootView.findViewById(R.id.frm_ui_search_edit);
        rootLayout.addView(rootView, 1);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && pageControl.getFragment() instanceof NavigationFragment) {
                ((NavigationFragment) pageControl.getFragment()).onNbSearch(editText.getText().toString());
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 && pageControl.getFragment() instanceof NavigationFragment) {
                    ((NavigationFragment) pageControl.getFragment()).onNbSearchClear();
                }
            }
        });
    }

    /**
     * Makes the bar a button (e.g. to open a search page) instead of a text field.
     */
    public void setSearchClickListener(View.OnClickListener listener) {
        editText.setFocusable(false);
        editText.setOnClickListener(listener);
        rootView.setOnClickListener(listener);
    }
}
