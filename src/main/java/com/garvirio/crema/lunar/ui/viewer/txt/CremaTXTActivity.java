/*
 * Shows the book selected in CremaBookManager as text. It finds a charset the book's file decodes
 * under, then either adds the main text fragment or, when no book or charset is found, shows an
 * alert that closes the screen.
 */
package com.garvirio.crema.lunar.ui.viewer.txt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.CharsetDetector;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.CremaTXTMainFRagment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.nio.charset.Charset;

public class CremaTXTActivity extends CremaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer_activity);

		BookInfo bookInfo = CremaBookManager.getInstance().getSelectedBook();
		Charset charSet = null;

		if (bookInfo != null) {
			File mFile = new File(bookInfo.savePath);

			// Charsets are tried in this order, and the first one under which a 512-byte block of
			// the file decodes cleanly wins, so a file valid in several is read with the earliest.
			String[] HANGUL = new String[] {
					/* Korean CP949 */ "KSC5601",
					/* Greek */ "windows-1253", "ISO-8859-7",
					/* Hangul */ "ISO-2022-kr", "EUC-KR",
					/* Unicode */ "UTF-8", };

			charSet = new CharsetDetector().detectCharset(mFile, HANGUL);
		}

		// No usable charset: tell the user and close the viewer
		if (charSet == null) {
			// The alert is posted 500 ms later on the main thread's Handler rather than shown from
			// onCreate. Because it is non-cancelable, it only closes through Accept, which also
			// finishes the activity.
			final Handler delay = new Handler();
			delay.postDelayed(new Runnable() {

				@Override
				public void run() {
					CremaAlertBuilder ab = new CremaAlertBuilder(CremaTXTActivity.this);
					ab.setTitle(getText(R.string.alert)).setMessage(R.string.alert_msg_txt_file_format)
							.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									CremaTXTActivity.this.finish();
								}
							}).setCancelable(false).show();
				}
			}, 500);

		} else {
			CremaTXTMainFRagment mFragment = CremaTXTMainFRagment.newInstance(bookInfo);
			mFragment.setRetainInstance(true);
			replaceFragment(R.id.fragment_container, mFragment, CremaTXTMainFRagment.class.getSimpleName());
		}

	}

	@Override
	public void onBackPressed() {
		if (isFinish()) {
			// Back is forwarded to the fragment when isFinish() holds, and the lookup relies on
			// the tag used in replaceFragment above.
			CremaTXTMainFRagment mMainFragment = (CremaTXTMainFRagment) getSupportFragmentManager().findFragmentByTag(
					CremaTXTMainFRagment.class.getSimpleName());
			mMainFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean needForceRotation() {
		return true;
	}
}
