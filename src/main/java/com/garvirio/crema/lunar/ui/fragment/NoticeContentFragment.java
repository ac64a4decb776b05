/*
 * Shows a single notice: the title and HTML body passed as arguments fill a title bar and a
 * WebView, and both the previous and next controls simply go back.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

public class NoticeContentFragment extends CremaFragment implements View.OnClickListener  {
	
	/**
	 * Keys the caller must put in the argument bundle; a missing title or body reaches setText or
	 * the WebView as null.
	 */
	public static String KEY_WEBVIEW_TITLE  = "webview_title";
	public static String KEY_WEBVIEW_CONTENT  = "webview_content";
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		
		String title = bundle.getString(KEY_WEBVIEW_TITLE);
		String htmlContent = bundle.getString(KEY_WEBVIEW_CONTENT);
		
		View v = inflater.inflate(R.layout.notice_content_fragment, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title_name);
		tvTitle.setText(title);
		v.findViewById(R.id.tv_prev).setOnClickListener(this);
		v.findViewById(R.id.tv_next).setOnClickListener(this);


		
		WebView webview = (WebView) v.findViewById(R.id.wv_contents);
		// The body is loaded as UTF-8 HTML with a null base URL.
		webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

		return v;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prev:
		case R.id.tv_next:
			getActivity().onBackPressed();
			break;
		}

	}
}
