/*
 * Lets the user pick a highlight style for the current text selection. Init reads the selection
 * context from the "PrefName" shared preferences into fields. Each of the two buttons picks a
 * style, either a purple colour or "UNDERLINE", and broadcasts it as a HighlightColor intent
 * together with the selection fields, after which the popup closes. The static saveAnnotationItem
 * builds and sends that broadcast from explicit arguments, so a caller can send it without the
 * fragment's fields.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

public class CremaEPUBHilightColorFragment extends CremaFragment implements View.OnClickListener {

    SharedPreferences sp;
    SharedPreferences.Editor mEdit1;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.annotation_highlight_color, null);

        Init(getActivity());

        v.findViewById(R.id.color_y).setOnClickListener(this);
        v.findViewById(R.id.color_underline).setOnClickListener(this);

        return v;
    }

    /**
     * Public, so callers can load the fields from any activity before calling
     * saveAnnotationItem(mode, activity) without creating the view.
     */
    public void Init(Activity activity){
        sp = activity.getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
        mEdit1 = sp.edit();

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
        _color = sp.getString("_color", null);
    }

    @Override
    public void onResume() {
        Log.w("bluefox", "===== onResume");
        super.onResume();
    }

    /**
     * Sends the broadcast first and only then closes the popup through the inherited popupClose.
     */
    public void saveAnnotation(String mode){
        saveAnnotationItem(mode, getActivity());
        popupClose();
    }

    /**
     * The chosen mode goes out as the "color" extra and is also kept in _color. _highlightColor
     * goes out under the Color key; when called from onClick both hold the same value.
     */
    public void saveAnnotationItem(String mode, Activity activity) {
        _color = mode;
        saveAnnotationItem(activity, mode, _spineId, _start, _end, _text, _left, _top, _width, _height, _ebookId, _annotationId
                , _annotationType, _highlightColor, _changeColor, mode, _pageNo, _statusCD,sp.getString("startXPath", null)
                , sp.getString("startXPathOffset", null), sp.getString("endXPath", null), sp.getString("endXPathOffset", null));
    }

    /**
     * The XPath anchors and offsets are passed in by the caller. The instance overload reads them
     * from the preferences at send time.
     */
    public static void saveAnnotationItem(Activity activity, String mode, String spineId, String start, String end, String text, String left, String top, String width, String height, String ebookId, String annotationId,
                                          String annotationType, String highlightColor, String changeColor, String color, String pageNo, String statusCD, String startXPath, String startXPathOffset, String endXPath, String endXPathOffset){
        Intent i = new Intent("com.quavolio.ebook.einkstore.HighlightColor");
        i.putExtra("spineId", spineId);
        i.putExtra("start", start);
        i.putExtra("end", end);
        i.putExtra("text", text);
        i.putExtra("left", left);
        i.putExtra("top", top);
        i.putExtra("width", width);
        i.putExtra("height", height);
        i.putExtra("ebookId", ebookId);
        i.putExtra("annotationId", annotationId);
        i.putExtra("annotationType", annotationType);
        i.putExtra("com.quavolio.ebook.einkstore.Color", highlightColor);
        i.putExtra("changeColor", changeColor);
        i.putExtra("color", color);
        // The page number travels under the "page" key, the same key the memo editor uses.
        i.putExtra("page", pageNo);
        i.putExtra("Status", statusCD);
        i.putExtra("startXPath", startXPath);
        i.putExtra("startXPathOffset", startXPathOffset);
        i.putExtra("endXPath", endXPath);
        i.putExtra("endXPathOffset", endXPathOffset);
        // Only receivers registered at runtime get this broadcast.
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        activity.sendBroadcast(i);
    }

    @Override
    public void onClick(View v) {
        Log.w("bluefox", "===== onClick");
        switch(v.getId()){
            case R.id.color_y:
                _highlightColor = "#800080"; //보라
                saveAnnotation(_highlightColor);
                break;
            // The underline choice is sent as the literal "UNDERLINE" in place of a colour value.
            case R.id.color_underline:
                _highlightColor = "UNDERLINE";
                saveAnnotation(_highlightColor);
                break;
        }
    }

    @Override
    public void onPopupClose() {
        super.onPopupClose();
    }
}
