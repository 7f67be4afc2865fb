package app.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.OUBean;

import java.util.List;

/**
 * A chooser page of the unit tree.
 */
public interface OuView {
    ChooseBuilder getChooseBuilder();

    void showOu(OUBean ou, List<OUBean> path);

    void showError();
}
