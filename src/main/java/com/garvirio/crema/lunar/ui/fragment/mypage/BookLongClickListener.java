/*
 * Reacts to a long press on a book in ReadStateFragment: an unusable rental or a kids lock shows
 * an alert and returns false, otherwise a product type "0" book opens its info screen, behind a
 * password dialog when lockPW is set.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import app.book.util.BookUtils;

import android.text.TextUtils;
import android.view.View;

import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;

class BookLongClickListener implements View.OnLongClickListener {
    final ReadStateFragment owner;
    final BookInfo bookInfo;

    BookLongClickListener(ReadStateFragment owner, BookInfo bookInfo) {
        this.owner = owner;
        this.bookInfo = bookInfo;
    }

    @Override
    public boolean onLongClick(View v) {
        // Rental checks run before the kids lock, so a locked book with an expired rental shows
        // only the rental alert.
        if (bookInfo.saleType.equals("2")) {
            if (!BookUtils.isRentAvailable((PurchaseInfo) bookInfo) || !BookUtils.isBeforeNow(bookInfo.rentStartDate)) {
                owner.showRentDateExpiredAlert(bookInfo, owner.mContext, ReadStateFragment.FRAGMENT_ID);
                return false;
            }
        }

        if (owner.cLogic.isKidsLocked(bookInfo)) {
			owner.cLogic.showKidsLockAlert();
			return false;
        }
		else {
            if (bookInfo.productType.equals(Integer.toString(0))) {
                if (!TextUtils.isEmpty(bookInfo.lockPW)) {
                    // The callback holds this listener so it can reach owner and bookInfo once the
                    // user answers.
                    BookShelfFragment.showPasswordCheckDialog(
						owner.getActivity(),
						bookInfo.lockPW,
						new PasswordCheckCallback(BookLongClickListener.this));
                } else {
                    BookShelfFragment.showBookInfoFragment(owner, bookInfo);
                }
			}
		}

        // Other product types open nothing but still report the press as handled.
        return true;
	}
}
