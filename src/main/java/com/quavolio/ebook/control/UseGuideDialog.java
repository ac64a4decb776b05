/*
 * Shows one of four help panels from a shared layout in a translucent, dimmed dialog, chosen by
 * the type passed to the constructor. All four panels are hidden first, then the panel matching
 * the type is shown with its title. Any other type leaves every panel hidden and the title as the
 * layout sets it. Both the close button and the title row dismiss the dialog.
 */
package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class UseGuideDialog extends Dialog {		
	
	/**
	 * Values for the type argument; each one selects the panel and title with the same number.
	 */
	public static int TYPE_QUESTION1 = 1;
	public static int TYPE_QUESTION2 = 2;
	public static int TYPE_QUESTION3 = 3;
	public static int TYPE_QUESTION4 = 4;
	
	private TextView titleText;
	private Button closeButton;
	
	private int questionType; 
	
	
	public UseGuideDialog(Context context,int type) {
		// The translucent no-title theme gives the window no title bar, and the dim flags below
		// darken what lies behind it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		
		questionType = type;
		
		// Everything is set up in the constructor, so the views exist before show is called.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.dialog_productdetail_questionmark);
		
		titleText = (TextView) findViewById(R.id.tv_dialogTitle);
		closeButton = (Button) findViewById(R.id.btn_dialog_close);
		
		((RelativeLayout)findViewById(R.id.ll_question1)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.ll_question2)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.ll_question3)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.ll_question4)).setVisibility(View.GONE);
		
		if(questionType == TYPE_QUESTION1){
			titleText.setText(context.getString(R.string.infoUseGuide_popup_title1));
			((RelativeLayout)findViewById(R.id.ll_question1)).setVisibility(View.VISIBLE);
		}else if(questionType == TYPE_QUESTION2){
			titleText.setText(context.getString(R.string.infoUseGuide_popup_title2));
			((RelativeLayout)findViewById(R.id.ll_question2)).setVisibility(View.VISIBLE);
		}else if(questionType == TYPE_QUESTION3){
			titleText.setText(context.getString(R.string.infoUseGuide_popup_title3));
			((RelativeLayout)findViewById(R.id.ll_question3)).setVisibility(View.VISIBLE);
		}else if(questionType == TYPE_QUESTION4){
			titleText.setText(context.getString(R.string.infoUseGuide_popup_title4));
			((RelativeLayout)findViewById(R.id.ll_question4)).setVisibility(View.VISIBLE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		((RelativeLayout)findViewById(R.id.rl_closetitle)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the title row reuse the close button's listener, so both paths dismiss
				// the same way.
				closeButton.performClick();
			}
		});
	
	}
	
	

}
