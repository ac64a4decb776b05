/*
 * A file-browsing dialog with a path field above a list of the current directory's entries.
 * navigateTo changes the shared _currentDir and _selectedFile, rebuilds the _entries list through
 * updateEntries and writes the selection into the path field. show builds the layout on its first
 * call and attaches an adapter that reads _entries, and each row click feeds back into navigateTo.
 * Callers read the result with getPath, which returns the field text, so a typed path wins over
 * the last click.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.SystemUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

public class FileDialog extends AlertDialog {
	
	
	/**Members*/
	private List<File> _entries;
	private File _currentDir;
	private File _selectedFile;
	private EditText _pathField;
	private boolean _foldersOnly;
	private boolean _hideHidden;
	private String[] _extensions;
	private File _rootDir;
	
	
	/**Constructor*/
	public FileDialog(final Context context, File currentDir, File rootDir, String[] extensions, boolean foldersOnly, boolean editTextEnabled, boolean hideHidden) {
		super(context);
		_pathField = new EditText(context);
		_pathField.setSingleLine(true);
		_pathField.setEnabled(editTextEnabled);
		_pathField.setFocusable(editTextEnabled);
		if (editTextEnabled) {
			_pathField.setInputType(InputType.TYPE_CLASS_TEXT);
			_pathField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			_pathField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A key event that is not key-up is consumed with no action; otherwise the
					// soft keyboard is hidden. Both branches return true, consuming the action.
					if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
						return true;
					} else {
						InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(_pathField.getWindowToken(), 0); 
					}
					return true;
				}
			});
		}
		// This runs before the filter fields and _rootDir are assigned, so the first listing uses
		// their defaults (false and null); show calls updateEntries again with the real values.
		navigateTo(currentDir, null);
		_foldersOnly = foldersOnly;
		_hideHidden = hideHidden;
		_extensions = extensions;
		_rootDir = rootDir;
	}
	
	
	/**Methods*/
	private void updateEntries() {
		// The list is built as the parent entry (if any), then sorted directories, then sorted
		// files, so row 0 is the parent whenever one is shown.
		List<File> newEntries = new ArrayList<File>();
		File parent = _currentDir.getParentFile();
		File[] dirs = _currentDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// A hidden entry is one whose name starts with a dot, such as ".cache".
				return file.isDirectory() && (!_hideHidden || !file.getName().startsWith("."));
			}
		});
		File[] files = null;
		if (!_foldersOnly) {
			files = _currentDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					// When extensions are given, a file whose extension is not among them is
					// rejected here, before the directory check.
					if (AssignChecker.isAssigned(_extensions)) {
						if (!AssignChecker.inSilently(FileUtil.getExtension(file.getName()), _extensions, false)) {
							return false;
						}
					}
					return !file.isDirectory() && (!_hideHidden || !file.getName().startsWith("."));
				}
			});
		}
		
		// The parent is omitted at the filesystem top and at _rootDir. For example, with rootDir
		// /sdcard, browsing /sdcard shows no parent row.
		if (parent != null && !_currentDir.equals(_rootDir)) {
			newEntries.add(parent);
		}
		List<File> tmp = new ArrayList<File>();
		// The block is skipped when the listing produced nothing, for example when listFiles
		// returned null on a read error.
		if (AssignChecker.isAssigned(dirs)) {
			tmp.clear();
			for (File dir : dirs) {
				tmp.add(dir);
			}
			// File ordering compares pathnames, so every entry is sorted within its own group
			// only.
			Collections.sort(tmp);
			newEntries.addAll(tmp);
		}
		if (AssignChecker.isAssigned(files)) {
			tmp.clear();
			for (File file : files) {
				tmp.add(file);
			}
			Collections.sort(tmp);
			newEntries.addAll(tmp);
		}
		
		_entries = newEntries;
	}
	
	
	/**
	 * For a directory, that directory becomes both current and selected, and the list is
	 * refreshed. For a file, its parent becomes current while the list is left as it is. If any
	 * step throws, both fields are restored before the path field is updated.
	 */
	private void navigateTo(File newDir, BaseAdapter adapter) {
		File currentDirBackup = _currentDir;
		File selectedFileBackup = _selectedFile;
		try {
			if (newDir.isDirectory()) {
				_currentDir = newDir;
				_selectedFile = newDir;
				updateEntries();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				_currentDir = newDir.getParentFile();
				_selectedFile = newDir;
			}
		} catch (Exception e) {
			_currentDir = currentDirBackup;
			_selectedFile = selectedFileBackup;
			LogUtil.e(e);
		}
		// A trailing separator marks directories, so /sdcard/Download becomes "/sdcard/Download/".
		// The cursor is then moved to the end of the text.
		_pathField.setText(_selectedFile.isDirectory() && !_selectedFile.getAbsolutePath().endsWith(File.separator) ? _selectedFile.getAbsolutePath() + File.separator : _selectedFile.getAbsolutePath());
		_pathField.setSelection(_pathField.getText().toString().length());
	}
	
	
	public String getPath() {
		return _pathField.getText().toString();
	}
	
	
	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(AlertDialog.BUTTON_NEGATIVE, text, listener);
	}
	
	
	public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(AlertDialog.BUTTON_NEUTRAL, text, listener);
	}
	
	
	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(AlertDialog.BUTTON_POSITIVE, text, listener);
	}
	
	
	@Override
	public void show() {
		updateEntries();
		// A parent means the layout was built by an earlier show. Child 1 is the ListView (child 0
		// is the path field), so only its adapter is refreshed.
		ViewGroup shown = (ViewGroup) _pathField.getParent();
		if (shown != null) {
			((BaseAdapter) ((ListView) shown.getChildAt(1)).getAdapter()).notifyDataSetChanged();
			super.show();
			return;
		}
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, SystemUtil.dipToPixel(context, 15), 0, 0);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0;
		layout.addView(_pathField, params);
		
		ListView listView = new ListView(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0;
		layout.addView(listView, params);
		
		// With weight 1, this empty view takes the leftover height, keeping the field and list at
		// the top.
		final View blank = new View(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		layout.addView(blank, params);
		
		if (SystemUtil.needWhiteBackgroundForTheme(context)) {
			layout.setBackgroundColor(0xFFFFFFFF);
		}
		
		setView(layout);
		listView.setAdapter(new BaseAdapter() {
			private File entryAt(int position) {
				return _entries.get(position);
			}
			@Override
			public int getCount() {
				return _entries.size();
			}
			@Override
			public Object getItem(int position) {
				return entryAt(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Context context = parent.getContext();
				LinearLayout layout;
				TextView textView;
				if (convertView == null) {
					layout = new LinearLayout(context);
					layout.setGravity(Gravity.CENTER_VERTICAL);
					int padding = SystemUtil.dipToPixel(context, 10);
					layout.setPadding(padding, padding, padding, padding);
					layout.setOrientation(LinearLayout.VERTICAL);
					textView = new TextView(context);
					// The fixed id lets recycled rows find their TextView again in the else
					// branch.
					textView.setId(6784);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					layout = (LinearLayout) convertView;
					textView = (TextView) layout.findViewById(6784);
				}
				File entry = entryAt(position);
				String name = entry.getName();
				// Only row 0 can be labelled "..", and only when it is the current directory's
				// parent. Directories are wrapped in brackets, so "Music" shows as "[ Music ]".
				if (position == 0 && entry.equals(_currentDir.getParentFile())) {
					name = "..";
				}
				textView.setText(entry.isDirectory() ? "[ " + name + " ]" : name);
				return layout;
			}
		});
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on a directory descends into it, and a click on a file only selects it.
				navigateTo((File) parent.getItemAtPosition(position), (BaseAdapter) parent.getAdapter());
			}
		});
		
		// Above API level 9 and only when the field is editable, SystemUtil.hideSoftInput is
		// posted to run 10 ms after the view is queued.
		if (Build.VERSION.SDK_INT > 9 && _pathField.isEnabled()) {
			layout.postDelayed(new Runnable() {
				@Override
				public void run() {
					SystemUtil.hideSoftInput(_pathField, null);
				}
			}, 10);
		}
		
		super.show();
	}
	
	
}
