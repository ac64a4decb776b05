/*
 * Builds a translucent, dim-backed guide popup in its constructor. The popup shows one of four
 * question panels and a matching title, chosen by the dialogGubun value. The close button and the
 * title area both close it.
 */
package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

/*
 * 상품상세 > 물음표 버튼 : 결제/구매 가이드 팝업
 */
public class DialogProductDetailQuestionMark extends Dialog {
	Context context;
	
	/**
	 * Expected to be one of BUTTON_QUESTION1 to BUTTON_QUESTION4; any other value leaves all four
	 * panels hidden and the title as set by the layout.
	 */
	private int dialogGubun;
	private LinearLayout ll_question1;
	private LinearLayout ll_question2;
	private LinearLayout ll_question3;
	public static int BUTTON_QUESTION1 = 1;
	public static int BUTTON_QUESTION2 = 2;
	public static int BUTTON_QUESTION3 = 3;
	public static int BUTTON_QUESTION4 = 4;

	private TextView tv_dialogTitle;
	private Button btn_dialog_close;
	
	public DialogProductDetailQuestionMark(Context context, int dialogGubun) {
		// The translucent no-title theme lets the dim set below show through around the layout.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.dialogGubun = dialogGubun;

		/* background dim 처리 */
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_productdetail_questionmark);
		
		tv_dialogTitle = (TextView)findViewById(R.id.tv_dialogTitle);
		btn_dialog_close = (Button)findViewById(R.id.btn_dialog_close);
		
		// Every panel is hidden first, so exactly one becomes visible for a valid dialogGubun.
		RelativeLayout ll_question1 = (RelativeLayout)findViewById(R.id.ll_question1);
		ll_question1.setVisibility(View.GONE);
		RelativeLayout ll_question2 = (RelativeLayout)findViewById(R.id.ll_question2);
		ll_question2.setVisibility(View.GONE);
		RelativeLayout ll_question3 = (RelativeLayout)findViewById(R.id.ll_question3);
		ll_question3.setVisibility(View.GONE);
		RelativeLayout ll_question4 = (RelativeLayout)findViewById(R.id.ll_question4);
		ll_question4.setVisibility(View.GONE);
		
		if(dialogGubun == BUTTON_QUESTION1) {
			tv_dialogTitle.setText(context.getString(R.string.infoUseGuide_popup_title1));
			RelativeLayout rl_question1 = (RelativeLayout)findViewById(R.id.ll_question1);
			rl_question1.setVisibility(View.VISIBLE);
		}else if(dialogGubun == BUTTON_QUESTION2) {
			tv_dialogTitle.setText(context.getString(R.string.infoUseGuide_popup_title2));
			RelativeLayout rl_question2 = (RelativeLayout)findViewById(R.id.ll_question2);
			rl_question2.setVisibility(View.VISIBLE);
		}else if(dialogGubun == BUTTON_QUESTION3) {
			tv_dialogTitle.setText(context.getString(R.string.infoUseGuide_popup_title3));
			RelativeLayout rl_question3 = (RelativeLayout)findViewById(R.id.ll_question3);
			rl_question3.setVisibility(View.VISIBLE);
		}else if(dialogGubun == BUTTON_QUESTION4) {
			tv_dialogTitle.setText(context.getString(R.string.infoUseGuide_popup_title4));
			RelativeLayout rl_question4 = (RelativeLayout)findViewById(R.id.ll_question4);
			rl_question4.setVisibility(View.VISIBLE);
		}

		btn_dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// Tapping the title area forwards to the close button, so both close the popup the same
		// way.
		RelativeLayout rl_closetitle = (RelativeLayout)findViewById(R.id.rl_closetitle);
		rl_closetitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_dialog_close.performClick();
			}
		});
	}

}
