/*
 * Shows a text-to-speech settings popup that is filled from a TTS_SETTING object and writes the
 * user's choices back into it. The constructor inflates the layout, and InitSetting wires the
 * views. The speaker labels go through Speaker, which keeps one Korean and one English choice and
 * highlights the matching label of each pair. Speed and pitch each get an UPDownSetting that
 * clamps and displays a stepped value, while bracket and auto-change are toggles held in the
 * views' selected state. Nothing is saved while the user edits; getTts_SETTING copies the current
 * view state into the same TTS_SETTING instance and returns it.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class TTS_alertDialog extends Dialog implements View.OnClickListener {
	/**
	 * These defaults stay in effect until InitSetting applies the stored speakers, and
	 * getTts_SETTING writes both back.
	 */
	private int mSpeakerTypeKor = SpeakerSelect.SPEAKER_TYPE_MINJUN;
	private int mspeakerTypeEn = SpeakerSelect.SPEAKER_TYPE_JAMES;

	private TTS_SETTING mTts_SETTING;

	private Context mContext;

	private UPDownSetting SettingSpeed;
	private UPDownSetting SettingPitch;
	private SpeakerSelect mSpeakerMinJun;
	private SpeakerSelect mSpeakerYUJIN;
	private SpeakerSelect mSpeakerJames;
	private SpeakerSelect mSpeakerJulie;
	private View vTtsBracket;
	private View vTtsAutoChange;

	RadioGroup mTTSSelectionModeGroup;

	private String currentScheme;

	/**
	 * The title feature must be requested before setContentView. InitSetting runs last because it
	 * looks up views in the inflated layout and reads tts_SETTING.
	 */
	public TTS_alertDialog(Context context, TTS_SETTING tts_SETTING, String contentType) {
		super(context);
		mContext = context;
		currentScheme = contentType;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.popup_tts_setting_layout2);
		mTts_SETTING = tts_SETTING;
		InitSetting();
	}

	private void InitSetting() {
		mSpeakerMinJun = new SpeakerSelect();
		mSpeakerYUJIN = new SpeakerSelect();
		mSpeakerJames = new SpeakerSelect();
		mSpeakerJulie = new SpeakerSelect();
		mSpeakerMinJun.mTitle = (TextView) findViewById(R.id.TextView_TTS_MINJUN);
		mSpeakerYUJIN.mTitle = (TextView) findViewById(R.id.TextView_TTS_YUJIN);
		mSpeakerJames.mTitle = (TextView) findViewById(R.id.TextView_TTS_James);
		mSpeakerJulie.mTitle = (TextView) findViewById(R.id.TextView_TTS_Julie);

		findViewById(R.id.TextView_TTS_MINJUN).setOnClickListener(this);
		findViewById(R.id.TextView_TTS_YUJIN).setOnClickListener(this);
		findViewById(R.id.TextView_TTS_James).setOnClickListener(this);
		findViewById(R.id.TextView_TTS_Julie).setOnClickListener(this);

		vTtsBracket = findViewById(R.id.v_tts_bracket);
		vTtsBracket.setOnClickListener(this);
		vTtsAutoChange = findViewById(R.id.v_tts_auto_change);
		vTtsAutoChange.setOnClickListener(this);

		// Each call routes by value, so a stored id outside the four known constants keeps the
		// default and leaves that pair's labels unhighlighted.
		Speaker(mTts_SETTING.getSpeakerTypeKor());
		Speaker(mTts_SETTING.getSpeakerTypeEn());

		// Speed is clamped to 0.6–4 and pitch to 0.6–2, both stepped by 0.2; a stored speed of 5,
		// for example, is shown as 4.0 with plus disabled.
		SettingSpeed = new UPDownSetting((ImageView) findViewById(R.id.imageButton_speed_minus), (ImageView) findViewById(R.id.imageButton_speed_plus), (TextView) findViewById(R.id.textView_speed), mTts_SETTING.getSpeed(), 4f);
		SettingPitch = new UPDownSetting((ImageView) findViewById(R.id.imageButton_WordWidth_minus), (ImageView) findViewById(R.id.imageButton_WordWidth_plus), (TextView) findViewById(R.id.textView_WordWidth), mTts_SETTING.getPitch(), 2f);

		vTtsBracket.setSelected(mTts_SETTING.isBracket());
		vTtsAutoChange.setSelected(mTts_SETTING.isAutoChange());

		mTTSSelectionModeGroup = (RadioGroup) findViewById(R.id.rg_selectiom_mode_area);

		// NONE and UNDERLINE pick their own buttons; any other string, including the colour value
		// that getTTSSelectionModeGroup returns for highlight, selects highlight.
		if(mTts_SETTING.getSelectionMode().equals("NONE")) {
			mTTSSelectionModeGroup.check(R.id.rb_selection_none);
		} else if (mTts_SETTING.getSelectionMode().equals("UNDERLINE")) {
			mTTSSelectionModeGroup.check(R.id.rb_selection_underline);
		} else {
			mTTSSelectionModeGroup.check(R.id.rb_selection_highlight);
		}

		// 컨텐츠가 PDF인 경우 TTS 기본 선택 모드 안보여지도록 처리
		if(currentScheme != null && currentScheme.equals("PDF")) {
			// Only the row is hidden. The radio group keeps its checked button, so getTts_SETTING
			// still writes a selection mode for PDF content.
			findViewById(R.id.ll_selection_mode).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_selection_mode).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * TTS 기본 선택 모드 return
	 */
	public String getTTSSelectionModeGroup() {
		// Highlight is reported as this colour string rather than as a mode name, and it is also
		// the result when no button is checked.
		String result = "#800080";

		int selectedRadio = mTTSSelectionModeGroup.getCheckedRadioButtonId();

		Log.v("qq", "qq qq debug selectedRadio:" + selectedRadio);
		Log.v("qq", "qq qq debug R.id.rb_selection_none:" + R.id.rb_selection_none);
		Log.v("qq", "qq qq debug R.id.rb_selection_highlight:" + R.id.rb_selection_highlight);
		Log.v("qq", "qq qq debug R.id.rb_selection_underline:" + R.id.rb_selection_underline);

		switch (selectedRadio) {
			case R.id.rb_selection_highlight:
				result = "#800080";
				break;
			case R.id.rb_selection_underline:
				result = "UNDERLINE";
				break;
			case R.id.rb_selection_none:
				result = "NONE";
				break;
			default:
				break;
		}

		return result;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Dialog#isShowing()
	 */
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	/**
	 * The dialog neither dismisses nor saves itself here; the supplied listener handles both.
	 * Closing without calling getTts_SETTING leaves the setting object as it was, since
	 * InitSetting only reads it.
	 */
	public void setPositiveButton(View.OnClickListener clickListener) {
		findViewById(R.id.button_accept).setOnClickListener(clickListener);
	}

	public void setNegativeButton(View.OnClickListener clickListener) {
		findViewById(R.id.button_cancle).setOnClickListener(clickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TextView_TTS_YUJIN:
				Speaker(SpeakerSelect.SPEAKER_TYPE_YUJIN);
				break;

			case R.id.TextView_TTS_MINJUN:
				Speaker(SpeakerSelect.SPEAKER_TYPE_MINJUN);
				break;
			case R.id.TextView_TTS_James:
				Speaker(SpeakerSelect.SPEAKER_TYPE_JAMES);
				break;
			case R.id.TextView_TTS_Julie:
				Speaker(SpeakerSelect.SPEAKER_TYPE_Julie);
				break;
			case R.id.v_tts_bracket:
				// The selected state is the stored value, and getTts_SETTING reads it back.
				vTtsBracket.setSelected(!vTtsBracket.isSelected());
				break;
			case R.id.v_tts_auto_change:
				vTtsAutoChange.setSelected(!vTtsAutoChange.isSelected());
				break;
		}
	}



	/**
	 * Mutates and returns the instance given to the constructor, so each call overwrites its
	 * fields with whatever the views show at that moment.
	 */
	public TTS_SETTING getTts_SETTING() {
		mTts_SETTING.setSpeakerTypeKor(mSpeakerTypeKor);
		mTts_SETTING.setSpeakerTypeEn(mspeakerTypeEn);
		mTts_SETTING.setSpeed(SettingSpeed.getmValue());
		mTts_SETTING.setPitch(SettingPitch.getmValue());

		mTts_SETTING.setBracket(vTtsBracket.isSelected());
		mTts_SETTING.setAutoChange(vTtsAutoChange.isSelected());
		mTts_SETTING.setSelectionMode(getTTSSelectionModeGroup());

		return mTts_SETTING;

	}

	/**
	 * Holds one numeric setting between mMin and mMax that changes by mChaneValue per button
	 * press. It keeps the label and the enabled state of both buttons in step with the value.
	 */
	class UPDownSetting {
		float mValue = 0;
		float mMin = 0.6f;
		float mMax = 2f;
		float mChaneValue = 0.2f;
		TextView mTextView;
		ImageView Minus, PLus;

		public float getmValue() {
			return mValue;
		}

		public void setmValue(float mValue) {
			this.mValue = mValue;
		}

		public void Minus() {
			// For example, at 0.7 a press gives 0.5, which setTextViewValue clamps to 0.6, and
			// minus is then disabled.
			setTextViewValue(mValue - mChaneValue);
		}

		public void Plus() {
			setTextViewValue(mValue + mChaneValue);
		}

		public UPDownSetting(ImageView Minus, ImageView Plus, TextView text, float value, float max) {
			// The buttons must be assigned, and mMax set, before setTextViewValue runs, because it
			// enables or disables both buttons and clamps against mMax.
			setMinusButton(Minus, Plus);
			mTextView = text;
			mMax = max;
			setTextViewValue(value);
		}

		private void setTextViewValue(float f) {
			// Reaching a bound exactly also counts as clamping, so the button pointing toward that
			// bound is disabled.
			if (f <= mMin) {
				mValue = mMin;
				Minus.setEnabled(false);
				PLus.setEnabled(true);
			} else if (f >= mMax) {
				mValue = mMax;
				Minus.setEnabled(true);
				PLus.setEnabled(false);
			} else {
				Minus.setEnabled(true);
				PLus.setEnabled(true);
				mValue = f;
			}
			// Shown with one decimal, so small float drift from repeated 0.2 steps does not appear
			// in the label.
			mTextView.setText(String.format("%.1f", mValue));
		}

		public void setMinusButton(ImageView Minus, ImageView Plus) {

			this.Minus = Minus;
			this.Minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Minus();
				}
			});

			this.PLus = Plus;
			this.PLus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Plus();
				}
			});
		}
	}

	/**
	 * Wraps one speaker label; mTitle must be set before select is called.
	 */
	class SpeakerSelect {
		static final int SPEAKER_TYPE_YUJIN = 14;
		static final int SPEAKER_TYPE_MINJUN = 18;
		static final int SPEAKER_TYPE_Julie = 103;
		static final int SPEAKER_TYPE_JAMES = 104;

		TextView mTitle;

		/**
		 * A selected label gets the highlight drawable and white text; a deselected one loses its
		 * background and turns black.
		 */
		public void select(boolean isSelect) {
			if (isSelect) {
				mTitle.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tts_speaker_select_bg));
				mTitle.setTextColor(Color.WHITE);
			} else {
				mTitle.setBackgroundDrawable(null);
				mTitle.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Speakers form two pairs: MINJUN and YUJIN set mSpeakerTypeKor, and JAMES and Julie set
	 * mspeakerTypeEn. Only the labels of the pair touched are restyled, so a choice in one pair
	 * leaves the other unchanged. Any other value changes nothing but is still logged.
	 */
	private void Speaker(int type) {
		switch (type) {
			case SpeakerSelect.SPEAKER_TYPE_MINJUN:
			case SpeakerSelect.SPEAKER_TYPE_YUJIN:
				mSpeakerTypeKor = type;

				switch (type) {
					case SpeakerSelect.SPEAKER_TYPE_MINJUN:
						mSpeakerMinJun.select(true);
						mSpeakerYUJIN.select(false);
						break;
					case SpeakerSelect.SPEAKER_TYPE_YUJIN:
						mSpeakerMinJun.select(false);
						mSpeakerYUJIN.select(true);
						break;
				}
				break;
			case SpeakerSelect.SPEAKER_TYPE_JAMES:
			case SpeakerSelect.SPEAKER_TYPE_Julie:
				mspeakerTypeEn = type;
				switch (type) {
					case SpeakerSelect.SPEAKER_TYPE_JAMES:
						mSpeakerJames.select(true);
						mSpeakerJulie.select(false);
						break;
					case SpeakerSelect.SPEAKER_TYPE_Julie:
						mSpeakerJames.select(false);
						mSpeakerJulie.select(true);
						break;
				}
				break;
		}

		Log.v("qq", "qq TTS_alertDialog2 result "
				+ "  SpeakerIndex:" + type + "/mSpeakerTypeKor:" + mSpeakerTypeKor + " / mspeakerTypeEn:" + mspeakerTypeEn);
	}

}
