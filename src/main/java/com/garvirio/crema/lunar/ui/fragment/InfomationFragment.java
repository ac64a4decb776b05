/*
 * Shows an information menu whose four rows each open a screen as a modal fragment in
 * fragment_container, while the title-bar texts leave the screen. The fragment is its own click
 * listener: onCreateView only finds each view and registers this, and onClick dispatches on the
 * view id.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

public class InfomationFragment extends CremaFragment implements View.OnClickListener {

    View rootView;
    TextView tvPrev;
    LinearLayout llNotice, llCustomerInfo, llFaq, llViewerGuide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.information_fragment, null);

        tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        // The prev text is made visible and labelled with the settings string.
        tvPrev.setVisibility(View.VISIBLE);
        tvPrev.setText(getString(R.string.setting));

        TextView tvNext = (TextView) rootView.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitle.setText(R.string.title_infomation);

        llCustomerInfo = (LinearLayout) rootView.findViewById(R.id.ll_customer_info);
        llCustomerInfo.setOnClickListener(this);

        llNotice = (LinearLayout) rootView.findViewById(R.id.ll_notice);
        llNotice.setOnClickListener(this);

        llFaq = (LinearLayout) rootView.findViewById(R.id.ll_faq);
        llFaq.setOnClickListener(this);

        llViewerGuide = (LinearLayout) rootView.findViewById(R.id.ll_viewer_guide);
        llViewerGuide.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_customer_info:
                // Each row adds its screen into the same container with AddModalFragment.
                AddModalFragment(R.id.fragment_container, new CustomerInfoFragment());
                break;

            // Notice and FAQ rows open the same NoticeListFragment class. The only difference is
            // the value under "list_type": 1 here and 3 for FAQ.
            case R.id.ll_notice: {
                NoticeListFragment fragment = new NoticeListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("list_type", 1);
                fragment.setArguments(bundle);
                AddModalFragment(R.id.fragment_container, fragment);
            }
            break;

            case R.id.ll_faq: {
                NoticeListFragment fragment = new NoticeListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("list_type", 3);
                fragment.setArguments(bundle);
                AddModalFragment(R.id.fragment_container, fragment);
            }
            break;

            case R.id.ll_viewer_guide:
                // Opens the five-page guide defined in GuideFragment.
                AddModalFragment(R.id.fragment_container, new GuideFragment());
                break;

            // Both title-bar texts leave this screen through the activity's back handling.
            case R.id.tv_prev:
            case R.id.tv_next:
                getActivity().onBackPressed();
                break;
        }
    }
}
