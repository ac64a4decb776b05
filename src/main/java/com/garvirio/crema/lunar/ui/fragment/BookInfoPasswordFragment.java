/*
 * Sets a lock password on the book held by the book list manager. onCreateView keeps the root
 * view, that book and a DBHelper in fields; onClick either closes the popup or calls setPassword,
 * which compares the two text fields, saves a match to the book record and reports the outcome in
 * an alert. The popup closes only when setPassword returns true.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

/**
 * 암호 설정
 */
public class BookInfoPasswordFragment extends CremaFragment implements View.OnClickListener{
	View rootView;
	BookInfo _bookInfoBook;
	DBHelper _dbHelper;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.bookshelf_bookinfo_password, null);
    // Fetched once when the view is created, so setPassword updates whichever book was selected
    // then.
    _bookInfoBook = CremaBookListManager.getInstance().getBookInfoBook();
    _dbHelper = getDBHelper();
	//버튼 이벤트
    ((Button)rootView.findViewById(R.id.bookInfo_password_closeBtn)).setOnClickListener(this);
    rootView.findViewById(R.id.bookInfo_password_accept).setOnClickListener(this);
    Log.e("!!!!!!!!!!!!!!!!","!!@@@@@@@@@@@@!!");
	return rootView;
    }
    
    //새로운 비밀번호
    public boolean setPassword(){
    	EditText newPassword = (EditText) rootView.findViewById(R.id.bookInfo_password_text);
    	EditText confirmPassword =(EditText) rootView.findViewById(R.id.bookInfo_password_confirm_text);
    	// Plain string equality: "abc" and "abc" match, "abc" and "abc " do not, and two empty
    	// fields also match, storing an empty lockPW.
    	if(newPassword.getText().toString().equals(confirmPassword.getText().toString())){
    		_bookInfoBook.lockPW = newPassword.getText().toString();
    		_dbHelper.updateBookInfo(_bookInfoBook);
    		// The shelf fragment is looked up by tag and, when present, sent back to page 0;
    		// otherwise this step is skipped.
    		BookShelfFragment bookFragMent = (BookShelfFragment)findFragmentByTag("BookShelfFragment");
    		if(bookFragMent!=null)
    			bookFragMent.movePage(0);
    		CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
			alert.setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordSuccess))
					.setPositiveButton(getText(R.string.accept), null).show();
    		return true;
    	}
    	else{
    		CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
			alert.setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordAlert))
					.setPositiveButton(getText(R.string.accept), null).show();
    		return false;
    	}
    }
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume()	{			
		super.onResume();

	}
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch(resId){
		case R.id.bookInfo_password_accept:
			// A mismatch returns false, so the popup stays open after the alert for the user to
			// retype.
			if(setPassword())
				popupClose();
			break;
		case R.id.bookInfo_password_closeBtn:
			popupClose();
			break;
		}
	}

}
