/*
 * Backs a tabbed file browser. The model scans files into per-tab lists, and the presenter keeps
 * the shown tab in currentTab, passing model.getTabs() with that tab to the list view after each
 * change. In select mode a click returns the file's path and size as the activity result;
 * otherwise the file is opened. A per-item menu opens, sends, deletes or renames a file. Renames
 * avoid any name already in a tab. Bulk deletes go through a confirmation dialog and the model. On
 * start it also offers to save a file queued in SendFileHelper.
 */
package app.message.presenter;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.contract.FileManageModel;
import app.contract.FileManagePresenterContract;
import app.contract.FileManageViewContract;
import app.launch.FileManageModelImpl;
import app.sendto.SendFileHelper;
import app.update.ProviderConfig;

import core.net.ResponseCallback;
import core.util.common.ResultUtils;
import core.util.file.FileUtils;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.io.File;
import java.util.List;

/**
 * 说明 文件列表
 */
public class FileManagePresenter
        implements FileManagePresenterContract {

    public final BaseView view;
    public FileManageViewContract listView;
    public FileManageModel model;
    /**
     * An index into model.getTabs(). Every list lookup and updateList call uses it, so it must
     * stay a valid tab index.
     */
    public int currentTab = 0;
    /**
     * Read again each time the menu opens and kept here, so the click handler maps indexes with
     * the same value that built the labels.
     */
    public Boolean sendToEnabled;

    public FileManagePresenter(BaseView view, FileManageViewContract listView) {
        this.view = view;
        this.listView = listView;
        this.model = new FileManageModelImpl(view.getActivity());
    }

    @Override
    public void start() {
        // The scan runs before the title and tabs are read, so the first display reflects it.
        // refreshList also rescans, while reload calls model.reset instead.
        model.scanFiles();
        listView.setTitle(model.getTitle());
        listView.updateList(model.getTabs(), currentTab);

        promptSaveToMyFiles();
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void reload() {
        model.reset();
        listView.updateList(model.getTabs(), currentTab);
    }

    @Override
    public void setCheckMode(boolean checkMode) {
        listView.setCheckMode(checkMode, currentTab);
    }

    @Override
    public void onItemClick(int position) {
        // position is relative to the current tab's list, not to all files.
        File file = model.getTabs().get(currentTab).get(position);
        if (model.isSelectMode()) {
            // Here the activity finishes with the path and size rather than opening the file.
            returnFilePath(file.getAbsolutePath());
        } else {
            FileUtils.openFile(view.getActivity(), file);
        }
    }

    @Override
    public void showItemMenu(final int position) {
        sendToEnabled = ProviderConfig.getInstance().isSendToEnabled();
        String[] items;
        // Menu order is open, send, delete, rename when sending is enabled, and open, delete, rename otherwise.
        // The click handler maps indexes with the same flag, so both must change together.
        if (sendToEnabled) {
            items = new String[]{view.getActivity().getString(R.string.myfile_open), view.getActivity().getString(com.quaralia.arcface.R.string.send), view.getActivity().getString(com.quaralia.arcface.R.string.delete), view.getActivity().getString(R.string.myfile_rename)};
        } else {
            items = new String[]{view.getActivity().getString(R.string.myfile_open), view.getActivity().getString(com.quaralia.arcface.R.string.delete), view.getActivity().getString(R.string.myfile_rename)};
        }
        DialogUtil.showListDialog(view.getContext(), "", true, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The file is looked up again when an entry is chosen, using the tab and position
                // as they were when the menu opened.
                File file = model.getTabs().get(currentTab).get(position);
                if (i == 0) {
                    FileUtils.openFile(view.getActivity(), file);
                } else if (sendToEnabled && i == 1) {
                    // The path is stored on the SendFileHelper singleton before SendToActivity
                    // opens; no path is given to go() itself.
                    SendFileHelper.getInstance().sendFilePath = file.getPath();
                    SendToActivity.go(view.getActivity());
                } else if ((!sendToEnabled && i == 1) || (sendToEnabled && i == 2)) {
                    // The entry is dropped from the tab list only if the delete on disk succeeds,
                    // so no rescan is needed. On failure the list stays unchanged and a toast is
                    // shown.
                    if (file.delete()) {
                        model.getTabs().get(currentTab).remove(position);
                        listView.updateList(model.getTabs(), currentTab);
                    } else {
                        view.showToast(view.getActivity().getString(R.string.myfile_delete_fail));
                    }
                } else if (i == (sendToEnabled ? 3 : 2)) {
                    final String fileName = file.getName();
                    final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(view.getContext(), com.quaralia.arcface.R.style.epoint_dialog).create();
                    View dialogView = View.inflate(view.getContext(), com.quaralia.arcface.R.layout.frm_edit_dialog, null);
                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                    final EditText editText = (EditText) dialogView.findViewById(com.quaralia.arcface.R.id.im_dialog_et);
                    editText.setHint(view.getActivity().getString(R.string.myfile_input_name));
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The edit box starts with the name minus its last extension. "report.v2.pdf"
                    // shows "report.v2", and a name without a dot is shown whole.
                    String valueText = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
                    // Input is capped at 2000 characters.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                    editText.setText(valueText);
                    editText.setSelection(valueText.length());
                    TextView dialogTitle = (TextView) dialogView.findViewById(com.quaralia.arcface.R.id.tv_title);
                    dialogTitle.setText(view.getActivity().getString(R.string.myfile_rename));
                    TextView dialogMessage = (TextView) dialogView.findViewById(com.quaralia.arcface.R.id.tv_message);
                    dialogMessage.setVisibility(View.GONE);
                    Button btnOk = (Button) dialogView.findViewById(com.quaralia.arcface.R.id.btn_positive);
                    Button btnCancel = (Button) dialogView.findViewById(com.quaralia.arcface.R.id.btn_negative);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nowName = editText.getText().toString();
                            // An empty name is rejected with a toast, and the dialog stays open.
                            if (TextUtils.isEmpty(nowName)) {
                                view.showToast(view.getActivity().getString(R.string.myfile_name_no_null));
                                return;
                            }
                            // An unchanged name closes the dialog without touching the file.
                            if (TextUtils.equals(nowName, valueText)) {
                                alertDialog.dismiss();
                                return;
                            }
                            // The old extension, dot included, is put back, so it cannot be edited
                            // here. Renaming "a.txt" to "b" gives "b.txt" when no tab already
                            // holds that name.
                            String suffixName = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                            // Collisions are checked against the scanned tab lists, not against
                            // the folder on disk.
                            String targetName = resolveDuplicateName(nowName, suffixName);
                            File newFile = new File(file.getParent(), targetName);
                            if (file.renameTo(newFile)) {
                                // After a successful rename the whole model is rescanned rather
                                // than one entry being patched.
                                refreshList();
                            } else {
                                view.showToast(view.getActivity().getString(R.string.myfile_rename_fail));
                            }
                            alertDialog.dismiss();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    public void deleteFiles(final List<File> fileList) {
        // Nothing is deleted until the user confirms; then the model does the work and reports
        // back through the callback, with loading shown meanwhile.
        DialogUtil.showConfirmDialog(view.getContext(), view.getContext().getString(R.string.myfile_delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                view.showLoading();
                model.deleteFiles(fileList, new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, String message, JsonObject exData) {
                        view.hideLoading();
                        view.showToast(message);
                    }

                    @Override
                    public void onResponse(Object response) {
                        view.hideLoading();
                        // Checked items are cleared before the redraw, so no selection refers to
                        // removed rows.
                        listView.clearCheckedItems();
                        listView.updateList(model.getTabs(), currentTab);
                    }
                });
            }
        }, null);
    }

    @Override
    public void openSearch(boolean checkMode) {
        // The fifth flag is the negation of select mode, so it is true only when this screen is
        // browsing rather than picking.
        FileManageSearchActivity.go(view.getActivity(), model.isSelectMode(), model.getPaths(),
                true, !model.isSelectMode(), 1);
    }

    @Override
    public void returnFilePath(String path) {
        // The result is a JSON string with "path" and "size". size is File.length() in bytes,
        // which is 0 for a missing file. The activity finishes right after.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("path", path);
        jsonObject.addProperty("size", new File(path).length());
        ResultUtils.setResult(view.getActivity(), jsonObject.toString());
        view.getActivity().finish();
    }

    @Override
    public void refreshList() {
        model.scanFiles();
        listView.updateList(model.getTabs(), currentTab);
    }

    @Override
    public void switchTab(int toTab) {
        int fromTab = currentTab;
        // Choosing the tab already shown does nothing.
        if (fromTab == toTab) {
            return;
        }

        int itemCount = model.getTabs().get(toTab).size();
        // The view gets the old index, the new index and the new tab's item count before
        // currentTab changes, so during onTabSwitch getCurrentTab still returns fromTab.
        listView.onTabSwitch(fromTab, toTab, itemCount);
        currentTab = toTab;
    }

    /**
     * Runs only when SendFileHelper holds a file. Confirming saves it through the model; declining
     * clears the pending path and closes the activity.
     */
    public final void promptSaveToMyFiles() {
        if (SendFileHelper.getInstance().hasSendFile()) {
            DialogUtil.showConfirmDialog(view.getContext(), "提醒", "是否保存到我的文件?", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    view.showLoading();
                    model.saveToMyFiles(new ResponseCallback() {
                        @Override
                        public void onFailure(int errorCode, String message, JsonObject exData) {
                            view.hideLoading();
                            view.showToast(message);
                        }

                        @Override
                        public void onResponse(Object response) {
                            view.hideLoading();
                            // The model's response must be an Integer tab index, or the cast
                            // fails; that tab becomes current before the redraw.
                            switchTab((Integer) response);
                            listView.updateList(model.getTabs(), currentTab);
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SendFileHelper.getInstance().clearSendFilePath();
                    view.getActivity().finish();
                }
            });
        }
    }

    /**
     * Returns nowName plus suffixName, adding or raising a "(n)" counter until no file in any tab
     * has that name. A name already ending in "(digits)" has its number raised by one; otherwise
     * "(1)" is added. With "a.txt" and "a(1).txt" in the tabs, "a" becomes "a(1)" and then "a(2)",
     * giving "a(2).txt".
     */
    public final String resolveDuplicateName(String nowName, String suffixName) {
        boolean isFinding = false;
        int number = 1;
        List<List<File>> tabs = model.getTabs();
        for (List<File> files : tabs) {
            for (File file : files) {
                if (TextUtils.equals(nowName + suffixName, file.getName())) {
                    isFinding = true;
                    // Only one to nine digits count as a counter, which keeps parseInt within int
                    // range. Longer digit runs are treated as plain text and get "(1)" appended.
                    if (nowName.matches(".*\\(\\d{1,9}\\)")) {
                        // A trailing "(n)" is bumped to "(n+1)", so "x(9)" becomes "x(10)".
                        number = Integer.parseInt(nowName.substring(nowName.lastIndexOf("(") + 1, nowName.length() - 1));
                        nowName = nowName.substring(0, nowName.lastIndexOf("("));
                        number = number + 1;
                        nowName = nowName + "(" + number + ")";
                    } else {
                        nowName = nowName + "(" + number + ")";
                    }
                }
            }
        }
        // Any rename during this pass means the new name must be checked against every file again.
        // The method therefore recurses until a full pass finds no match.
        if (isFinding) {
            return resolveDuplicateName(nowName, suffixName);
        }
        return nowName + suffixName;
    }
}
