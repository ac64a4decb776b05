/*
 * Lets the user pick where books are stored, either internal storage or a removable SD card, and
 * shows the choice as the selected state of two check views. The choice is kept in two places. One
 * is an int under "key_save_path" in the "pref" preferences, where 0 means internal and 1 or 2
 * mean external. The other is the book path set through Const.setBookPath. onResume re-reads the
 * preference to refresh the checks, and each button click writes both stores and the checks
 * together. Choosing external with no removable card mounted falls back to internal and shows a
 * toast.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

public class ChangeSavePathFragment extends CremaFragment implements View.OnClickListener {
	
	View _checkSavepathInternal, _checkSavepathExternal;
	public ChangeSavePathFragment() {
		
		if( _checkSavepathExternal != null )
			checkState();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The check views are looked up here, so checkState, which dereferences them, can run only
		// after onCreateView has returned; onResume comes after it in the fragment lifecycle.
		View view = inflater.inflate(R.layout.change_savepath_fragment, null);
		view.findViewById(R.id.button_savepath_to_setting).setOnClickListener(this);
		view.findViewById(R.id.button_savepath_internal).setOnClickListener(this);
		view.findViewById(R.id.button_savepath_external).setOnClickListener(this);

		_checkSavepathInternal = view.findViewById(R.id.check_savepath_internal);
		_checkSavepathExternal = view.findViewById(R.id.check_savepath_external);
		return view;
	}
	
	@Override
	public void onPause() {		
		super.onPause();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the checks with the stored preference every time the screen returns to the
		// foreground.
		checkState();		
	}
	
	private void checkState(){
		
		// Only the preference decides which check is shown; the current book path from Const is
		// logged but not compared.
		int SAVEPATH = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_save_path");
		Log.d("redpig", "===== " + SAVEPATH);
		Log.d("redpig", "===== " + Const.getBookBasePath());

		// 1 and 2 are the external save path values
		if (SAVEPATH == 1
			|| SAVEPATH == 2
			) {

			_checkSavepathInternal.setSelected(false);
			_checkSavepathExternal.setSelected(true);
		} else {

			// Any other value, including the 0 written by the internal button, marks internal.
			_checkSavepathInternal.setSelected(true);
			_checkSavepathExternal.setSelected(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_savepath_to_setting:
			popBackStack();
			break;
		case R.id.button_savepath_internal:

			// update pref
			JHPreferenceManager.getInstance(getActivity(), "pref").setInt("key_save_path", 0);
			
			// The preference and the book path are both set to internal before the checks change,
			// so all three agree.
			Const.setBookPath(getActivity(), Const.BOOK_PATH_INTERNAL);

			// check
			_checkSavepathInternal.setSelected(true);
			_checkSavepathExternal.setSelected(false);
			break;
		case R.id.button_savepath_external:

			Environment.getExternalStorageState();

			String path_state = null;

			StorageUtil _stu = new StorageUtil();

			// Only the removable-card check decides the outcome; path_state is set to one of the
			// two Environment constants and compared below.
			if( _stu.isRemovebleSDCardMounted(getActivity()) )
				path_state = Environment.MEDIA_MOUNTED;
			else
			{
				Log.d("redpig : SDcard", "secStore / Fail");
				path_state = Environment.MEDIA_UNMOUNTED;
			}	

			if( path_state.contentEquals(Environment.MEDIA_MOUNTED) )
			{
				Const.setBookPath(getActivity(), Const.BOOK_PATH_SECANDARY);
				// 2 is stored for the secondary path; checkState treats 1 and 2 alike.
				JHPreferenceManager.getInstance(getActivity(), "pref").setInt("key_save_path", 2);
				_checkSavepathInternal.setSelected(false);
				_checkSavepathExternal.setSelected(true);
			}
			else {
				
				// Fallback writes 0 and the internal path even if external was chosen before, so
				// neither keeps pointing at the unmounted card.
				JHPreferenceManager.getInstance(getActivity(), "pref").setInt("key_save_path", 0);
    		    Const.setBookPath(getActivity(), Const.BOOK_PATH_INTERNAL);
    		    
				_checkSavepathInternal.setSelected(true);
				_checkSavepathExternal.setSelected(false);

				Toast.makeText(getActivity(), R.string.do_not_have_sdcard, Toast.LENGTH_LONG).show();
				
			}

			break;
		default:
			break;
		}
		// Logs the resulting base path after any click, including the back button.
		Log.d("redpig", "===== " + Const.getBookBasePath());
	}

	private void getAllState() {
		Properties properties = System.getProperties();
		String str = "" + "System properties\n" + "-------------\n";
		Enumeration<?> propertyNames = properties
				.propertyNames();

		while (propertyNames.hasMoreElements()) {
			String k = (String) propertyNames
					.nextElement();
			str = str + k + ": "
					+ properties.getProperty(k) + "\n";
		}

		str = str + "\n" + "Envirionment variables\n"
				+ "-------------\n";

		Map<String, String> env = System.getenv();
		for (String kl : env.keySet()) {
			str = str + kl + ": "
					+ env.get(kl) + "\n";
		}
		Log.d("redpig", str);
	}
	
	
}
