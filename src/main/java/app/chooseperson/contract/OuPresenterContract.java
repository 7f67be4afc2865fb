package app.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.OUBean;

import java.util.List;

/**
 * Presenter of a chooser page of the unit tree.
 */
public interface OuPresenterContract {
    void start();

    /**
     * 1 whole organisation, 2 the user's own unit, 3 the range unit set by setCurrentOu.
     */
    void setLevel(int level);

    OUBean getCurrentOu();

    void setCurrentOu(OUBean ou);

    /**
     * Loads the unit's users and sub-units and shows it on top of the path.
     */
    void loadOu(OUBean ou);

    /**
     * The path of units shown, the current one last.
     */
    List<OUBean> getOuStack();
}
