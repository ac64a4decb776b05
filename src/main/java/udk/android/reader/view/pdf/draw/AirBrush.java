/*
 * Defines a soft-edged drawing brush whose stroke blur grows with its width, along with the panel
 * used to configure it. Width and color are loaded from local settings on construction and edited
 * through a seek bar and color picker built by getSettingView. onSettingCommited reads them back
 * from that panel, applies them and writes them to settings.
 */
package udk.android.reader.view.pdf.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.Message;
import udk.android.util.SystemUtil;
import udk.android.widget.ColorPickerExView;
import udk.android.widget.ColorPickerView;

public class AirBrush extends DrawBrush {
	
	/**
	 * Upper bound of the width slider: the bar runs from 0 to 39 and maps to widths 1 to 40.
	 */
	private static int maxBorderWidth = 40;
	/**
	 * These are static fallbacks used when no setting is stored. onSettingCommited overwrites
	 * them, so the change reaches every AirBrush in the process.
	 */
	private static int defaultBorderWidth = 10;
	private static int defaultColor = 0xFFB63DA1;
	
	private Context context;
	
	public AirBrush(Context context) {
		super();
		
		this.context = context;
		
		setStrokeWidth(LibConfiguration.getLocalSettings(context).getInt("draw.brush.airbrush.storkewidth", defaultBorderWidth));
		setColor(LibConfiguration.getLocalSettings(context).getInt("draw.brush.airbrush.color", defaultColor));
	}

	@Override
	public String getBrushName() {
		return Message.AIR_BRUSH;
	}
	
	@Override
	public Path getPointerPath() {
		// Returns null, so DrawView draws no pointer outline for this brush.
		return null;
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
		brushBar.setMax(maxBorderWidth - 1);
		// Progress is width minus one, e.g. a width of 10 puts the thumb at 9; the cast drops any
		// fraction.
		brushBar.setProgress(((int) getStrokeWidth()) - 1);
		
		mainLayout.addView(brushBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView colorLabel = new TextView(context);
		colorLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
		colorLabel.setText(Message.COLOR);
		mainLayout.addView(colorLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The change callback does nothing; the chosen color is read from the picker only when the
		// setting is committed.
		ColorPickerExView colorPickerView = new ColorPickerExView(context, new ColorPickerView.OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
			}
		}, getColor(), 255, LibConfiguration.getColorPickerConfigurationFile(context));
		colorPickerView.setUseAlphaPannel(false);
		
		mainLayout.addView(colorPickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return mainLayout;
	}
	
	@Override
	public void onSettingCommited(View v) {
		SeekBar brushBar = null;
		ColorPickerExView colorPickerExView = null;
		
		// v must be the layout returned by getSettingView. The seek bar and color picker are found
		// by type among its direct children, and if a type repeats, the last one wins.
		LinearLayout settingLayoutView = (LinearLayout) v;
		for(int i = 0; i < settingLayoutView.getChildCount(); i++) {
			View childView = settingLayoutView.getChildAt(i);
			
			if(childView instanceof SeekBar) {
				brushBar = (SeekBar) childView;
			} else if(childView instanceof ColorPickerExView) {
				colorPickerExView = (ColorPickerExView) childView;
			}
		}
		
		// Reverses the slider mapping, e.g. progress 9 gives width 10.
		defaultBorderWidth = brushBar.getProgress() + 1;
		defaultColor = colorPickerExView.registGetSelectedColor();
		
		setStrokeWidth(defaultBorderWidth);
		setColor(defaultColor);
		
		LibConfiguration.getLocalSettings(context).update("draw.brush.airbrush.storkewidth", defaultBorderWidth);
		LibConfiguration.getLocalSettings(context).update("draw.brush.airbrush.color", defaultColor);
	}
	
	@Override
	public void setStrokeWidth(float width) {
		super.setStrokeWidth(width);
		
		// The blur radius is half the width, e.g. width 10 gives a radius of 5, so stroke edges
		// fade instead of ending sharply.
		BlurMaskFilter mask = new BlurMaskFilter(width * 0.5f, BlurMaskFilter.Blur.NORMAL);
		getPaint().setMaskFilter(mask);
	}
	
}
