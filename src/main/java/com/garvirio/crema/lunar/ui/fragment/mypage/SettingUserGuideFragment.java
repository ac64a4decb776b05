/*
 * Shows the user-guide settings page with back and close buttons and four text links. Back and
 * close pop this screen off the stack, and the customer-care link pushes AppInfoFragment. The
 * notice, FAQ and user-guide links receive clicks but take no action.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.AppInfoFragment;
import com.quavolio.ebook.einkstore.R;

public class SettingUserGuideFragment extends CremaFragment implements View.OnClickListener {
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the view out of the container until the fragment system attaches it.
        View rootView = inflater.inflate(R.layout.setting_user_guide_fragment, container, false);
        
        Button btnBack = (Button)rootView.findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);
        Button btnClose = (Button)rootView.findViewById(R.id.button_close);
        btnClose.setOnClickListener(this);
        TextView tvCustomerCare = (TextView)rootView.findViewById(R.id.tv_customer_care_center);
        tvCustomerCare.setOnClickListener(this);
        TextView tvNotice = (TextView)rootView.findViewById(R.id.tv_notice);
        tvNotice.setOnClickListener(this);
        TextView tvFaq = (TextView)rootView.findViewById(R.id.tv_faq);
        tvFaq.setOnClickListener(this);
        TextView tvUserGuide = (TextView)rootView.findViewById(R.id.tv_user_guide);
        tvUserGuide.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            // Back and close share one branch, so both return to the previous screen.
            case R.id.button_back:
            case R.id.button_close:
                popBackStack();
                break;
            case R.id.tv_customer_care_center:
                // Pushed onto the same container so back returns to this guide.
                pushFragment(R.id.fragment_container, new AppInfoFragment());
                break;
            // Notice, FAQ and user-guide clicks arrive here and are ignored.
            default:
                break;
        }
    }

}
