/*
 * Combines a ColorPickerView wheel with RGB-plus-alpha seek bars, HSV seek bars and an optional
 * row of recent-color swatches, and keeps all of them showing one color. When the user moves a bar
 * or taps a swatch, the code computes a color from that source, refreshes the labels and the other
 * bar group, and pushes the color into the wheel only if it differs. Dragging the wheel calls
 * applyColor to refresh every label and bar. Recent colors are stored as a comma-separated list of
 * ints under one key in the given file through ConfigureFileManager. The recent row and all file
 * access exist only when that file is non-null.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.Message;
import udk.android.util.ConfigureFileManager;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.widget.ColorPickerView.OnColorChangedListener;

/**
 * 색상 선택기, RGB/HSV 조절 바, 최근 색상 리스트를 담은 뷰
 **/
public class ColorPickerExView extends LinearLayout {
	/**
	 * 색상 선택기  
	 */
    private ColorPickerView pickerView;

	/**
	 * 붉은 색 표시 Text
	 */
	private TextView redLabel;
	
	/**
	 * 붉은 색 선택용 Bar 
	 */
	private SeekBar redBar;

	/**
	 * 녹색 표시 Text
	 */
	private TextView greenLabel;

	/**
	 * 녹색 색 선택용 Bar 
	 */
	private SeekBar greenBar;

	/**
	 * 파란색 표시 Text
	 */
	private TextView blueLabel;
	
	/**
	 * 파란색 선택용 Bar 
	 */
	private SeekBar blueBar;

	/**
	 * 투명성(alpha) 표시 Text
	 */
	private TextView alphaLabel;
	
	/**
	 * 투명성 선택용 Bar 
	 */
	private SeekBar alphaBar;

	/**
	 * 색조(Hue) 표시 Text
	 */
	private TextView hueLabel;
	
	/**
	 * 색조(Hue) 색 선택용 Bar 
	 */
	private SeekBar hueBar;

	/**
	 * 채도(Saturation) 표시 Text
	 */
	private TextView saturationLabel;
	
	/**
	 * 채도(Saturation) 색 선택용 Bar 
	 */
	private SeekBar saturationBar;

	/**
	 * 명도(Brightness) 표시 Text
	 */
	private TextView brightnessLabel;
	
	/**
	 * 명도(Brightness) 색 선택용 Bar
	 */
	private SeekBar brightnessBar;

    /**
     * 최근 색상 리스트 
     */
    private final int maxRecentCount = 10; // 최대 최근 색상 개수
    /**
     * The file stores its list under this key, newest color first, with at most maxRecentCount
     * values written.
     */
    private final String recentKey = "recent";
	/**
	 * This stays null when no recent file is given, so buildRecentSwatches may run only when the
	 * file is set.
	 */
	private LinearLayout recentLayout;
	
	/**
	 * 최근(Recent) 색상관리 별도 파일
	 */
	private File recentColorSaveFile;
	
