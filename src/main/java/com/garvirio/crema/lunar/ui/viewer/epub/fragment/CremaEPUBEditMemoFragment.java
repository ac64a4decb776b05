/*
 * Edits the memo of one text annotation. It reads the selection and annotation context that other
 * code stored in the "PrefName" shared preferences, loads the stored annotation by id, and fills
 * the title with the selected text and the body with the memo, plus a live character count. Saving
 * either turns a highlight into a memo, updates an existing memo in the database, or broadcasts a
 * HighlightColor intent carrying the new selection and memo. Closing broadcasts a cancel. Both
 * buttons hide the keyboard and close the editor as a popup on tablets or by popping the back
 * stack on phones.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CremaEPUBEditMemoFragment extends CremaFragment implements View.OnClickListener {
    String Tag = "bluefox";

    SharedPreferences sp;
    SharedPreferences.Editor mEdit1;

    TextView _memoTitle;
    EditText _memoBody;
    TextView _textCurrentLength;

    String _momoCreated = null;
    String _spineId = null;
    String _start = null;
    String _end = null;
    String _text = null;
    String _left = null;
    String _top = null;
    String _width = null;
    String _height = null;
    String _ebookId = null;
    String _annotationId = null;
    String _annotationType = null;
    String _highlightColor = "#ffd700";
    String _pageNo = null;
    String _statusCD = null;
    String _changeColor = null;
    String _date = null;
    String _color = null;
    String _memo = null;
    String _page = null;
    String _menuType = null;
    BookAnnotation _annotation = null;

    Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.epub_memo_fragment, null);

        sp = this.getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
        mEdit1 = sp.edit();

        v.findViewById(R.id.button_close).setOnClickListener(this);
        v.findViewById(R.id.button_save).setOnClickListener(this);

        _textCurrentLength = (TextView)v.findViewById(R.id.text_current_length);

        _spineId = sp.getString("h_spineId", null);
        _start = sp.getString("h_start", null);
        _end = sp.getString("h_end", null);
        _text = sp.getString("h_text", null);
        _left = sp.getString("h_left", null);
        _top = sp.getString("h_top", null);
        _width = sp.getString("h_width", null);
        _height = sp.getString("h_height", null);
        _ebookId = sp.getString("ebookId", null);
        _annotationId = sp.getString("annotationId", null);
        _annotationType = sp.getString("annotationType", null);
        _pageNo = sp.getString("pageNo", null);
        _statusCD = sp.getString("Status", null);
        _changeColor = sp.getString("changeHcolor", "0");
        _color = sp.getString("color", null);
        _page = sp.getString("h_page","1");
        _memo = sp.getString("memo","1");
        // Defaults to "N" when absent.
        _momoCreated = sp.getString("momoCreated","N");
        // When no menuType is stored this defaults to "N", the same value save resets it to after
        // an update.
        _menuType = sp.getString("menuType", "N");

        // May be null when no row matches the stored id; the branch below picks the title source
        // from this.
        _annotation = getDBHelper().selectBookAnnotation(_annotationId);

        _memoTitle = (TextView) v.findViewById(R.id.memotitle);
        _memoTitle.setMovementMethod(new ScrollingMovementMethod());

        _memoBody = (EditText) v.findViewById(R.id.memobody);

        // Without a stored annotation the title comes from the stored h_text, the body stays empty
        // and the counter is left as laid out.
        if(_annotation == null) {
            _memoTitle.setText(_text);
        }else {
            _memoTitle.setText(_annotation.selectedText);
            _memoBody.setText(_annotation.memo);

            // The count stays 0 for a null or empty memo; a memo "abc" shows "3".
            int count = 0;
            if(!TextUtils.isEmpty(_annotation.memo))
                count = _annotation.memo.length();

            _textCurrentLength.setText(count + "");
        }

        _memoBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length of the whole current text after every edit, not the size of the
                // change.
                _textCurrentLength.setText(s.length()+"");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Focus the memo body and show the soft keyboard after a short delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus goes to the body first so getCurrentFocus below returns the view the
                // keyboard should attach to.
                _memoBody.requestFocus();
                ((InputMethodManager)(getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))).showSoftInput(getActivity().getCurrentFocus(), 0);
            }
        }, 500L);
    }

    /** An editor closed within the delay no longer shows the keyboard (it has no activity then). */
    @Override
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.button_close:
                // The cancel broadcast goes out before the editor closes.
                cancleSelect();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through both views' window tokens.
                imm.hideSoftInputFromWindow(_memoTitle.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(_memoBody.getWindowToken(), 0);
                if(Utils.isTablet(getActivity()))
                    popupClose();
                else
                    fragmentClose();

                break;
            case R.id.button_save : {
                _text = _memoTitle.getText().toString();
                _memo = _memoBody.getText().toString();
                // A highlight being turned into a memo: with status "C" the database type is
                // changed first and the annotation reloaded, then the reader view shows it as a
                // memo in its own background colour. Switching _menuType to VIEW_MEMO_MENU makes
                // the next block also run, so the text and memo are saved in the same click.
                if(_menuType.equals(""+BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU)){
                    if(_annotation.statusCd.equals("C")) {
                        getDBHelper().updateBookAnnotationTypeChange(_ebookId, _annotation.annotationId, BDBEPUB_ANNOTATION_TYPE.toString(BDBEPUB_ANNOTATION_TYPE.MEMO), _annotation.statusCd);
                        _annotation = getDBHelper().selectBookAnnotation(_annotation.annotationId);
                    }

                    CremaEPUBMainFragment.mEpubView.ChangeAnnotationType(_annotation.annotationId, BDBEPUB_ANNOTATION_TYPE.MEMO, _annotation.backColor);

                    _menuType = ""+BDBePubMenuType.VIEW_MEMO_MENU;
                }

                if(_menuType.equals(""+BDBePubMenuType.VIEW_MEMO_MENU)){
                    _annotation.selectedText = _text;
                    _annotation.memo = _memo;

                    // Status "C" is kept as is; any other status becomes "U".
                    if(_annotation.statusCd.equals("C")) {
                        _annotation.statusCd = "C";
                    }else{
                        _annotation.statusCd = "U";
                    }

                    // Stamps the edit in local time as year-month-day and a 24-hour
                    // hour:minute:second.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String lastEdit = formatter.format(new Date(System.currentTimeMillis()));
                    _annotation.lastUpdateDate = lastEdit;

                    getDBHelper().updateBookAnnotation(_annotation);

                    // After the update the menu type goes back to the same "N" that is used when
                    // none is stored.
                    _menuType = "N";
                }else{

                    // Any other menu type hands the selection and the typed memo to a receiver as
                    // a HighlightColor broadcast; _color is sent under both the Color key and
                    // "color". FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers
                    // registered at runtime.
                    Intent i = new Intent("com.quavolio.ebook.einkstore.HighlightColor");
                    i.putExtra("spineId", _spineId);
                    i.putExtra("start", _start);
                    i.putExtra("end", _end);
                    i.putExtra("text", _text);
                    i.putExtra("left", _left);
                    i.putExtra("top", _top);
                    i.putExtra("width", _width);
                    i.putExtra("height", _height);
                    i.putExtra("ebookId", _ebookId);
                    i.putExtra("annotationId", _annotationId);
                    i.putExtra("annotationType", _annotationType);
                    i.putExtra("com.quavolio.ebook.einkstore.Color", _color);
                    i.putExtra("changeColor", _changeColor);
                    i.putExtra("color", _color);
                    i.putExtra("Status", _statusCD);
                    i.putExtra("page", _page);
                    i.putExtra("memo", _memo);
                    i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

                    // The XPath anchors are read from the preferences at save time, not when the
                    // view was created.
                    i.putExtra("startXPath", sp.getString("startXPath", null));
                    i.putExtra("startXPathOffset", sp.getString("startXPathOffset", null));
                    i.putExtra("endXPath", sp.getString("endXPath", null));
                    i.putExtra("endXPathOffset", sp.getString("endXPathOffset", null));

                    getActivity().sendBroadcast(i);
                }

                hideKeyboard(_memoBody, false);
                if(Utils.isTablet(getActivity()))
                    popupClose();
                else
                    fragmentClose();

                break;
            }
        }
    }

    /**
     * Broadcasts the CANCEL action with no extras.
     */
    private void cancleSelect(){
        Intent intent = new Intent("com.quavolio.ebook.einkstore.CANCEL");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Phones close the editor by popping it off the back stack.
     */
    private void fragmentClose(){
        Log.d("bluefox", "===== configChanged in end");
        popBackStack();
    }

    /**
     * Delegates to the host activity, which must be a BaseActivity or the cast fails.
     */
    @Override
    public void popupClose() {
        ((BaseActivity)getActivity()).popupClose();
    }
}
