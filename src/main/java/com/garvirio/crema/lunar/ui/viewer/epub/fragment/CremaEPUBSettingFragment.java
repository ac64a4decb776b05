/*
 * Shows two EPUB viewer settings: a double-page toggle and a choice of bottom display style. Both
 * are saved in the "pref" preference store through JHPreferenceManager and read back when the view
 * is created. A change is also applied to the open book right away, but only when the activity's
 * previous fragment is the EPUB main fragment; otherwise it is only saved.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

public class CremaEPUBSettingFragment extends CremaFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Context mContext;

    private Button btnPrev;
    private ImageView ivEpubSetringDoublePage;

    private RadioGroup rgEpubSettringBottomDisplay;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_crema_epubsetting, container, false);
        btnPrev = (Button)view.findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(this);
        ivEpubSetringDoublePage = (ImageView)view.findViewById(R.id.iv_epub_setting_double_page);
        ivEpubSetringDoublePage.setOnClickListener(this);
        rgEpubSettringBottomDisplay = (RadioGroup)view.findViewById(R.id.rg_epub_setting_bottom_display);
        rgEpubSettringBottomDisplay.setOnCheckedChangeListener(this);
        // The toggle's selected state is the stored double-page flag.
        ivEpubSetringDoublePage.setSelected(JHPreferenceManager.getInstance(mContext, "pref").getBoolean("KEY_EPUB_SETTING_DOUBLE_PAGE"));
        int style = JHPreferenceManager.getInstance(mContext, "pref").getInt("KEY_EPUB_BOTTOM_STYLE");

        // The stored style is a child index of the radio group, the same index onCheckedChanged
        // saves. A value of 2, for example, checks the third radio button.
        RadioButton rb = (RadioButton)rgEpubSettringBottomDisplay.getChildAt(style);
        rb.setChecked(true);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_prev:
                popBackStack();
                break;
            case R.id.iv_epub_setting_double_page:
                // Flips the toggle, saves the new state, then applies it to the viewer through the
                // static mEpubView.
                ivEpubSetringDoublePage.setSelected(!ivEpubSetringDoublePage.isSelected());
                JHPreferenceManager.getInstance(mContext, "pref").setBoolean("KEY_EPUB_SETTING_DOUBLE_PAGE", ivEpubSetringDoublePage.isSelected());
                FragmentActivity activity = getActivity();
                // The live change is made only when the screen under this one is the main EPUB
                // fragment.
                if(activity != null && activity instanceof CremaActivity) {
                    CremaActivity actAct = (CremaActivity)activity;
                    Fragment fragment = actAct.getPrevFragment();
                    if(fragment != null && fragment instanceof CremaEPUBMainFragment) {
                        CremaEPUBMainFragment fragMainFrag = (CremaEPUBMainFragment)fragment;
                        CremaEPUBMainFragment.mEpubView.setDualPageMode(ivEpubSetringDoublePage.isSelected());
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the checked button's position in the group, not its view id, which is the form
        // onCreateView reads back.
        int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
        JHPreferenceManager.getInstance(mContext, "pref").setInt("KEY_EPUB_BOTTOM_STYLE", checkedIndex);

        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof CremaActivity) {
            CremaActivity actAct = (CremaActivity)activity;
            Fragment fragment = actAct.getPrevFragment();
            if(fragment != null && fragment instanceof CremaEPUBMainFragment) {
                CremaEPUBMainFragment fragMainFrag = (CremaEPUBMainFragment)fragment;
                // The new index is saved before this call, so the main fragment refreshes after
                // the preference already holds the new style.
                fragMainFrag.setEpubBottomStyle();
            }
        }
    }
}
