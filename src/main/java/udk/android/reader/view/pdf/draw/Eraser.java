/*
 * Defines the eraser brush. It paints with a CLEAR transfer mode, so its strokes turn layer pixels
 * transparent, and it offers a settings panel with a single width slider. Width is loaded from
 * local settings on construction. When the panel is committed, the width is written back to
 * settings and to the static default.
 */
package udk.android.reader.view.pdf.draw;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.Message;
import udk.android.util.SystemUtil;

public class Eraser extends EraserBrush {

	/**
	 * The slider runs from 0 to 29, mapping to widths 1 to 30, so the default of 15 sits at
	 * progress 14. Commits overwrite this static default for every Eraser.
	 */
	private static int maxStrokeWidth = 30;
	private static int defaultStrokeWidth = 15;
	
	private Context context;
	
	public Eraser(Context context) {
		super();
		
		this.context = context;
		
		setStrokeWidth(LibConfiguration.getLocalSettings(context).getInt("draw.brush.eraser.storkewidth", defaultStrokeWidth));
	}
	
	@Override
	final void applyClearMode() {
		super.applyClearMode();
		
		// CLEAR makes destination pixels fully transparent wherever the stroke covers them,
		// whatever the paint color.
		getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	public String getBrushName() {
		return Message.ERASER;
	}
	
	@Override
	public View getSettingView(Context context) {
		int paddingInPx = SystemUtil.dipToPixel(context, LibConfiguration.SIZE_DIP_PADDING);
				
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
		
		TextView borderWidthLabel = new TextView(context);
		borderWidthLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
		borderWidthLabel.setText(Message.BORDER_WIDTH);
		mainLayout.addView(borderWidthLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		SeekBar brushBar = new SeekBar(context);
		brushBar.setMax(maxStrokeWidth - 1);
		// Progress is width minus one, e.g. width 15 gives 14.
		brushBar.setProgress(((int) getStrokeWidth()) - 1);
		
		mainLayout.addView(brushBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return mainLayout;
	}
	
	@Override
	public void onSettingCommited(View v) {
		SeekBar brushBar = null;
		
		LinearLayout settingLayoutView = (LinearLayout) v;
		// v must be the layout from getSettingView. The first SeekBar child found is used.
		for(int i = 0; i < settingLayoutView.getChildCount(); i++) {
			View childView = settingLayoutView.getChildAt(i);
			
			if(childView instanceof SeekBar) {
				brushBar = (SeekBar) childView;
				break;
			}
		}
		
		// Reverses the slider mapping, e.g. progress 14 gives width 15.
		defaultStrokeWidth = brushBar.getProgress() + 1;
		
		setStrokeWidth(defaultStrokeWidth);
		
		LibConfiguration.getLocalSettings(context).update("draw.brush.eraser.storkewidth", defaultStrokeWidth);
	}
	
}
