/*
 * Receives the password dialog's result for a BookLongClickListener and uses that listener's owner
 * and book to open the book info screen or show the wrong-password dialog.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;

class PasswordCheckCallback implements PasswordCheckResult {
	final BookLongClickListener listener;

	PasswordCheckCallback(BookLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(boolean isSuccess) {
		if (isSuccess) {
			BookShelfFragment.showBookInfoFragment(listener.owner, listener.bookInfo);
		} else {
			BookShelfFragment.showIncorrectPasswordDialog(listener.owner.getActivity());
        }
    }
}
