/*
 * Opens the CPUB viewer for the book currently selected in the book manager. It turns the book's
 * stored chapter number into a zero-based index and places a retained main fragment in the
 * container under the tag "CremaCPUBMainFragment". Back presses go to that fragment when
 * isFinish() holds, and to the default handling otherwise.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub;

import android.os.Bundle;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBMainFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

public class CremaCPUBActivity extends CremaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpub_viewer_activity);

		BookInfo bookInfo = CremaBookManager.getInstance().getSelectedBook();

		// An empty or "0" chapter becomes "1", so the decrement below yields 0. A stored "5"
		// becomes "4". The change is written back into the shared BookInfo object.
		if (bookInfo.chapterNo.isEmpty() || Integer.parseInt(bookInfo.chapterNo) == 0) {
            bookInfo.chapterNo = "1";
        }

		bookInfo.chapterNo = String.valueOf(Integer.parseInt(bookInfo.chapterNo) - 1);

		CremaCPUBMainFragment fragment = CremaCPUBMainFragment.newInstance(bookInfo, false);

		// 기존 화면이 사라지고 새롭게 화면 갱신할 때, 기존 프레그먼트정보를 유지한다.
		fragment.setRetainInstance(true);
		replaceFragment(R.id.fragment_container, fragment, "CremaCPUBMainFragment");
	}

	@Override
	public void onBackPressed() {
		if (isFinish()) {
			// The lookup depends on the tag string matching the one used in replaceFragment.
			CremaCPUBMainFragment fragment = (CremaCPUBMainFragment) getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
			fragment.onBackPressed(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean needForceRotation() {
		return true;
	}
	
}
