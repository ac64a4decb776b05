/*
 * Collects a new password entered twice in a dimmed, full-window dialog and passes button presses
 * to listeners supplied by the caller. The listener fields are read only when a button is clicked,
 * so they can be set at any point before then. onCreate inflates the layout, limits both fields to
 * 8 characters, and wires each button to call its listener and then dismiss. The query methods
 * read the text fields, which exist only after onCreate has run, so they are meant to be called
 * from inside a listener.
 */
package com.garvirio.crema.lunar.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.einkstore.R;

public class SetPasswordDialog extends Dialog {

	private EditText passwordTextView;
	private EditText passwordConfirmTextView;

	private DialogInterface.OnClickListener positiveButtonListener;
	private DialogInterface.OnClickListener closeButtonListener;

	public SetPasswordDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new LayoutParams replaces the window's attributes; FLAG_DIM_BEHIND with dimAmount 0.8
		// darkens whatever lies behind the dialog.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 이 부분이 어두워지는

		// 부분

		windowParams.dimAmount = 0.8f; // 어두운 정도

		getWindow().setAttributes(windowParams);

		setContentView(R.layout.bookshelf_bookinfo_password);

		// On tablets the content is given a fixed width of 400 dp, converted to pixels.
		if (Utils.isTablet(this.getContext())) {
			View view = (View) this.findViewById(R.id.bookInfo_password_layout);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = (int) DPIUtil.getInstance().dp2px(400);
			view.setLayoutParams(layoutParams);
		}

		passwordTextView = (EditText) this.findViewById(R.id.bookInfo_password_text);
		passwordConfirmTextView = (EditText) this.findViewById(R.id.bookInfo_password_confirm_text);
		// Both fields share a single LengthFilter array, so input in each stops at 8 characters.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(8);
		passwordTextView.setFilters(FilterArray);
		passwordConfirmTextView.setFilters(FilterArray);

		Button closeBtn = (Button) this.findViewById(R.id.bookInfo_password_closeBtn);
		Button acceptBtn = (Button) this.findViewById(R.id.bookInfo_password_accept);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(closeButtonListener!=null) {
					// The listener receives which = 0 for close and 1 for accept, and the dialog
					// is dismissed afterward whether or not a listener is set.
					closeButtonListener.onClick(SetPasswordDialog.this, 0); //close
				}
				dismiss();
			}
		});

		acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(positiveButtonListener!=null) {
					positiveButtonListener.onClick(SetPasswordDialog.this, 1); //accept
				}
				dismiss();
			}
		});

	}

	public void setPositiveButton(DialogInterface.OnClickListener listener) {
		positiveButtonListener = listener;
	}

	public void setCloseButton(DialogInterface.OnClickListener listener) {
		closeButtonListener = listener;
	}


	/**
	 * Returns true if either field is blank; e.g. "abc" and "" gives true.
	 */
	public boolean isEmptyPassword(){
		String pass1 = passwordTextView.getText().toString();
		String pass2 = passwordConfirmTextView.getText().toString();
		return TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2);
	}

	public boolean isSamePassword() {
		String pass1 = passwordTextView.getText().toString();
		String pass2 = passwordConfirmTextView.getText().toString();

		// The comparison is exact and case-sensitive, and two empty fields count as equal, so
		// isEmptyPassword should be checked first.
		return pass1.equals(pass2);
	}

	public String getPassword() {
		return passwordTextView.getText().toString();
	}
}