	/**
	 * @param context
	 * @param colorListener 콜백으로 최종 선택 색이 반환됨
	 * @param initialColor 초기 색 (RGB 값 포함 : rgb + alpha(color 설정시 값) + alpha(seekbar 설정시 값))
	 * @param initailAlpha 초기 alpha 값 (0 ~ 255)
	 */
	public ColorPickerExView(Context context, OnColorChangedListener colorListener, int initialColor, int initailAlpha, File recentColorSaveFile) {
		super(context);
        
		// This must be assigned before buildRecentSwatches runs further down, because that method
		// reads the file through loadRecentColors.
		this.recentColorSaveFile = recentColorSaveFile;
		
		// 여백 설정은 DIP로 변환하여 설정
		int paddingDp = SystemUtil.dipToPixel(context, 5);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		this.setGravity(Gravity.LEFT);
		
		LinearLayout colorSelector = new LinearLayout(context);
		colorSelector.setGravity(Gravity.CENTER_VERTICAL);
		// This top row holds the wheel at its own fixed size (weight 0), and the bar column takes
		// the remaining width (weight 1).
		addView(colorSelector, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
        // 색상 선택
        pickerView = new ColorPickerView(context, colorListener, initialColor, initailAlpha);
        // A wheel drag already holds the new color, so this listener only refreshes the labels and
        // bars and does not push the color back into the wheel.
        pickerView.setOnChangingListener(new Runnable() {
			@Override
			public void run() {
				int color = pickerView.getSelectedColor();
				
				applyColor(color);
			}
		});
        
		LinearLayout.LayoutParams pickerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		pickerViewParams.weight = 0;
		colorSelector.addView(pickerView, pickerViewParams);

		OnSeekBarChangeListener rgbChangeListener = new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// The fromUser check skips the onProgressChanged calls caused by setProgress in
				// updateRgbBars and updateHsvBars. Without it, each programmatic update would feed
				// back into the other bar group.
				if(fromUser) {
					// The color is rebuilt from all four bars, alpha included. The alpha bar
					// shares this listener, so moving it rebuilds the color from the current RGB
					// positions.
					int color = DrawUtil.getColor32(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
					
					// 색상 정보를 최대한 받은 정보로만 처리
					updateRgbLabels(color);
					updateHsvLabels(color);
					
					// Only the HSV bars are rewritten; the RGB bars already hold the values just
					// read.
					updateHsvBars(color);
					
					// 다른 색조에 의해서 변경된 경우에만 처리
					if(pickerView.getSelectedColor() != color) {
						// The comparison skips a redundant wheel repaint when the color did not
						// change.
						pickerView.setSelectedColor(color);
					}
					
				}
			}
		};
		OnSeekBarChangeListener hsbChangeListener = new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if(fromUser) {
					float [] hsv = new float[3];
					
					// The hue bar (0 to 360) is read directly as degrees. Saturation and
					// brightness (0 to 100) are scaled to 0..1, so a position of 50 becomes 0.5.
					hsv[0] = (float) hueBar.getProgress();
					hsv[1] = (float) saturationBar.getProgress() / (float) 100;
					hsv[2] = (float) brightnessBar.getProgress() / (float) 100;
					// Opacity comes from the alpha bar, so HSV edits keep the current
					// transparency.
					int newOpacity = alphaBar.getProgress();
					
					int color = Color.HSVToColor(newOpacity, hsv);
					
					// 색상 정보를 최대한 받은 정보로만 
					updateHsvLabels(color);
					updateRgbLabels(color);
					// The HSV bars are not rewritten here, so the positions the user just set stay
					// where they are.
					updateRgbBars(color);
					
					// 다른 색조에 의해서 변경된 경우에만 처리
					if(pickerView.getSelectedColor() != color) {
						pickerView.setSelectedColor(color);
					}
					
				}
			}
		};
		
		
		LinearLayout colorSetup = new LinearLayout(context);
		colorSetup.setPadding(SystemUtil.dipToPixel(context, paddingDp), 0, 0, 0);
		colorSetup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams colorSetupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		colorSetupParams.weight = 1;
		colorSelector.addView(colorSetup, colorSetupParams);
		
		// RGB 관련 표시 관련
		{
			redLabel = new TextView(context);
			redLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(redLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			redBar = new SeekBar(context);
			// A range of 0 to 255 matches one 8-bit channel, so progress equals the channel value
			// with no scaling.
			redBar.setMax(255);
			redBar.setOnSeekBarChangeListener(rgbChangeListener);
			colorSetup.addView(redBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			greenLabel = new TextView(context);
			greenLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(greenLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			greenBar = new SeekBar(context);
			greenBar.setMax(255);
			greenBar.setOnSeekBarChangeListener(rgbChangeListener);
			colorSetup.addView(greenBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			blueLabel = new TextView(context);
			blueLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(blueLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			blueBar = new SeekBar(context);
			blueBar.setMax(255);
			blueBar.setOnSeekBarChangeListener(rgbChangeListener);
			colorSetup.addView(blueBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			alphaLabel = new TextView(context);
			alphaLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(alphaLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			alphaBar = new SeekBar(context);
			alphaBar.setMax(255);
			// The alpha bar uses the RGB listener rather than the HSV one.
			alphaBar.setOnSeekBarChangeListener(rgbChangeListener);
			colorSetup.addView(alphaBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// Hue 등 관련 정보를 표시함
		{
			hueLabel = new TextView(context);
			// The hue label and bar are GONE but are still updated by updateHsvLabels and
			// updateHsvBars. The HSV listener still reads the hue bar, so saturation and
			// brightness edits keep the current hue.
			hueLabel.setVisibility(View.GONE);
			hueLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(hueLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			hueBar = new SeekBar(context);
			hueBar.setVisibility(View.GONE);
			// The maximum of 360 lets progress be used directly as a hue angle in degrees.
			hueBar.setMax(360);
			hueBar.setOnSeekBarChangeListener(hsbChangeListener);
			colorSetup.addView(hueBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			saturationLabel = new TextView(context);
			saturationLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(saturationLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			saturationBar = new SeekBar(context);
			// Saturation and brightness use a range of 0 to 100 as percentages of the 0..1 HSV
			// values.
			saturationBar.setMax(100);
			saturationBar.setOnSeekBarChangeListener(hsbChangeListener);
			colorSetup.addView(saturationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
			brightnessLabel = new TextView(context);
			brightnessLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			colorSetup.addView(brightnessLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			brightnessBar = new SeekBar(context);
			brightnessBar.setMax(100);
			brightnessBar.setOnSeekBarChangeListener(hsbChangeListener);
			colorSetup.addView(brightnessBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// 최근 색상 리스트 표시 관련
		if(recentColorSaveFile != null) {
			TextView recentLabel = new TextView(context);
			recentLabel.setText(Message.RECENT_CHOSEN);
			recentLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			addView(recentLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			recentLayout = new LinearLayout(context);
			recentLayout.setOrientation(HORIZONTAL);
			addView(recentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The row is built once, here. registSaveRecentData writes the file but does not
			// rebuild this row, so a newly saved color appears only in a view constructed
			// afterwards.
			buildRecentSwatches();
		}
		
		// 값 적용
		applyColor(initialColor);
	}
	
	/**
	 * 최근 색상 리스트 반환
	 * @return List<Integer>
	 */
	@SuppressWarnings("resource")
	private List<Integer> loadRecentColors() {
		// Returns null when there is no file; both callers test the file before using the result.
		if(recentColorSaveFile == null)
			return null;
		
		List<Integer> result = new ArrayList<Integer>();
		
		try {
			ConfigureFileManager manager = new ConfigureFileManager(recentColorSaveFile.getAbsolutePath());
			
			// Any failure goes to the catch and keeps the entries parsed so far. Failures include
			// a missing value and an entry that is not an integer, which stops parsing at that
			// entry.
			String recentData = manager.getString(recentKey);
			String []colors = recentData.split(",");
			
			// At most maxRecentCount entries are read, even if the file holds more.
			for(int i = 0; i < colors.length && i < maxRecentCount; i++) {
				int color = Integer.parseInt(colors[i]);
				
				result.add(color);
			}
			
		}
		catch(Exception ex) {
			LogUtil.e(ex);
		}
		
		// 최대 최근 개수가 10개이므로 10개가 아닌 것은 빨간색으로 추가
		for(int i = result.size(); i < maxRecentCount; i++) {
			// The list is padded with red up to exactly maxRecentCount; for example, 3 saved
			// colors get 7 red entries. registSaveRecentData writes these padding entries back
			// like real ones.
			result.add(Color.RED);
		}
		
		return result;
	}
	
	/**
	 * Refreshes every label and bar from one color. The setProgress calls are programmatic, so the
	 * bar listeners ignore them.
	 */
	private void applyColor(int color) {
		updateRgbLabels(color);
		updateRgbBars(color);
		
		updateHsvLabels(color);
		updateHsvBars(color);
	}
	
	/**
	 * 최근 색상 리스트 표시 적용
	 */
	private void buildRecentSwatches() {
		Context context = getContext();
		List<Integer> recents = loadRecentColors();
		// Each swatch is 20 dp and each gap is 2 dp; both are converted to pixels inside the loop.
		int visibleSize = 20;
		int padSize =  2;
		
		// The old children are cleared first, so a repeated call does not duplicate swatches.
		recentLayout.removeAllViews();
		for(int i = 0; i < recents.size(); i++) {
			int size = SystemUtil.dipToPixel(context, visibleSize);
			int padding = SystemUtil.dipToPixel(context, padSize);
			
			View v = new View(context);
			// The tag keeps the stored color, which the click handler reads back.
			v.setTag(recents.get(i));
			v.setBackgroundColor(recents.get(i));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Weight 1 lets the swatches stretch to share the row width, while the gaps keep a
			// fixed width at weight 0.
			params.weight = 1;
			
			recentLayout.addView(v, params);
			
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The stored color is combined with the alpha bar's current value through
					// DrawUtil.applyAlpha, so a tap keeps the chosen transparency.
					int color =  DrawUtil.applyAlpha((Integer) view.getTag(), alphaBar.getProgress());
					
					updateRgbLabels(color);
					updateRgbBars(color);
					
					updateHsvLabels(color);
					updateHsvBars(color);
					
					// 다른 색조에 의해서 변경된 경우에만 처리
					if(pickerView.getSelectedColor() != color) {
						pickerView.setSelectedColor(color);
					}
				}
			});
			
			// Gaps go only between swatches, so 10 swatches get 9 gaps.
			if(i < recents.size() - 1) {
				View divider = new View(context);
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(padding, size);
				dividerParams.weight = 0;
				
				recentLayout.addView(divider, dividerParams);
			}
		}
	}
	
	/**
	 * 색상 정보의 R,G,B,Alpha 값을 모두 Label로 갱신
	 * @param color int
	 */
	private void updateRgbLabels(int color) {
		
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int alpha = Color.alpha(color);
		
		// Each label is a Message prefix followed by the 0..255 channel value.
		redLabel.setText(Message.RED + " " + red);
		greenLabel.setText(Message.GREEN + " " + green);
		blueLabel.setText(Message.BLUE + " " + blue);
		alphaLabel.setText(Message.OPACITY + " " + alpha);
	}
	
	/**
	 * 색상 정보의 R,G,B,Alpha 값을 모두 Bar로 갱신
	 * @param color int
	 */
	private void updateRgbBars(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int alpha = Color.alpha(color);
		
		redBar.setProgress(red);
		greenBar.setProgress(green);
		blueBar.setProgress(blue);
		alphaBar.setProgress(alpha);
	}

	/**
	 * 색상 정보의 Hue,Saturation,Brightness 값을 모두 Label로 갱신
	 * @param color int
	 */
	private void updateHsvLabels(int color) {
		float [] hsb = new float[3];
		
		Color.colorToHSV(color, hsb);
		
		// The hue label uses the literal text "Hue" rather than a Message string; it is hidden
		// anyway.
		hueLabel.setText("Hue " + (int) (hsb[0]));
		// The 0..1 values are scaled by 100 and truncated, so 0.505 shows as 50.
		saturationLabel.setText(Message.SATURATION + " " + (int) (hsb[1] * 100));
		brightnessLabel.setText(Message.BRIGHTNESS + " " + (int) (hsb[2] * 100));
	}
	
	/**
	 * 색상 정보의 Hue,Saturation,Brightness 값을 모두 Bar로 갱신
	 * @param color int
	 */
	private void updateHsvBars(int color) {
		float [] hsb = new float[3];
		
		Color.colorToHSV(color, hsb);
		
		// Truncation matches the integer bar ranges: hue 359.9 becomes 359 and saturation 0.999
		// becomes 99.
		hueBar.setProgress((int) (hsb[0]));
		saturationBar.setProgress((int) (hsb[1] * 100));
		brightnessBar.setProgress((int) (hsb[2] * 100));
	}
	
	public int getSelectedColor() {
		// The wheel's paint holds the single current color that every control keeps in sync.
		return pickerView.getSelectedColor();
	}
	
	/**
	 * 최근 색 정보 파일 저장
	 * @return int
	 */
	public int registGetSelectedColor() {
		// Returns the wheel's color after recording it in the recent file.
		int color = pickerView.getSelectedColor();
		
		registSaveRecentData(color);
		
		return color;
	}
	
	/**
	 * 최근 색 정보 파일 저장
	 */
	@SuppressWarnings("resource")
	public List<Integer> registSaveRecentData(int rawColor) {
		// With no file, nothing is saved and null is returned.
		if(recentColorSaveFile == null)
			return null;
		
		// alpha 값은 저장되지 않도록 불투명으로 처리
		int color = DrawUtil.applyAlpha(rawColor, 255);
		List<Integer> recentColorList = loadRecentColors();
		
		while(recentColorList.remove(new Integer(color)));
		
		// The loop above removes every earlier copy, including red padding when saving red, so the
		// color appears once, at the front. For example, saving B into [A, B, C] gives [B, A, C].
		recentColorList.add(0, color);
		
		String recentData = "";
		
		// Only the first maxRecentCount entries are written, which drops the oldest entry when the
		// list grew to 11.
		for(int i = 0; i < recentColorList.size() && i < maxRecentCount; i++) {
			recentData += recentColorList.get(i) + ",";
		}
		// Removes the trailing comma left by the loop.
		recentData = recentData.replaceAll(",$", "");

		try {
			ConfigureFileManager manager = new ConfigureFileManager(recentColorSaveFile.getAbsolutePath(), true);
			
			manager.update(recentKey, recentData);
			// The updated list is written with UTF-8 encoding. Failures are only logged, so the
			// caller still receives the list.
			manager.commit("UTF-8");
		}
		catch(Exception ex) {
	    	LogUtil.e(ex);
		}
		
		// The returned list is not trimmed, so it can hold one more entry than the maxRecentCount
		// values written.
		return recentColorList;
	}

	/**
	 * 투명도 바 표시 여부
	 * @param flag true : 표시, false : 숨김
	 */
	public void setUseAlphaPannel(boolean flag) {
		// Hiding only changes visibility. The listeners still read the alpha bar, so its last
		// value keeps applying to new colors.
		alphaBar.setVisibility(flag ? View.VISIBLE : View.GONE);
		alphaLabel.setVisibility(!flag ? View.GONE : View.VISIBLE);
	}
}
