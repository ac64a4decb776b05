/*
 * Settings screen for the PDF viewer with two toggles, double-page view and double page with a
 * cover, each stored as a boolean in the "pref" store of JHPreferenceManager. Each image view's
 * selected state mirrors its stored value when the view is created, flips on each tap, and is
 * written back at once. When the screen was opened over a CremaPDFMainFragment2, that fragment's
 * setFittingMode is called after every change.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

public class CremaPDFSettingFragment extends CremaFragment implements View.OnClickListener {

    private ImageView ivPdfSettingDoublePage;
    private ImageView ivPdfSettingDoublePageCoverExist;
    private Button btnPrev;

    /**
     * Set only when the activity is a CremaActivity whose previous fragment is a
     * CremaPDFMainFragment2; otherwise it stays null and changes are only saved.
     */
    private CremaPDFMainFragment2 parentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crema_pdfsetting, container, false);

        btnPrev = (Button) view.findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(this);

        ivPdfSettingDoublePage = (ImageView) view.findViewById(R.id.iv_pdf_setting_double_page);
        ivPdfSettingDoublePage.setOnClickListener(this);

        ivPdfSettingDoublePageCoverExist = (ImageView) view.findViewById(R.id.iv_pdf_setting_double_page_cover_exist);
        ivPdfSettingDoublePageCoverExist.setOnClickListener(this);

        // The selected state serves as the on/off display, so it is loaded from the stored values
        // before any tap.
        ivPdfSettingDoublePage.setSelected(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_PDF_SETTING_DOUBLE_PAGE"));
        ivPdfSettingDoublePageCoverExist.setSelected(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_PDF_SETTING_DOUBLE_PAGE_COVER_EXIST"));

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CremaActivity) {
            CremaActivity cremaActivity = (CremaActivity) activity;

            Fragment prevFragment = cremaActivity.getPrevFragment();
            if (prevFragment != null && prevFragment instanceof CremaPDFMainFragment2) {
                parentFragment = (CremaPDFMainFragment2) prevFragment;
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                popBackStack();
                break;

            case R.id.iv_pdf_setting_double_page:
                // Flips the view first and then saves that new state, so view and preference stay
                // equal; a view showing off becomes on and true is stored.
                ivPdfSettingDoublePage.setSelected(!ivPdfSettingDoublePage.isSelected());
                JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_PDF_SETTING_DOUBLE_PAGE", ivPdfSettingDoublePage.isSelected());

                if (parentFragment != null) {
                    parentFragment.setFittingMode();
                }
                break;

            case R.id.iv_pdf_setting_double_page_cover_exist:
                // Same pattern for the cover option, stored under its own key independently of the
                // double-page flag.
                ivPdfSettingDoublePageCoverExist.setSelected(!ivPdfSettingDoublePageCoverExist.isSelected());
                JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_PDF_SETTING_DOUBLE_PAGE_COVER_EXIST", ivPdfSettingDoublePageCoverExist.isSelected());

                if (parentFragment != null) {
                    parentFragment.setFittingMode();
                }
                break;
        }
    }
}
