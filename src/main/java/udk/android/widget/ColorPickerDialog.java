package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import java.io.File;

import udk.android.util.SystemUtil;
import udk.android.widget.ColorPickerView.OnColorChangedListener;

/**
 * 색상 선택 대화상자
 **/
public class ColorPickerDialog extends AlertDialog {
	/**
	 * 최근 색상 리시트, 설정 파일 제어  
	 */
    private ColorPickerExView pickerView;
    
    /**
     * 현재 색상 변경 상태 리스너
     */
    private OnColorChangedListener colorListener;    
    
    /**
     * 색상 선택기 시작될 때 색상 설정
     */
    private int initialColor;
    
    /**
     * 색상 변경 리스너 반환
     */
	public OnColorChangedListener getOnColorSelected() {
		// Each call makes a new listener. The color is always recorded in the recent list, but the
		// dialog dismisses itself only when a listener was supplied, so with a null listener it
		// stays open.
		return new OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
				pickerView.registSaveRecentData(color);
				if(colorListener != null) {
					colorListener.colorChanged(color);
					dismiss();
				}
			}
		};
	}
    
	private ColorPickerDialog(Context context, OnColorChangedListener colorListener, int initialColor, int currentAlpha, File recentColorSaveFile) {
		super(context);
		
        this.colorListener = colorListener;
		this.initialColor = initialColor;
        // The picker gets the same save-and-dismiss listener, so tapping the wheel's center
        // behaves like the OK button.
        pickerView = new ColorPickerExView(getContext(), getOnColorSelected(), this.initialColor, currentAlpha, recentColorSaveFile);
        
        // 테마에 따라 흰 배경 추가
        if(SystemUtil.needWhiteBackgroundForTheme(context)) {
        	pickerView.setBackgroundColor(Color.WHITE);
        }
        
        this.setView(pickerView);
	}
	
	public static ColorPickerDialog buildAndShow(Context context, int initialColor, final OnColorChangedListener colorListener, String title, String okText, File recentColorSaveFile) {
		return buildAndShow(context, initialColor, colorListener, title, okText, recentColorSaveFile, false);
	}
	
	public static ColorPickerDialog buildAndShow(Context context, int initialColor, final OnColorChangedListener colorListener, String title, String okText, File recentColorSaveFile, boolean useAlphaPannel) {
		// An alpha of 255 keeps the wheel's sweep colors fully opaque.
		return buildAndShow(context, initialColor, colorListener, title, okText, recentColorSaveFile, useAlphaPannel, 255);
	}
	
	/**
	 * 색  선택기 표시
	 * @param context Context
	 * @param initialColor Color
	 * @param colorListener OnColorChangedListener
	 * @param title String
	 * @param okText String
	 * @param recentColorSaveFile 최근(Recent) 색상관리 별도 파일로 관리
	 * @param useAlphaPannel Alpha 패널 사용여부
	 * @param visibleAlpha Alpha 값
	 * @return ColorPickerDialog
	 */
	public static ColorPickerDialog buildAndShow(Context context, int initialColor, final OnColorChangedListener colorListener, String title, String okText, File recentColorSaveFile, boolean useAlphaPannel, int visibleAlpha) {
        
        // The constructor is private, so these overloads are the only way to get an instance, and
        // each one shows the dialog before returning it.
        final ColorPickerDialog dialog = new ColorPickerDialog(context, colorListener, initialColor, visibleAlpha, recentColorSaveFile);
        
        dialog.setTitle(title);
        dialog.setUseAlphaPannel(useAlphaPannel);
        dialog.setButton(okText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// The selection is read when the button is clicked, so it includes any change made
				// after the dialog opened.
				dialog.getOnColorSelected().colorChanged(dialog.getSelectedColor());
			}
		});
        dialog.show();
    	
    	return dialog;
	}
	public int getSelectedColor() {
		return pickerView.getSelectedColor();
	}

	/**
	 * 투명도 바 표시 여부
	 * @param flag true : 표시, false : 숨김
	 */
	public void setUseAlphaPannel(boolean flag) {
		pickerView.setUseAlphaPannel(flag);
	}
	
}
