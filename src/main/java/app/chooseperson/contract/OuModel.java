package app.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.OUBean;

import core.net.ResponseCallback;

/**
 * The unit tree.
 */
public interface OuModel {
    /**
     * One unit ("" = the top unit) with its direct users and sub-units; type 1 asks for both.
     */
    void fetchOu(int type, String ouGuid, ResponseCallback<OUBean> callback);
}
