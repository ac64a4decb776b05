/*
 * Shows a dimmed, translucent dialog where the user enters a page number. The field is prefilled
 * with page, and a caption shows the current and total page. A TextWatcher keeps the last parsed
 * entry in mTemppage and resets the field to the committed mAutoPage when parsing fails.
 * getSpeakerPage commits mTemppage only if the field is not empty. The listener set through
 * setPositiveButton serves both the accept button and the keyboard Done action, so it must be set
 * before the user can press Done.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class TTS_alertdialog_autoSpeaker extends Dialog {

    private TextView mTextView;
    private EditText mEditText;
    /**
     * Committed page: the constructor value, until getSpeakerPage adopts a non-empty entry.
     */
    private int mAutoPage = 0;
    /**
     * Last successfully parsed entry.
     */
    private int mTemppage = 0;
    private View.OnClickListener mOnClickListener;

    public TTS_alertdialog_autoSpeaker(Context context, int page, int this_page, int total_page) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 배경 어둡게 설정.
        params.dimAmount = 0.8f; // 배경 불투명도의 수치
        getWindow().setAttributes(params);

        mAutoPage = page;
        mTemppage = mAutoPage;
        setContentView(R.layout.dialog_tts_autospeaker);
        mEditText = (EditText) findViewById(R.id.editText);
        mTextView = (TextView) findViewById(R.id.textView_this_total);

        mEditText.setText(mAutoPage + "");
        // Places the cursor after the prefilled number.
        mEditText.setSelection(mEditText.getText().toString().length());

        mTextView.setText(String.format(context.getString(R.string.tts_this_total), this_page, total_page));

        mEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Clearing the field keeps the previous parse. With page 5, typing 12 and then
                    // deleting it leaves mTemppage at 1 from the intermediate text, yet
                    // getSpeakerPage returns 5 because the field is empty.
                    if (s.length() > 0)
                        mTemppage = Integer.parseInt(s.toString().trim());
                } catch (Exception e) {
                    // Non-numeric text, or a number too large for int, lands here. Replacing the
                    // text re-enters this watcher with the committed number, which then parses.
                    mEditText.setText(mAutoPage + "");
                    mTemppage = mAutoPage;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Passes a null view to the accept listener, so that listener must not rely on
                    // its argument.
                    mOnClickListener.onClick(null);
                    return true;
                }
                return false;
            }
        });

    }

    public int getSpeakerPage() {
        // With page 5 and the field holding 12, this returns 12 and keeps it as the committed
        // page.
        if (mEditText.getText().length() != 0)
            mAutoPage = mTemppage;
        return mAutoPage;
    }

    public void setPositiveButton(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        findViewById(R.id.button_accept).setOnClickListener(mOnClickListener);

    }

    public void setNegativeButton(View.OnClickListener onClickListener) {
        findViewById(R.id.button_cancle).setOnClickListener(onClickListener);
    }

}
