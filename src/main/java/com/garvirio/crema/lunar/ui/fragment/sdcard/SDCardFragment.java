/*
 * Lets the user browse device storage, select e-book files (epub, pdf, zip or cpub, txt) and
 * import them into the local book database. InitSetting chooses a root and fills the list either
 * with a two-row storage chooser (generateSdCardSelect) or with a folder listing
 * (generateFileItem). The list rows (_files), the parallel selection array (_isChecked) and
 * _adapter are shared state that is rebuilt together, and onClick either navigates or toggles
 * rows. The add button starts a worker thread running addBookDB, which passes each checked row to
 * addBookpaser, removes partial output on failure and posts a toast. checkAddedBook marks rows
 * already present in userBooks, and addExternalFile runs the same import for a single path.
 */
package com.garvirio.crema.lunar.ui.fragment.sdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.common.BDBFileUtil;
import com.lanbevia.runaengine.epub.BDBePubController;
import com.lanbevia.runaenginesample.BDBUtil;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.FileUtils;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.SharedPath;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.ZipUtils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.util.PDFUtils;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDCardFragment extends CremaFragment implements View.OnClickListener , BaseActivity.onKeyPressedListener{
	/**
	 * Result codes shared by addBookpaser, showToastMessage and addExternalFile. addBookpaser
	 * returns 1 on success, 0 when unpacking, parsing or copying fails, and -1 when the database
	 * insert gives a negative id or is skipped because of a cancel.
	 */
	public final static int FILE_IS_OK = 1;
	public final static int FILE_ERROR = 0;
	public final static int ALREADY_ADDED = -1;
	ListView _listView = null;
	TextView _textPath = null;
	/**
	 * Static so the static addBookpaser can read it. The progress dialog's cancel button sets it,
	 * addBookDB checks it between files and addBookpaser checks it just before the insert.
	 */
	public static boolean mIsCancel = false;
	/**
	 * True while the list shows the storage chooser. getView then draws rows through
	 * getViewSelect, and onClick reads the tapped row's position as SDCARD0 or SDCARD1.
	 */
	private boolean isSDcardSelect = false;
	private String startPath = "";
	/**
	 * Set only when a start path argument is given. In this mode generateFileItem also lists
	 * dot-folders and lists files with unrecognised extensions as type 6.
	 */
	private boolean SearchMode = false;
	ScrollViewScrollControl mScrollViewScrollControl;

	/**
	 * Book keys from the database. checkAddedBook looks items up by the key getEbookCode returns,
	 * and the map is reloaded on the UI thread after each import run.
	 */
	public HashMap<String, Boolean> userBooks;
	
	private StorageUtil mStorageUtil;
	
	public final static String TAG_STARTPATH = "TAG_STARTPATH";
	
	/**
	 * Views that are disabled together on a row already imported, and re-enabled on every recycled
	 * row before it is reused.
	 */
	static final int[] ENABLE_IDS = new int[] { R.id.text_filename, R.id.text_desc, R.id.text_date, R.id.text_time, R.id.view_date, R.id.view_time, R.id.view_icon };
	
	RelativeLayout rl_arrow_up_area;		// 메뉴 올리기 버튼
	RelativeLayout rl_arrow_down_area;	// 메뉴 내리기 버튼
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Sets up the PDF library each time the view is created, before addBookpaser opens any
		// Document.
		Global global = new Global();
		global.Init(getActivity());
		View root = inflater.inflate(R.layout.sdcard_fragment, null);
		mSelectAllButton = (Button) root.findViewById(R.id.button_select_all);
		mSelectAllButton.setOnClickListener(this);
		root.findViewById(R.id.button_close).setOnClickListener(this);
		root.findViewById(R.id.button_add_book).setOnClickListener(this);

		rl_arrow_up_area = (RelativeLayout)root.findViewById(R.id.rl_arrow_up_area);
		rl_arrow_down_area = (RelativeLayout)root.findViewById(R.id.rl_arrow_down_area);
		rl_arrow_up_area.setVisibility(View.GONE);
		rl_arrow_down_area.setVisibility(View.GONE);

		_textPath = (TextView) root.findViewById(R.id.text_path);
		_listView = (ListView) root.findViewById(R.id.list);
		// Must be loaded before InitSetting, because generateFileItem calls checkAddedBook, and
		// checkAddedBook reads this map.
		userBooks = getDBHelper().selectUserBook();
		InitSetting();
		
		checkAddedBook();
		
		mScrollViewScrollControl = new ScrollViewScrollControl(root);
		
		// the list height is only known after layout
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mScrollViewScrollControl.setIsListView(_listView, _listView.getHeight(), true);
			}
		}, 300);
		return root;
	}

	/**
	 * Sets _isAdded on book rows (types 2, 3, 4, 6) by looking up their getEbookCode key in
	 * userBooks. Folder and up rows are always marked false. For each epub row, getEbookCode also
	 * builds an epub controller, so the cost grows with the number of epubs in the folder.
	 */
	private void checkAddedBook() {
		for(int i = 0 ; i < _files.size(); i++){
			FileItem item =  _files.get(i);
			switch (item.getType()) {
			case 2:
			case 4:
			case 3:
			case 6:
				{
					String contentsId = getEbookCode(item);
					if(userBooks.containsKey(contentsId))	// 이미 추가된 북
					{
						item._isAdded = true;
					}
					else
					{
						item._isAdded = false;
						
					}
				}
				break;

			default:
				item._isAdded = false;
				break;
			}
		}
		
		/**
		 * __files 들을 하나씩 userbook table에 있지 확인하여 있으면 added 여부 체크하고업데이트
		 */
	}
	
	/**
	 * Rebuilds the key that addBookpaser stores as ebookCode, so that checkAddedBook can match
	 * files on disk to database rows. For epub, the name without extension keeps only Hangul
	 * syllables, ASCII letters, digits and whitespace, then is trimmed; "My-Book_2.epub" gives
	 * "MyBook2". For other types, the name without extension is only trimmed, so "report.pdf"
	 * gives "report".
	 */
	private String getEbookCode(FileItem item) {
		String ebookCode = "";
		String fileName = BDBUtil.GetFileNameFromPath(item.getFile().getPath());
		String contentsId = BDBUtil.GetNameByFileName(fileName);
		String basePath = Const.getBookBasePath();

		String tmpFullPath = basePath + BDBUtil.stringToHex(contentsId);
		
		if(item.getType() == 2)
		{
			String title = "";
			try {
				// Reads the title from the folder that an earlier import would have unpacked this
				// epub into. If the epub was never imported, parsing fails or throws and title
				// stays empty.
				BDBePubController ePubController = new BDBePubController(getActivity().getApplicationContext(),tmpFullPath, true);
				if (ePubController.CheckMimeType() && ePubController.ParseBaseData()&& ePubController.FileOrdering() && ePubController.ParseExtra())
					title = ePubController.Package.Metadata.Title;
			} catch (Exception e) {
				title = "";
			}
			
			{
				String tmpName = item.getFile().getName();
				// Type 2 is assigned only to names ending in "epub", so a dot is always present
				// here.
				tmpName = tmpName.substring(0, tmpName.lastIndexOf("."));
				ebookCode = tmpName.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "").trim();

				// An epub name made only of stripped characters falls back to the filtered title.
				// An empty title then leaves the code empty and reaches the last fallback below.
				if(ebookCode.isEmpty())
					ebookCode = title.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "");
			}			
		}
		else
		{
			String tmpName = item.getFile().getName();
			// In SearchMode a file without an extension can be type 6, so the dot is checked
			// before cutting.
			if(tmpName.lastIndexOf(".") >= 0)
				tmpName = tmpName.substring(0, tmpName.lastIndexOf("."));
			ebookCode = tmpName.trim();
		}
		
		// Last fallback: the whole file name, extension included, filtered the same way.
		if(TextUtils.isEmpty(ebookCode))
		{
			String tmpName = item.getFile().getName();
			ebookCode = tmpName.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "");
		}
		return ebookCode;
	}

	/**
	 * Returns where addBookpaser writes this item. Epub and zip are unpacked into a folder named
	 * by the hex form of the name without extension. Other types are copied under their own name
	 * directly into the book base path. deleteDir removes whatever is at this path.
	 */
	private String getFileSavePath(FileItem item) {
		File fileDir = new File(Const.getBookBasePath());
		String fileName = BDBUtil.GetFileNameFromPath(item.getFile().getPath());
		String contentsId = BDBUtil.GetNameByFileName(fileName);		// 파일명과 동일
		String savePath = Const.getBookBasePath() + BDBUtil.stringToHex(contentsId);
		switch (item.getType()) {
		case 2:
		case 4:
			return savePath;
		default:
			return (new File(fileDir + "/" + item.getFile().getName())).toString();
		}
	}
	
	/**
	 * Resets root and current folder to primary external storage. If a removable card is mounted,
	 * it shows the storage chooser with the card as root; otherwise it lists primary storage. A
	 * non-empty start path argument overrides both, becomes root and current folder, and turns on
	 * SearchMode.
	 */
	private void InitSetting(){
		_root = Environment.getExternalStorageDirectory();
		_current = Environment.getExternalStorageDirectory();
	
		mStorageUtil = new StorageUtil();
		
		isSDcardSelect = mStorageUtil.isRemovebleSDCardMounted(getActivity());
		if(isSDcardSelect){
			_ExtCurrent = new File(getExtSdCardPath());
			// Cuts the path at its first colon when the colon is not the first character, so
			// "/storage/card:x" becomes "/storage/card".
			if(_ExtCurrent != null &&_ExtCurrent.toString().indexOf(":") > 0){
				String tempPath = _ExtCurrent.toString();
				tempPath = tempPath.substring(0, tempPath.indexOf(":"));
				_ExtCurrent = new File(tempPath);
			}
			if(_ExtCurrent != null){
				generateSdCardSelect();
				_root = new File( _ExtCurrent.getAbsolutePath());
			} else {
				isSDcardSelect = false;
				_root = Environment.getExternalStorageDirectory();
				_current = Environment.getExternalStorageDirectory();
				
				generateFileItem(_current);					
			}
			
		}else{
			generateFileItem(_current);
		}
		
		// The start path is applied after the default listing, so it replaces the list that was
		// built just above.
		if(getArguments() != null){
			startPath = getArguments().getString(TAG_STARTPATH);
			if(!TextUtils.isEmpty(startPath)){
				_current = new File(startPath);
				_root = _current;
				generateFileItem(_current);
				SearchMode = true;
			}
		}
	}
	
	@Override
	public void checkUnMountSdcard() {
		super.checkUnMountSdcard();
		InitSetting();
	}
	
	
	@Override
	public void onPause() {
		((BaseActivity)getActivity()).removeKeyPressedListener(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		((BaseActivity)getActivity()).addKeyPressedListener(this);
		super.onResume();
	}
	
	
	@Override
	public void changeSdcardState(String intent_data) {
		super.changeSdcardState(intent_data); 
		if(intent_data.equals(Intent.ACTION_MEDIA_REMOVED) || intent_data.equals(Intent.ACTION_MEDIA_EJECT)
				|| intent_data.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			new AlertDialog.Builder(getActivity()).setTitle(R.string.alert)
			.setMessage(R.string.do_not_have_sdcard)
			.setPositiveButton(android.R.string.ok,
					null).show();
			InitSetting();
		}
	}
	
	/**
	 * Logs the entry names under /mnt/ and /storage/, and the contents of /mnt/extsd through
	 * ShowFolder. It has no effect on the list.
	 */
	private void ShowMnt()
	{
		File dir = new File("/mnt/");
		if(dir.isDirectory())
		{
			String[] file = dir.list();
			for(String string : file)	{
				Log.i("park", "folder = " + string);
				if(string.equals("extsd"))
				{
					ShowFolder("/mnt/" + string + "/");
				}
			}
		}
		
		dir = new File("/storage/");
		if(dir.isDirectory())
		{
			String[] file = dir.list();
			for(String string : file)
				Log.i("park", "folder = " + string);
		}
	}
	
	public void ShowFolder(String folderpath)
	{
		File dir = new File(folderpath);
		if(dir.isDirectory())
		{
			String[] file = dir.list();
			for(String string : file)	{
				Log.i("park", folderpath + "/" + string);
			}
		}
	}
	
	
	/**
	 * generateFileItem treats a null return as "no removable card".
	 */
	public String getExtSdCardPath() {
		return StorageUtil.getMicroSDCardDirectory(getActivity());
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){

		case R.id.button_close:
			popBackStack();
			break;
		case R.id.button_add_book: //책 추가
			// The add flow runs only when at least one entry of _isChecked is true; otherwise a
			// toast asks the user to select a file.
			if(_isChecked != null && isSelectFile()){

				// Back cannot close the dialog. Its cancel button only sets mIsCancel, so a file
				// already being unpacked or copied still finishes before the loop stops.
				final ProgressDialog proDialog = new ProgressDialog(getActivity());

				proDialog.setTitle(getString(R.string.userbook_add_title));
				proDialog.setMessage(getString(R.string.userbook_add_body));
				proDialog.setIndeterminate(true);
				proDialog.setCancelable(false);
				proDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mIsCancel = true;
								dialog.dismiss();
							}
						});
					
				mIsCancel = false;
				proDialog.show();
				// The import runs off the UI thread. addBookDB itself posts the list refresh back
				// with runOnUiThread.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							addBookDB();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						proDialog.dismiss();
					}
				});

				t.start();
			} else {
				Toast.makeText(getActivity(), R.string.sdcard_select_no_alert, Toast.LENGTH_SHORT).show();
			}
			
			// Only the FileItem flags are cleared here. _isChecked is left intact so the worker
			// still knows which rows to import, and addBookDB resets _isChecked when it ends.
			for(int i=0; i<this._files.size(); i++){
				_files.get(i).setSelected(false);
			}
			mSelectAllButton.setText(getString(R.string.select_all));
			_adapter.notifyDataSetChanged();
			
			break;
		case R.id.button_check:
		case R.id.button_cell:
			// The tag holds the row position, set in getView or getViewSelect.
			FileItem item = _files.get((Integer)view.getTag());
			switch(item.getType()){
			case 0:
			case 1:
			case 5:
			
			// Navigation rows. In chooser mode, initSdcrad then replaces _current according to the
			// tapped position. isSDcardSelect is cleared after generateFileItem, but before the
			// list redraws, so the new rows use the normal layout.
			_current = item.getFile();
			if(isSDcardSelect == true){
				initSdcrad((Integer)view.getTag());
				generateFileItem(_current);
				isSDcardSelect = false;
			}else{
				// A type 5 row appears only at the storage root while a card is mounted, and it
				// leads back to the storage chooser.
				if(item.getType() == 5 ){

					generateSdCardSelect();
				} else {
					
					generateFileItem(_current);
				}
				
			}
			
			break;
			default: {
				// File rows toggle their selection. The same position in _isChecked is updated
				// because generateFileItem builds _files and _isChecked with matching indices.
				item.setSelected(!item.getSelected());
				
				if(item.getType() == 1){
					for(FileItem fi : _files){
						fi.setSelected(item.getSelected());
					}
					for(int i=0; i<_files.size(); i++){
						_isChecked[i] = _files.get(i).getSelected();
					}
				}else{
					_isChecked[(Integer)view.getTag()] = item.getSelected();
				}
				_adapter.notifyDataSetChanged();
			}
			break;
			}
			break;
		case R.id.button_select_all:
			selectAll();
			break;
		case R.id.rl_arrow_up_area:
		{
			// Pages up by end minus first rows and clamps at the top. For example, with rows 10 to
			// 17 visible, count is 7 and row 3 becomes the first row.
			int first = _listView.getFirstVisiblePosition();
			int end = _listView.getLastVisiblePosition();
			int count = end - first;
			
			first = first - count;
			if (first < 0) {
				_listView.setSelection(0);
			} else {
				_listView.setSelection(first);
			}
		}
			break;
		case R.id.rl_arrow_down_area:
			// Pages down by making the last visible row the first one.
			_listView.setSelection(_listView.getLastVisiblePosition());
			break;
		}
	}

	public boolean mIsAllSelected = false;
	
	// 모두 선택
	public void selectAll() {
		boolean setFlag = false;
		for (int i = 0; i < _files.size(); i++) {
			
			FileItem item = _files.get(i);
			switch (item.getType()) {
			case 0:
			case 5:
			case 1:
				continue;
			}
			
			if(!mIsAllSelected) {
				if(item._isAdded) continue;
				item.setSelected(true);
				_isChecked[i] = true;
			} else {
				item.setSelected(false);
				_isChecked[i] = false;
			}
			
			setFlag = true;
		}
		
		if(setFlag) {
			mIsAllSelected = !mIsAllSelected;
			_adapter.notifyDataSetChanged();
		}
		
		setSelectAllBtnText();
	}

	Button mSelectAllButton;

	/**
	 * The button label follows mIsAllSelected, which generateFileItem resets to false for each new
	 * listing.
	 */
	public void setSelectAllBtnText()
	{
		if(!mIsAllSelected)
			mSelectAllButton.setText(getString(R.string.select_all));
		else
			mSelectAllButton.setText(getString(R.string.bookshelf_allbook_unselect));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	File _ExtCurrent;
	/**
	 * Maps a chooser row to a storage location: 0 is primary external storage and 1 is the
	 * removable card. Any other position leaves root and current folder as the caller set them.
	 */
	private void initSdcrad(int sdcrdNum){
		switch(sdcrdNum){
			case SDCARD0:
				_root = Environment.getExternalStorageDirectory();
				_current = Environment.getExternalStorageDirectory();
				break;
				
			case SDCARD1:
				_ExtCurrent = new File(getExtSdCardPath());
				_current = _ExtCurrent;
				_root = new File( _ExtCurrent.getAbsolutePath());				
				break;
		}
	}
	/**
	 * Row positions in the order generateSdCardSelect adds them: internal storage first, then the
	 * card.
	 */
	final int SDCARD0	= 0;
	final int SDCARD1	= 1;
	
	/**
	 * Turns a size label from calcFileSize back into an approximate byte count for the disk-space
	 * check. The first run of digits is multiplied by 1024 once per unit step until the label
	 * contains that unit's name. "12MB" gives 12 × 1024 × 1024 = 12582912, and "12KB" gives 12288.
	 * A plain "300B" matches no unit from KB on, so it returns 300. A label with no digits returns
	 * 0.
	 */
	public static long getFileSize(String filesize){
		String unit[] = {"B","KB","MB", "GB", "TB", "PB"};
		
		Pattern pat = Pattern.compile("\\d+");
		Matcher m = pat.matcher(filesize);
		
		String filename;
		long ret;
		if(m.find()){
			
			filename = m.group();
			ret = Long.parseLong(filename);
		}else{
			return 0;
		}
		
		for(int i=1; i<unit.length; i++){
			ret *= 1024;
			if(filesize.contains(unit[i]))
				return ret;
		}
		
		return Long.parseLong(filename);
		
	}
	
	/**
	 * Finds the first power of 1024 that is larger than the size, then divides by the previous
	 * power and rounds down. 5000000 bytes: 5000000/1024 is 4882, 5000000/1048576 is 4, and
	 * 5000000/1073741824 is 0, so i is 2 and the result is "4MB". 500 bytes gives "500B", and 0
	 * gives "0B".
	 */
	public static String calcFileSize(long file){
		String unit[] = {"B","KB","MB", "GB", "TB", "PB"};
		int i=0;
		long temp = 1024;
		for(i=0; i<unit.length; i++){
			if(file / temp == 0)
				break;
			else 
				temp *= 1024;
		}
		if(i == unit.length)
			i = unit.length - 1;
		
		return (file / (temp / 1024)) + unit[i];
	}
	
	
	/**
	 * _root is the folder where the up rows stop, and _current is the folder being shown.
	 */
	List<FileItem> _files = null;
	File _root = Environment.getExternalStorageDirectory();
	File _current = Environment.getExternalStorageDirectory();
	
	/**
	 * Builds the two chooser rows, both type 0, and sets isSDcardSelect so the adapter draws them
	 * with getViewSelect. The internal row holds whatever _current is at call time; once a row is
	 * tapped, initSdcrad sets the real location.
	 */
	void generateSdCardSelect(){
		FileItem file1= new FileItem(_current,getString(R.string.internal_storage), null, null, null, 0);
		FileItem file2= new FileItem(_ExtCurrent,getString(R.string.external_storage_sd),null, null, null, 0);
		
		if(_files == null) 
			_files = new ArrayList<FileItem>();
		else
			_files.clear();
		
		
		
		_textPath.setText(getString(R.string.sdcard_path_label));
	
		isSDcardSelect = true;
		if(_files == null) 
			_files = new ArrayList<FileItem>();
		else
			_files.clear();
		
		_files.add(file1);
		_files.add(file2);

		
		_listView.setAdapter(_adapter);
	}
	
	/**
	 * Lists a folder: subfolders first and supported files after, each group sorted by FileItem's
	 * own ordering. An up row goes on top: type 1 pointing to the parent when the folder is not
	 * _root, or, at _root, type 5 when a removable card is mounted. The list, the selection array
	 * and the select-all state are then rebuilt together.
	 */
	void generateFileItem(File parent)
	{
		FileItem file = null;
		File[] files = parent.listFiles();
		_textPath.setText(parent.getAbsolutePath());
		List<FileItem> dirFiles = new ArrayList<FileItem>();
		List<FileItem> fileForderFiles = new ArrayList<FileItem>();
		// listFiles returns null when parent is not a readable directory, and the listing then
		// falls back to primary external storage, or is empty when that storage is the parent.
		if(files == null && !parent.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			_root = Environment.getExternalStorageDirectory();
			_current = Environment.getExternalStorageDirectory();
			
			generateFileItem(_current);
			return;
		}
		if(files == null)
			files = new File[0];
		
		try {
			for(File f : files)
			{
				
				Date d = new Date(f.lastModified());
				String date = Const.DATEFORMAT_DATE.format(d);
				String time = Const.DATEFORMAT_TIME.format(d);
				
				if(f.isDirectory()){
					
					// Folders whose names start with a dot are hidden unless SearchMode is on.
					if(SearchMode)
						dirFiles.add(new FileItem(f, f.getName(), "", date , time, 0));
					else if(f.getName().charAt(0) != '.')
						dirFiles.add(new FileItem(f, f.getName(), "", date , time, 0));

				} else {
					String ext;
					int resource = -1;
					// The extension is compared with exact equals against lower-case literals.
					// This table matches the one in addExternalFile.
					if((ext = FileUtils.getExtension(f)) != null && !ext.equals("")){
						if(ext.equals("epub")){
							resource = 2;
						}else if(ext.equals("pdf")){
							resource = 3;
						}else if(ext.equals("zip") || ext.equals("cpub")){
							resource = 4;
						}else if(ext.equals("txt")){
							resource = 6;
						}
					}
					// Unsupported files appear only in SearchMode, as type 6, so addBookpaser
					// imports them as USER_TXT copies.
					if(resource != -1)
						fileForderFiles.add(new FileItem(f, f.getName(), calcFileSize(f.length()), date, time, resource));
					else if(SearchMode)
						fileForderFiles.add(new FileItem(f, f.getName(), calcFileSize(f.length()), date, time, 6));

				}// isDirectory
			}// files for
		} catch(Exception e){
			e.printStackTrace();
		}
		
		Collections.sort(dirFiles);
		Collections.sort(fileForderFiles);
		dirFiles.addAll(fileForderFiles);
		Log.i("park", parent.getAbsolutePath() + " == " + _root.getAbsolutePath());
		if(!parent.getAbsolutePath().equals(_root.getAbsolutePath()))
		{
			parent = parent.getParentFile();
			file = new FileItem(parent, getText(R.string.one_level_up).toString(), "", "" ,"", 1);
			dirFiles.add(0, file);
		} else{

			String path = getExtSdCardPath();
			if(path != null){
				this._ExtCurrent = new File(path);
				if((_ExtCurrent != null) && mStorageUtil.isRemovebleSDCardMounted(getActivity())){

					// The file stored on this row is not used for listing: tapping it opens the
					// chooser, and the chooser row tapped next resets the location through
					// initSdcrad.
					parent = parent.getParentFile();
					
					file = new FileItem(parent, getText(R.string.one_level_up).toString(), "", "" ,"", 5);
					dirFiles.add(0, file);
				}
			}

		}
		
		this._files = dirFiles;
		checkAddedBook();
		
		// A new array sized to the new list, so selections from the previous folder never carry
		// over to other indices.
		_isChecked = null;
		_isChecked = new boolean[_files.size()];

		mIsAllSelected = false;
		setSelectAllBtnText();

		_listView.setAdapter(_adapter);
		
	}
	
	/**
	 * Clears only the FileItem selection flags and leaves _isChecked unchanged.
	 */
	private void movePage()
	{
		for(int i=0; i<_files.size(); i++) {_files.get(i).setSelected(false);}
	}
	
	/**
	 * Runs on the worker thread. Each file is imported into the first shelf returned for type<'4'.
	 * For each checked index, it checks for a cancel and for disk space, calls addBookpaser, marks
	 * the row and broadcasts a refresh on success, and posts a toast. A cancel stops the loop
	 * after deleteDir has run on the file about to be processed.
	 */
	private void addBookDB() throws FileNotFoundException {
		if (_isChecked == null || _isChecked.length == 0)
			return;

		BookShelf shelf;
		
		ArrayList<BookShelf> shelfList = getDBHelper().selectBookShelfList("type<'4'");
		shelf = shelfList.get(0);
		
		boolean isOutOfDiskSpace = false;
		for (int i = 0; i < _isChecked.length; i++){
			if (!_isChecked[i])
				continue;
			
			BookInfo info = new BookInfo();
			FileItem item = _files.get(i);
			
			long fileSize = getFileSize(item.getFileSize());
			
			if(getActivity() == null || mIsCancel) {
				deleteDir(item);
				break;
			}
			
			if(!Utils.isAvailableDiskSpace(getActivity(), fileSize)) {
				isOutOfDiskSpace = true;
				continue;
			}
			
			if(getActivity() == null || mIsCancel) {
				deleteDir(item);
				break;
			}
			// Any result other than 1 removes whatever was written at this item's save path.
			int isSaved = addBookpaser(info, item, shelf, getActivity());
			if(isSaved == 1)
			{
				item._isAdded = true;
				broadcastListRefresh();		// add complete
			}else{
				deleteDir(item);
			}
			showToastMessage(isSaved, item, isOutOfDiskSpace, getActivity());
			
		}
		Activity activity = getActivity();
		if(activity == null)
			return;
		// The selection array and the book map are reset on the UI thread, because the adapter and
		// the click handlers read them there.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_isChecked = null;
				_isChecked = new boolean[_files.size()];
				userBooks = getDBHelper().selectUserBook();
				
				_adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Removes the output path from getFileSavePath, which is a folder for epub and zip and a
	 * single file for other types, and marks the row as not added.
	 */
	public void deleteDir(FileItem item)
	{
		// did not add
		// 저장 경로 지우기
		String savePath = getFileSavePath(item);
		
		Utils.DeleteDir(savePath);

		item._isAdded = false;
	}
	
	/**
	 * The context must be an Activity, since it is cast for runOnUiThread. The parameters are
	 * copied into finals for the Runnable. If the item was not added and space was sufficient, the
	 * message depends on the result: ALREADY_ADDED gets the "already added" message and anything
	 * else the failure message. A space shortage gets the out-of-space message, and everything
	 * else gets the success message.
	 */
	public static void showToastMessage(int isSaved, FileItem item, boolean isOutOfDiskSpae, Context context) {
		if(context != null) {
			final Context tmpContext = context;
			final String itemName = "[" + item._name + "] ";
			final FileItem tmpItem = item;
			final int result = isSaved;
			final boolean isOutOfDiskSpaePara = isOutOfDiskSpae;
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!tmpItem._isAdded && !isOutOfDiskSpaePara)
					{
						if(result == ALREADY_ADDED){
							Toast.makeText(tmpContext, itemName + tmpContext.getString(R.string.already_added_book), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(tmpContext, itemName + tmpContext.getString(R.string.userbook_add_false), Toast.LENGTH_LONG).show();
						}
					}
					else if(isOutOfDiskSpaePara)
					{
						Toast.makeText(tmpContext, itemName + tmpContext.getString(com.radaee.viewlib.R.string.out_of_disk_space), Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(tmpContext, itemName + tmpContext.getString(R.string.userbook_Success_title), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	
	/**
	 * Static so addExternalFile can use it without a fragment. Folder and type 1 rows return 1 at
	 * once. Epub and zip are unpacked into a hex-named folder, while pdf and txt are copied into
	 * the base path. The method then fills a BookInfo and inserts it. It returns 1 on success, 0
	 * when unpacking, parsing or copying fails, and -1 when the insert is skipped or gives a
	 * negative id.
	 */
	private static int addBookpaser(BookInfo info, FileItem item, BookShelf shelf, Context context) {
		Log.i("park", "addBookpaser --" + item.toString());
		if(item.getType() == 0 ||
				item.getType() == 1)
				return 1;
		
		
		info.ebookId = UUID.randomUUID().toString();
		switch(item.getType()){
			case 3: info.contentsType = "PDF"; break;
			case 4: info.contentsType = "USER_ZIP"; break;
			case 2: info.contentsType = "EPUB"; break;
			case 6: info.contentsType = "USER_TXT"; break;
		}
		
		File fileDir = new File(Const.getBookBasePath());
		if(!fileDir.exists())
		{
			fileDir.mkdir();
		}
		
		if(info.contentsType == "EPUB")
		{
			String filePath = item.getFile().getPath();
			String fileName = BDBUtil.GetFileNameFromPath(filePath);
			String contentsId = BDBUtil.GetNameByFileName(fileName);
			
			String basePath = Const.getBookBasePath();
			
			String fileExt = BDBUtil.GetExtensionByFileName(fileName);
			
			File tmp = new File(basePath + fileName);
			String tmpFullPath = basePath + BDBUtil.stringToHex(contentsId);
			
			int dotPos = item.getName().lastIndexOf(".");
			if(fileExt.equalsIgnoreCase("epub"))
			{
				try {							
					File epubFile = new File(filePath);
					File decompressPath = new File(tmpFullPath);
					
					ZipUtils.unzip(epubFile, decompressPath, false);
				
					String title = "";
					String language = "";
					String publishingName = "";
					String authorName = "";
					String savePath = "";
					
					
					// Metadata must parse in all four steps; otherwise the import returns 0 and
					// the caller deletes the unpacked folder.
					BDBePubController ePubController = new BDBePubController(context,tmpFullPath, true);
					if (ePubController.CheckMimeType() && ePubController.ParseBaseData()&& ePubController.FileOrdering() && ePubController.ParseExtra())
					{
						title = ePubController.Package.Metadata.Title;
						language = ePubController.Package.Metadata.Language.size() > 0 ? ePubController.Package.Metadata.Language.get(0).toString() : "";
						publishingName = ePubController.Package.Metadata.Publisher.size() > 0 ? ePubController.Package.Metadata.Publisher.get(0).toString() : "";
						authorName = ePubController.Package.Metadata.Creator.size() > 0 ? ePubController.Package.Metadata.Creator.get(0).Value : "";
						savePath = tmpFullPath;
						
						info.title = title;
						info.language = language;
						info.publishingName = publishingName;
						info.authorName = authorName;
						info.savePath = savePath;

						if(ePubController.FindCover())
						{				
							// The cover is copied to a hashed path under
							// AsyncImageView._completePath, while the book row stores the original
							// path inside the unpacked folder.
							File originFile = new File(ePubController.CoverImgPath);
							File replaceFile = new File(SharedPath.generateHashPathFromDir(originFile.toString(), AsyncImageView._completePath));
							
							BDBUtil.copyFile(originFile, replaceFile, true);
							info.thumbnailUrl = originFile.toString();
							info.coverUrl = originFile.toString();
						}
					} else {
						return 0;
					}
				} catch(Exception e) {
					return 0;
				}
			}
			
			// Deletes a plain copy with the epub's own name from the base path, if one exists.
			if(tmp.exists()) {
				tmp.delete();
			}	// 이전 받았던 파일 삭제
		} else {
			if(info.contentsType == "USER_ZIP")
			{
				String filePath = item.getFile().getPath();
				String contentsId = BDBUtil.GetNameByFileName(BDBUtil.GetFileNameFromPath(filePath));
								
				String tmpFullPath = Const.getBookBasePath() + BDBUtil.stringToHex(contentsId);
				
				try {							
					File zipFile = new File(filePath);
					File decompressPath = new File(tmpFullPath);
					
					ZipUtils.unzip(zipFile, decompressPath, false);
				
					// The files this filter returns decide whether the archive is accepted. Every
					// file must be jpg, jpeg, bmp, gif, png or db; otherwise the import returns 0.
					List<File> listFile = BDBFileUtil.getAllFiles(new File(tmpFullPath), BDBFileUtil.mFilenameFilter);
					
					File[] arrFile = new File[listFile.size()];
					listFile.toArray(arrFile);
					
					// the last file in the list becomes the cover
					File coverFile = null;
					boolean allImgFile = true;
					int i=0;
					for(i = 0;i < arrFile.length; i++)
					{
						File currentFile = arrFile[i];
						coverFile = currentFile;
						String ext = FileUtils.getExtension(currentFile);
						
						com.garvirio.crema.module.util.Log.i("park",ext + "/" + ext + " = " + currentFile.toString());
						
						if(ext == null || !(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equals("db")))
						{
							allImgFile = false;
							continue;
						}
						
						
						// db files are accepted and then deleted from the unpacked folder, and
						// they can still be chosen as the cover.
						if(ext.equals("db"))
						{
							currentFile.delete();
						}
					} // for
					
					Log.i("park", "listFile = " + i);
					
					if(!allImgFile)
					{
						return 0;
					}
					//success
					
					info.savePath = tmpFullPath;

					// An archive with no files after filtering leaves coverFile null, and the
					// exception raised here is caught below and returns 0.
					File replaceFile = new File(SharedPath.generateHashPathFromDir(coverFile.toString(), AsyncImageView._completePath));
					BDBUtil.copyFile(coverFile, replaceFile, true);

					if(FileUtils.getExtension(coverFile) != null){
						info.thumbnailUrl = coverFile.toString();	
						info.coverUrl = coverFile.toString();
					}
					
				} catch (Exception e1) {
					e1.printStackTrace();
					return 0;
				} 
				String filename = item.getName(); 
				int findDotIndex = filename.lastIndexOf(".");
				// Zip and pdf rows always have a dot, because their type comes from the extension.
				info.title = filename.substring(0, findDotIndex);
			} else {
				if(info.contentsType == "PDF")
				{
					File srcfile = item.getFile();
					File sFile = new File(srcfile.getPath());
					
					File cpyFile = new File(fileDir + "/" + item.getName());
					try {  
						FileInputStream is = new FileInputStream(sFile);  
						FileOutputStream os = new FileOutputStream(cpyFile);
						
					    
						FileChannel  inFc  = is.getChannel(); 
				        FileChannel outFc = os.getChannel(); 
				         
				        // Copies the whole source through file channels into the book base path
				        // under the original name.
				        inFc.transferTo(0, inFc.size(), outFc); 
				        
				        outFc.close();  
				        inFc.close();  
				        os.close();  
				        is.close();
				        
				    } catch(FileNotFoundException e){
				        e.printStackTrace();
				        return 0;
				    } catch(IOException e){
				        e.printStackTrace();
				        return 0;
				    }

					String filename = item.getName(); 
					int findDotIndex = filename.lastIndexOf(".");
					info.title = filename.substring(0, findDotIndex);
					info.savePath = cpyFile.toString();
					//thumb 저장하기
					Document aDoc = new Document();
					// A thumbnail is made only when the PDF opens with result 0. It is saved into
					// the cache folder and then copied to the hashed path, and its cache path
					// becomes both thumbnail and cover.
					if(aDoc.Open(srcfile.getPath(), null) == 0){
						Bitmap bmp = PDFUtils.getPdfThumbnail(0, 0, 0, aDoc);
						if(bmp != null){
							File thumbFile = new File(AsyncImageView._cachePath + "/" + srcfile.getName() + "Thum.png");
							SaveBitmapToFileCache(bmp, thumbFile.getPath());
							Log.d("redpig", "=====\ud45c\uc9c0 \uc788\uc74c" + thumbFile);
							
							// copy thum
							File replaceFile = new File(SharedPath.generateHashPathFromDir(thumbFile.toString(), AsyncImageView._completePath));
							
							BDBUtil.copyFile(thumbFile, replaceFile, true);
							
							com.garvirio.crema.module.util.Log.d("redpig","=====" + replaceFile + " : " + replaceFile.exists());
							
							info.thumbnailUrl = thumbFile.toString();	
							info.coverUrl = thumbFile.toString();
						}
					}
					aDoc.Close();
				} else
				{
					File srcfile = item.getFile();
					File sFile = new File(srcfile.getPath());
					
					File cpyFile = new File(fileDir + "/" + item.getName());
					try {  
						FileInputStream is = new FileInputStream(sFile);  
						FileOutputStream os = new FileOutputStream(cpyFile);
						
					    
						FileChannel  inFc  = is.getChannel(); 
				        FileChannel outFc = os.getChannel(); 
				         
				        inFc.transferTo(0, inFc.size(), outFc); 
				        
				        outFc.close();  
				        inFc.close();  
				        os.close();  
				        is.close();
				        
				    } catch(FileNotFoundException e){
				        e.printStackTrace();
				        return 0;
				    } catch(IOException e){
				        e.printStackTrace();
				        return 0;
				    }

	
					String filename = item.getName(); 
					int findDotIndex = filename.lastIndexOf(".");
					// Txt rows can lack a dot in SearchMode, so the whole name is kept as the
					// title.
					info.title = findDotIndex >= 0 ? filename.substring(0, findDotIndex) : filename;
					info.savePath = cpyFile.toString();
				}
			}
		}
		
		info.categoryNo = "13";
		info.fileSize = item.getFileSize();
		// orderDate holds only the date, and downloadDate holds the date and time.
		info.orderDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis()));
		info.downloadDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(System.currentTimeMillis()));
		info.storeId = Const.STORE_CODES[5];
		info.userNo = "0";
		// These rules must stay in step with getEbookCode, because checkAddedBook matches rows by
		// that key.
		if(info.contentsType == "EPUB")
		{
			String filename = item.getName();
			int findDotIndex = filename.lastIndexOf(".");

			info.ebookCode = filename.substring(0, findDotIndex).replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "").trim();

			if(info.ebookCode.isEmpty())
				info.ebookCode = info.title.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "");
		} else {
			info.ebookCode = info.title.trim();
		}
		
		info.productCode = "0";
		info.productType = Integer.toString(0);
		info.saleType = "1";
		info.bookshelfId = shelf.bookshelfId;
		info.uniqueId = UUID.randomUUID().toString();
		// Last fallback: the whole file name with the same character filter.
		if(info.ebookCode == null || info.ebookCode.trim().length() == 0) {
			info.ebookCode = item.getName().replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "");
		}
		// Each ASCII apostrophe is replaced by the bracketed string shown, and sellerOrderCd
		// copies the final code.
		info.ebookCode = info.ebookCode.replaceAll("'", "[\u2019]").trim();
		info.sellerOrderCd = info.ebookCode;

		long insertedId = -1;
		
		// A cancel here leaves the files already written but inserts no row; the -1 result then
		// makes addBookDB delete them.
		if(!mIsCancel)
			insertedId = getDBHelper(context).insertBookInfo(info);
		
		if(insertedId < 0l) 
			return -1;
		
		return 1;
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100. Errors are only printed, and the stream is closed
	 * in finally.
	 */
	private static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath)  
    {  
        File fileCacheItem = new File(strFilePath);  
        OutputStream out = null; 
          
        try  
        {  
            fileCacheItem.createNewFile();  
            out = new FileOutputStream(fileCacheItem);  
          
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
        }
        catch (Exception e)  
        {  
            e.printStackTrace();  
        }  
        finally
        {  
            try
            {  
            	 if(out != null)
            		 out.close();  
            } 
            catch (IOException e)  
            {  
                e.printStackTrace();  
            }  
        } 
    }  
	
	/**
	 * Returns true at the first checked entry, and false for an array that is empty or all false.
	 */
	private boolean isSelectFile(){
		boolean flag = false;
	
		for(boolean tmp : _isChecked)
		{
			flag = tmp;
			if(tmp)
				return flag;
		}
		
		return flag;
	}
	
	/**
	 * Adds one file given by path, outside the list. Its type detection mirrors generateFileItem.
	 * It shows its own toast and returns addBookpaser's result, or 0 when space is short. An
	 * unsupported extension returns 0 with no toast.
	 */
	public static int addExternalFile(Context context, String filePath){
		
		ArrayList<BookShelf> shelfList;
		shelfList = getDBHelper(context).selectBookShelfList("type<'4'");
		BookShelf shelf = shelfList.get(0);
		
		BookInfo info = new BookInfo();
		File file = new File(filePath);
		Date d = new Date(file.lastModified());
		// Runs on the import's background thread: own formats, not the shared ones.
		String date = new SimpleDateFormat(Const.DATEFORMAT_DATE.toPattern()).format(d);
		String time = new SimpleDateFormat(Const.DATEFORMAT_TIME.toPattern()).format(d);
		
		// A placeholder, replaced below when the extension is supported.
		FileItem item = new FileItem(file, context.getString(R.string.internal_storage), null, null, null, 0);
		
		String ext;
		int resource = -1;
		if((ext = FileUtils.getExtension(file)) != null && !ext.equals("")){
			if(ext.equals("epub")){
				resource = 2;
			}else if(ext.equals("pdf")){
				resource = 3;
			}else if(ext.equals("zip") || ext.equals("cpub")){
				resource = 4;
			}else if(ext.equals("txt")){
				resource = 6;
			}
		}
		if(resource != -1)
			item =  new FileItem(file, file.getName(), calcFileSize(file.length()), date, time, resource);
		else
			return FILE_ERROR;

		long fileSize = getFileSize(item.getFileSize());
		boolean isOutOfDiskSpace = false;
		int result = 0;
		if(!Utils.isAvailableDiskSpace(context, fileSize)) {
			isOutOfDiskSpace = true;
		} else
		    result = addBookpaser(info, item, shelf, context);
		
		if(result == 1)
			item._isAdded = true;
		showToastMessage(result, item, isOutOfDiskSpace, context);
		return result;
	}
	@Override
	public boolean onNextPage() {
		if(mScrollViewScrollControl != null)
			mScrollViewScrollControl.runScrollDown();
		return true;
	}
	@Override
	public boolean onPreviousPage() {
		if(mScrollViewScrollControl != null)
			mScrollViewScrollControl.runScrollUp();
		return true;
	}
	@Override
	public boolean onBack() {
		return false;
	}
	@Override
	public boolean onMenu() {
		return false;
	}
	
	/**
	 * Draws rows from _files in two modes: getViewSelect for the chooser and the full cell
	 * otherwise. Row positions reach onClick through view tags.
	 */
	BaseAdapter _adapter = new BaseAdapter(){

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(isSDcardSelect){
				return getViewSelect(position, convertView, parent);
			}
			
			View view = convertView;
			if(convertView == null)
				view = getActivity().getLayoutInflater().inflate(R.layout.sdcard_cell, parent, false);
			
			// A recycled view keeps the previous row's visibility and enabled state, so everything
			// is reset before the type-specific changes below.
			view.setEnabled(true);
			view.findViewById(R.id.layout_right).setVisibility(View.GONE);
			view.findViewById(R.id.button_check).setVisibility(View.GONE);
			view.findViewById(R.id.text_add_complete).setVisibility(View.GONE);
			view.findViewById(R.id.layout_desc).setVisibility(View.VISIBLE);
			view.findViewById(R.id.button_cell).setVisibility(View.VISIBLE);
			
			// 추가완료 영역은 제외
			for(int index = 0; index < ENABLE_IDS.length; index++)
				view.findViewById(ENABLE_IDS[index]).setEnabled(true);
			
			view.findViewById(R.id.button_check).setTag(position);
			view.findViewById(R.id.button_check).setOnClickListener(SDCardFragment.this);
			view.findViewById(R.id.button_cell).setTag(position);
			view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);
			
			FileItem item = _files.get(position);
			boolean isAdded = item._isAdded;
			
			// The icon is looked up by type, so each type value must be a valid index into
			// FileItem.FILE_TYPE_IMAGE_RES.
			view.findViewById(R.id.view_icon).setBackgroundResource(FileItem.FILE_TYPE_IMAGE_RES[item.getType()]);
			((TextView) view.findViewById(R.id.text_filename)).setText(item.getName());
			((TextView) view.findViewById(R.id.text_date)).setText(item.getDate());
			((TextView) view.findViewById(R.id.text_time)).setText(item.getTime());
			int type = item.getType();
			switch(type){
			// File rows show their size and hide the cell button, so taps go through button_check.
			// Added rows are disabled and show the completion label.
			default:
				view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.text_desc)).setText(item.getFileSize());
				view.findViewById(R.id.button_cell).setVisibility(View.GONE);
				if(isAdded)
				{
					for(int index = 0; index < ENABLE_IDS.length; index++)
						view.findViewById(ENABLE_IDS[index]).setEnabled(false);
					view.findViewById(R.id.text_add_complete).setVisibility(View.VISIBLE);
				}
				else
				{
					view.setEnabled(!isAdded);
					view.findViewById(R.id.button_check).setVisibility(View.VISIBLE);
					view.findViewById(R.id.button_check).setSelected(item.getSelected());
				}
				break;
			// Up rows hide the description and the check button, and keep the cell button for
			// navigation.
			case 5:
			case 1:	
				view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
				view.findViewById(R.id.button_check).setVisibility(View.GONE);
				view.findViewById(R.id.button_check).setSelected(item.getSelected());
				view.findViewById(R.id.layout_desc).setVisibility(View.GONE);
				break;
			// Folder rows keep the right-hand area hidden and the cell button visible for
			// navigation.
			case 0:
				((TextView) view.findViewById(R.id.text_desc)).setText(getText(R.string.folder));
				view.findViewById(R.id.button_check).setVisibility(View.GONE);
				break;
			}
			
			return view;
		}
		
		// Chooser rows show only the name and a cell button tagged with the row position.
		public View getViewSelect(int position, View convertView, ViewGroup parent) {

			View view = convertView != null ? convertView : getActivity().getLayoutInflater().inflate(R.layout.sdcard_cell, null);
			view.setEnabled(true);
			view.findViewById(R.id.layout_right).setVisibility(View.GONE);
			view.findViewById(R.id.button_check).setVisibility(View.GONE);
			view.findViewById(R.id.text_add_complete).setVisibility(View.GONE);
			view.findViewById(R.id.layout_desc).setVisibility(View.GONE);
			view.findViewById(R.id.button_cell).setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.button_cell).setTag(position);
			
			FileItem item = _files.get(position);
			((TextView) view.findViewById(R.id.text_filename)).setText(item.getName());
			view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);
			return view;
		}

		@Override
		public int getCount() {
			return _files == null ? 0 : _files.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither method is used by this code, since rows are read from _files by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};

	/**
	 * Runs parallel to _files by index and is rebuilt in generateFileItem. It is null before the
	 * first listing and is reset after each import.
	 */
	private boolean[] _isChecked;	

	
}
