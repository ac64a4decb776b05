/*
 * Memo dialog that shows a title, an editable body and a live character count, with save and close
 * buttons reported through IPDFmemoNoteClick. A caller constructs it, sets the listener, then
 * calls init, which builds the window, fills the fields and shows the dialog. After onSave the
 * caller reads the text with getTextBody. The back key and touches outside the dialog do not close
 * it.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class DialogCremaPDFMemoNote extends Dialog {

    Context mContext;
    EditText _memoBody;
    TextView _memoTitle;
    TextView _textCurrentLength;
    private TextView btn_submit;
    private TextView btn_cancel;

    public DialogCremaPDFMemoNote(Context context) {
        super(context);

        this.mContext = context;
    }

    public DialogCremaPDFMemoNote(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * Must be set before either button is pressed; both button handlers call it directly.
     */
    public IPDFmemoNoteClick mIPDFmemoNoteClick;

    public interface IPDFmemoNoteClick {
        void onSave();

        void onCancel();
    }

    public void setPDFMemoNoteClickListener(IPDFmemoNoteClick mIPDFmemoNoteClick) {
        this.mIPDFmemoNoteClick = mIPDFmemoNoteClick;
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored; the dialog closes only through its buttons.
    }

    /**
     * Meant to be read after onSave; a body made only of spaces comes back as an empty string.
     */
    public String getTextBody() {
        return _memoBody.getText().toString();
    }

    /**
     * Builds and shows the dialog in one call. The window setup comes before setContentView
     * because requestWindowFeature must be called before content is added.
     */
    public void init(String memoTitle, String memoBody) {


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims the screen behind the dialog by a factor of 0.8.
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(R.layout.pdf_memo_dialog, null);


        btn_submit = (TextView) layout.findViewById(R.id.button_save);
        btn_cancel = (TextView) layout.findViewById(R.id.button_close);

        _memoTitle = (TextView) layout.findViewById(R.id.memotitle);
        _memoTitle.setMovementMethod(new ScrollingMovementMethod());

        _memoBody = (EditText) layout.findViewById(R.id.memobody);
        _textCurrentLength = (TextView) layout.findViewById(R.id.text_current_length);

        // Fields are filled only when a title is given, and a null body then becomes empty so its
        // length, 0, can be shown. With a null title, the body and counter keep their layout
        // defaults until the first edit.
        if (memoTitle != null) {
            _memoTitle.setText(memoTitle);
            if (memoBody == null) {
                memoBody = "";
            }

            _memoBody.setText(memoBody);

            _textCurrentLength.setText("" + memoBody.length());
        }


        _memoBody.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length of the whole body after each edit; typing one character into
                // "memo" shows 5.
                _textCurrentLength.setText("" + s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        btn_submit.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only space characters are removed for this test, so "   " is cleared to ""
                // before onSave, while a body holding tabs or newlines is kept as typed.
                if (_memoBody.getText().toString().replace(" ", "").length() == 0) {
                    _memoBody.setText("");
                }
                mIPDFmemoNoteClick.onSave();
                // Dismissed after the callback, so the listener can still read getTextBody during
                // onSave.
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIPDFmemoNoteClick.onCancel();
                dismiss();
            }
        });

        setContentView(layout);
        setCanceledOnTouchOutside(false);
        // This listener only dismisses; with back and outside touches blocked, it runs only when
        // something calls cancel().
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });


        // init shows the dialog itself, so callers do not call show().
        show();
    }
}
