/*
 * Shows a contact profile and lets the user change the head photo or edit single fields.
 * ContactInfoPresenter loads the data and reports it through showUserInfo and refreshList, while
 * the editable rows under llParent come from presenter.showContactDetails and open
 * PersonalInfoEditActivity through openEditPage. Results come back in onActivityResult by request
 * code, 0 for camera, 1 for album and 2 for the edit page, and go to PhotoHelper or
 * presenter.updateValue. The presenter lives from onCreate until onDestroy.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.arcface.R;
import app.message.presenter.ContactInfoPresenter;
import com.quaralia.core.util.device.PhotoHelper;
import base.util.image.AvatarBinder;
import com.quaralia.frame.view.actionsheet.ActionSheet;
import core.util.common.ToastUtil;
import app.contract.ContactInfoContract;
import com.quaralia.app.contract.ContactInfoView;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SafeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Map;

public class PersonalInfoActivity extends FrmBaseActivity implements ContactInfoView, PhotoHelper.Callback {
	@BindView(R.id.iv_head)
	public RoundedImageView iv_head;
	@BindView(R.id.tv_head)
	public TextView tv_head;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_name)
	public TextView tv_name;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_dept)
	public TextView tv_dept;
	@BindView(R.id.tv_title)
	public TextView tv_title;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_sex)
	public TextView tv_sex;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_phone)
	public SafeTextView tv_phone;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_parent)
	public LinearLayout llParent;
	public ContactInfoContract presenter;
	public ActionSheet actionSheet;
	public PhotoHelper photoHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_personalinfo_activity);
		setTitle(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.user_title));

		// initView runs before the presenter starts, since showUserInfo reads the iv_head tag that
		// initView sets.
		initView();

		presenter = new ContactInfoPresenter(pageControl, this);
		presenter.start();
	}

	public void initView() {
		// Seeding the tag with an empty string keeps the toString call in showUserInfo from
		// running on null.
		iv_head.setTag(R.id.iv_head, "");
		photoHelper = new PhotoHelper();
		photoHelper.setSize(360);
	}

	@Override
	public void onUserChanged(String userGuid) {
		presenter.changeUser(userGuid);
	}

	@Override
	public void showUserInfo(String headimgguid, String userName, String deptName) {
		// The avatar is bound again when the guid is empty or differs from the string stored in
		// the iv_head tag; a matching non-empty guid leaves the image as it is.
		if (TextUtils.isEmpty(headimgguid) || !TextUtils.equals(headimgguid, iv_head.getTag(R.id.iv_head).toString())) {
			AvatarBinder.bind(iv_head, tv_head, userName, headimgguid);
		}
		tv_name.setText(userName);
		tv_dept.setText(deptName);

		// With a null map the presenter gets the detail container before field values are known;
		// refreshList passes it again with the map.
		presenter.showContactDetails(llParent, null);
	}

	@Override
	public void refreshList(Map<String, String> map) {
		// An empty or missing title shows the literal placeholder text "未添加".
		tv_title.setText(TextUtils.isEmpty(map.get("title")) ? "未添加" : map.get("title"));
		tv_sex.setText(map.get("sex"));
		// The raw mobile goes to setRealText, while the visible text is the presenter's formatted
		// value.
		tv_phone.setRealText(map.get("mobile"));
		tv_phone.setText(presenter.formatValue(map.get("mobile")));


		presenter.showContactDetails(llParent, map);
	}

	@OnClick(com.quaralia.workplatform.dzjy.ytggzy.R.id.rl_head)
	public void changeHeadPhoto() {
		// The sheet is built on the first tap and reused after that; onDestroy drops it.
		if (actionSheet == null) {
			actionSheet = new ActionSheet(getActivity());
			actionSheet.setTitle(getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.user_change_head));
			actionSheet.setItems(getString(R.string.take_photo), getString(R.string.album));
			actionSheet.setOnItemClickListener(new ActionSheet.OnActionSheetClickListener() {

				@Override
				public void onItemClick(int index, View view) {
					// Item 0 starts the camera with request code 0 and item 1 the album with code
					// 1; an exception while opening the album shows a toast instead.
					if (index == 0) {
						getPhotoHelper(PersonalInfoActivity.this).takePhoto(pageControl.getActivity(), 0);
					} else if (index == 1) {
						try {
							getPhotoHelper(PersonalInfoActivity.this).pickFromAlbum(pageControl.getActivity(), 1);
						} catch (Exception e) {
							ToastUtil.show(pageControl.getContext(), getString(R.string.toast_no_album));
						}
					}
				}
			});
		}
		actionSheet.show();
	}

	@Override
	public void openEditPage(Map<String, String> map, String value) {
		String label = map.get("KEY_TITLE");
		String tag = map.get("KEY_TAG");
		// Request code 2 routes the edit result back to onActivityResult, and KEY_TAG is sent as
		// the field key.
		PersonalInfoEditActivity.go(pageControl.getActivity(), label, tag, value, 2);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				//拍照
				getPhotoHelper(this).handleCameraResult(this);
				showLoading();
			} else if (requestCode == 1) {
				//相册
				getPhotoHelper(this).handleAlbumResult(pageControl.getContext(), data, this);
			} else if (requestCode == 2) {
				// The edit page's result carries the field key and new text, which the presenter
				// writes into the rows under llParent.
				String fieldKey = data.getStringExtra("key");
				String fieldValue = data.getStringExtra("text");
				presenter.updateValue(llParent, fieldKey, fieldValue);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (actionSheet != null) {
			actionSheet = null;
		}
		if (presenter != null) {
			presenter.onDestroy();
		}
	}

	/**
	 * Static accessor for the activity's helper, used from the action sheet listener and
	 * onActivityResult.
	 */
	public static PhotoHelper getPhotoHelper(PersonalInfoActivity activity) {
		return activity.photoHelper;
	}
}
