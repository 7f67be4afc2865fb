/*
 * Edits one profile field in a single text box and hands the trimmed text to ContactEditPresenter
 * on save. Callers start it with go, which passes the title, key and current text as extras along
 * with a request code for the result. The presenter, started in onCreate, fills the box through
 * showField, and the field key picks the keyboard type.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.quaralia.arcface.R;
import app.message.presenter.ContactEditPresenter;
import app.contract.FieldEditPresenter;
import com.quaralia.app.contract.FieldEditView;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class PersonalInfoEditActivity extends FrmBaseActivity implements FieldEditView {
	@BindView(R.id.et)
	public EditText et;
	@BindView(R.id.iv_clear)
	public ImageView ivClear;
	public FieldEditPresenter presenter;

	/**
	 * The extras are named pageTitle, text and key; the caller's requestCode comes back to its
	 * onActivityResult.
	 */
	public static void go(Activity activity, String pageTitle, String key, String text, int requestCode) {
		Intent intent = new Intent(activity, PersonalInfoEditActivity.class);
		intent.putExtra("pageTitle", pageTitle);
		intent.putExtra("text", text);
		intent.putExtra("key", key);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_edit_activity);

		initView();

		// initView runs first, so the text watcher is already attached when showField sets the
		// text.
		presenter = new ContactEditPresenter(pageControl, this);
		presenter.start();
	}

	public void initView() {
		// The back arrow is replaced by a Cancel text on the left, and right text 0 becomes Save.
		pageControl.getNavBar().hideBack();
		getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
		getNbViewHolder().nbLeftText.setText(getString(R.string.cancel));

		getNbViewHolder().nbRightTexts[0].setText(getString(R.string.save));
		getNbViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);

		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the box holds at least one character.
				if (s.length() < 1) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void showField(String key, String value) {
		// A null key leaves the box untouched; otherwise the cursor is placed after the last
		// character of the value.
		if (key != null) {
			et.setText(value);
			et.setSelection(value.length());
			// The key is matched by substring, phone first: "mobile" or "phone" gives a phone
			// keypad, a key such as "email" gives email text input, and other keys keep the
			// layout's input type.
			if (key.contains("mobile") || key.contains("phone")) {
				et.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if (key.contains("mail")) {
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		}

	}

	@Override
	public void onNbLeft(View view) {
		super.onNbLeft(view);
		// Cancel finishes without passing the text to the presenter.
		finish();
	}

	@Override
	public void onNbRight(View view, int i) {
		super.onNbRight(view, i);
		// Leading and trailing spaces are trimmed before saving, so "  abc " is saved as "abc".
		String getValue = et.getText().toString().trim();
		presenter.saveField(getValue);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.onDestroy();
		}
	}
}
