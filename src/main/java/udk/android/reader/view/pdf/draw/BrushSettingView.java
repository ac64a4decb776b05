/*
 * Builds a vertical panel for choosing a brush and editing its settings. The top row holds a
 * choice icon and a read-only name field, and both open the brush dialog. Beneath that row sits
 * the selected brush's own settings view. The package-private fields are shared with
 * BrushChoiceListener and BrushItemClickListener, which swap the selection and the panel.
 * commitSetting hands the current panel back to the selected brush.
 */
package udk.android.reader.view.pdf.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.PDFViewIconFactory;
import udk.android.util.SystemUtil;

public class BrushSettingView extends LinearLayout{
	
	/**
	 * Set while the brush dialog is open and cleared once an item is picked.
	 */
	AlertDialog brushDialog;
	View settingView;
	Brush selectedBrush;
	
	public BrushSettingView(Context context, List<Brush> brushes, Brush selected) {
		super(context);
		
		this.selectedBrush = selected;
		
		int paddingInPx = SystemUtil.dipToPixel(context, 5);
		
		setOrientation(LinearLayout.VERTICAL);
		setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearlp.weight = 0;
		addView(linearLayout, linearlp);
		
		View drawArrowView = PDFViewIconFactory.getInstance().getChoiceIconInLinearLayout(context);
		linearLayout.addView(drawArrowView);
		
		final EditText textView = new EditText(context);
		// Not focusable, so a tap acts as a click that opens the chooser instead of editing the
		// text.
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		textView.setTextSize(LibConfiguration.SIZE_TEXT_NORMAL);
		textView.setText(selected.getBrushName());
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		linearLayout.addView(textView, lp);
		
		BrushChoiceListener brushChoiceListener = new BrushChoiceListener(this, brushes, context, textView);
		
		drawArrowView.setOnClickListener(brushChoiceListener);
		textView.setOnClickListener(brushChoiceListener);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.weight = 0;
		settingView = selected.getSettingView(context);
		addView(settingView, lp2);
	}

	/**
	 * Applies only the currently selected brush, using the panel that brush created.
	 */
	public void commitSetting() {
		selectedBrush.onSettingCommited(settingView);
	}
	
	public Brush getSelectedBrush() {
		return selectedBrush;
	}
	
}
