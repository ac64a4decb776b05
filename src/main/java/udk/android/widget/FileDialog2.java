/*
 * A file and folder picker dialog built in code, with a row of bordered path segments, an optional
 * name box, and a list of the current directory's subfolders followed by its files, each group
 * sorted. navigateTo() updates the shared currentDir, currentFile and pathSegments state,
 * refreshEntries() rebuilds the entry list and the folder menu, and getList() redraws the path row
 * from pathSegments, so callers pair navigateTo() with getList(). show() caps the path row width
 * from the screen, builds the layout on its first call only and reuses it afterward. Long-pressing
 * a directory opens a menu to create, rename or delete folders.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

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

public class FileDialog2 extends AlertDialog {

	/**
	 * Paddings and margins use this value directly as pixels, while getSizePxDefaultPadding()
	 * converts it from dip for corner radii. It is static and non-final, so changing it affects
	 * every instance.
	 */
	public static int SIZE_DIP_PADDING = 5;

	/**
	 * Backing list for the list adapter: the parent directory first (unless currentDir is rootDir
	 * or the filesystem root), then sorted subfolders, then sorted files. refreshEntries()
	 * replaces it as a whole.
	 */
	private List<File> entries;
	/**
	 * The directory being listed. currentFile holds the last navigation target, which equals
	 * currentDir for a directory and is the file itself otherwise.
	 */
	private File currentDir;
	private File currentFile;
	/**
	 * Set when getList() trims leading segments. The next segment drawn is labelled PREVPATH
	 * instead of its name, and the flag is cleared right away.
	 */
	private boolean showPrevLabel = false;
	/**
	 * Ancestor directories of the last navigation target, from the filesystem root down, as built
	 * by navigateTo(). getList() may swap in a shortened list.
	 */
	private List<File> pathSegments;
	/**
	 * Cleared by a long press and set again by the next click handler, so the click that follows a
	 * long press does not navigate.
	 */
	private boolean itemClickEnabled = true;
	/**
	 * Target of the folder menu, set by the last long press. createFolder(), renameFile() and
	 * deleteFile() all act on it.
	 */
	private File selectedItem;
	private LinearLayout pathLayout;
	private AlertDialog.Builder menuBuilder = null;
	/**
	 * Sum of the text widths of the segments measured so far in the current getList() pass,
	 * compared against maxPathWidth.
	 */
	private int pathWidth;
	private int maxPathWidth;

	BaseAdapter listAdapter;
	private EditText fileNameInput;

	/**
	 * Root layout, null until the first show(). The folder actions call ll.postInvalidate(), so
	 * they need show() to have run.
	 */
	public LinearLayout ll = null;
	/**
	 * Field initializers run after super(context), so this holds the dialog's own context.
	 */
	final Context context = getContext();

	/**
	 * dir is the starting location. No '..' row is added while currentDir equals rootDir.
	 * extensions limits the listed files when assigned, foldersOnly drops files and the name box,
	 * editText makes the name box editable, and hideHidden drops names starting with a dot.
	 */
	public FileDialog2(final Context context, File dir, File rootDir, String[] extensions, boolean foldersOnly,
			boolean editText, boolean hideHidden) {
		super(context);

		fileNameInput = new EditText(context);
		fileNameInput.setSingleLine(true);
		fileNameInput.setEnabled(editText);
		fileNameInput.setFocusable(editText);
		if (editText) {
			fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
			fileNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			fileNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// A null event comes from the soft keyboard's Done action. For a hardware
					// Enter, the keyboard is hidden only on the key-up. Returning true consumes
					// the action either way.
					if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
						((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
					}
					return true;
				}
			});
		}
		// Runs before the foldersOnly, hideHidden, extensions and rootDir fields are assigned, so
		// the listing it builds sees them at their defaults; show() calls refreshEntries() again
		// once they are set.
		navigateTo(dir);
		this.foldersOnly = foldersOnly;
		this.hideHidden = hideHidden;
		this.extensions = extensions;
		this.rootDir = rootDir;

	}

	/**
	 * Returns only the name box text. After navigating to a file this is the file's name, and
	 * after a directory it is empty.
	 */
	public String getPath() {
		return fileNameInput.getText().toString();
	}

	/**
	 * Lists directories and, unless in folder mode, files of currentDir. Either listing may be
	 * null for an unreadable directory, and a listing is appended only when
	 * AssignChecker.isAssigned accepts it.
	 */
	private void refreshEntries() {
		List<File> entries = new ArrayList<File>();
		File[] fileList;
		// Null at the filesystem root, so no '..' row appears there.
		File upDir = currentDir.getParentFile();

		File[] dirList = currentDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && !(hideHidden && file.getName().startsWith("."));
			}
		});

		// In folder mode (foldersOnly true) only directories are listed and the name box is hidden.
		// Otherwise files are filtered by extension whenever extensions is assigned.
		if (!foldersOnly) {

			fileList = currentDir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					// The extension test runs first. Directories never reach the result anyway,
					// because the final test rejects them.
					if (AssignChecker.isAssigned(extensions)
							&& !AssignChecker.inSilently(FileUtil.getExtension(file.getName()), extensions, false))
						return false;
					return !file.isDirectory() && !(hideHidden && file.getName().startsWith("."));
				}
			});
		} else {
			fileNameInput.setVisibility(View.GONE);
			fileList = null;
		}
		// Example: with rootDir /sdcard, no '..' row appears at /sdcard. At /sdcard/Download, the
		// first row is /sdcard, which getView() labels '..'.
		if (upDir != null && !currentDir.equals(rootDir))
			entries.add(upDir);

		List<File> entryList = new ArrayList<File>();
		if (AssignChecker.isAssigned(dirList)) {

			entryList.clear();
			for (File f : dirList)
				entryList.add(f);
			// File.compareTo orders by path string, so on Unix-like systems uppercase names sort
			// before lowercase ones.
			Collections.sort(entryList);
			entries.addAll(entryList);
		}
		if (AssignChecker.isAssigned(fileList)) {

			entryList.clear();
			for (File f : fileList)
				entryList.add(f);
			Collections.sort(entryList);
			entries.addAll(entryList);
		}
		this.entries = entries;

		// The menu is rebuilt on every refresh. Its three actions all read selectedItem at click
		// time, not when the menu is built.
		menuBuilder = new AlertDialog.Builder(context);
		menuBuilder.setTitle(FileDialogMessage.FOLDER_MANAGER);
		final String[] items = new String[] { FileDialogMessage.NEW_FOLDER, FileDialogMessage.RENAME,
				FileDialogMessage.DELETE };
		menuBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The action is chosen by comparing labels, so the items array order only decides
				// display order.
				String item = items[which];

				if (FileDialogMessage.NEW_FOLDER.equals(item)) {
					createFolder();
				} else if (FileDialogMessage.RENAME.equals(item)) {
					renameFile();
				} else if (FileDialogMessage.DELETE.equals(item)) {
					deleteFile();
				}
			}
		});
	}

	/**
	 * Creates a folder inside the long-pressed directory, then lists that directory and redraws
	 * the path row. A name that already exists skips mkdir and shows no toast.
	 */
	public void createFolder() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(FileDialogMessage.INPUT_NEW_NAME);
		final EditText input = new EditText(context);
		alert.setView(input);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String item = input.getText().toString();
				// Example: selectedItem /sdcard/Docs with input New gives /sdcard/Docs/New. Empty
				// input gives /sdcard/Docs/, which exists, so nothing is created.
				File selectedFile = new File(selectedItem + File.separator + item);
				if (!selectedFile.exists()) {
					selectedFile.mkdir();
					Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
				}
				navigateTo(selectedItem);
				getList();
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.dismiss();
			}
		});
		ll.postInvalidate();
		alert.show();
	}

	/**
	 * Renames selectedItem within its own parent. An empty name renames nothing but still redraws
	 * the path row.
	 */
	public void renameFile() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(FileDialogMessage.INPUT_NEW_NAME);
		final EditText input = new EditText(context);
		alert.setView(input);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (AssignChecker.isAssigned(value)) {
					// Example: /sdcard/Old renamed to New becomes /sdcard/New. selectedItem keeps
					// the old path afterwards, so its getParentFile() still points at the
					// unchanged parent.
					if (selectedItem.renameTo(new File(selectedItem.getParent() + "/" + value)))
						Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();

					// 수정완료후 작업위치로 이동함~
					navigateTo(selectedItem.getParentFile());
					dialog.dismiss();
				}
				getList();

			}
		});
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.dismiss();
			}
		});
		ll.postInvalidate();
		alert.show();
	}

	public void deleteFile() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// setCancelable(false) keeps back presses from closing the confirmation, so it closes only
		// through its two buttons.
		builder.setMessage(FileDialogMessage.WOULD_YOU_DELETE_THIS).setCancelable(false)
				.setPositiveButton(FileDialogMessage.CONFIRM, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// A directory that still has children is never deleted; failure is
						// reported and the view moves into it. listFiles() returns null for a
						// plain file or an unreadable directory, and that is treated the same way.
						File[] children = selectedItem.listFiles();
						if (children == null || children.length > 0) {
							Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
							navigateTo(selectedItem);
						} else {
							if (selectedItem.exists()) {
								selectedItem.delete();
								Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();

								// 삭제완료후 작업위치로 이동
								navigateTo(selectedItem.getParentFile());
							}
						}
						// The path row is redrawn in every branch, including failure.
						getList();
					}
				}).setNegativeButton(FileDialogMessage.CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		ll.postInvalidate();
		alert.show();
	}

	/**
	 * Rebuilds the path row from pathSegments. Each segment's text width is added to pathWidth.
	 * Once the sum exceeds maxPathWidth while more than two segments remain, the segments drawn so
	 * far minus the first become pathSegments, showPrevLabel is set and getList() runs again.
	 */
	public void getList() {
		LinearLayout.LayoutParams redOutlinedTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		redOutlinedTvParams.setMargins(0, 0, SIZE_DIP_PADDING, SIZE_DIP_PADDING);
		redOutlinedTvParams.weight = 0;

		pathWidth = 0;
		pathLayout.removeAllViewsInLayout();

		int counter = 0;
		List<File> oldpaths = new ArrayList<File>();
		// An empty list gets the filesystem root. Its File has an empty name, so it is shown as
		// 'root'.
		if (pathSegments.size() == 0)
			pathSegments.add(new File(File.separator));

		for (final File segment : pathSegments) {
			TextView redOutlinedTv = new TextView(context);
			redOutlinedTv.setTag(counter++);
			String name = segment.getName();

			if (showPrevLabel) {
				name = FileDialogMessage.PREVPATH;
				showPrevLabel = false;
			} else if (name.equals(""))
				name = "root";
			redOutlinedTv.setText(name);
			redOutlinedTv.setSingleLine(true);
			redOutlinedTv.setEllipsize(TextUtils.TruncateAt.END);
			redOutlinedTv.setSelected(true);

			redOutlinedTv.setPadding(SIZE_DIP_PADDING, 0, SIZE_DIP_PADDING, 0);
			redOutlinedTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A lone segment is not clickable. A click right after a long press only
					// restores itemClickEnabled.
					if (itemClickEnabled && pathSegments.size() > 1) {
						navigateTo(segment);
						getList();
					}
					itemClickEnabled = true;
				}

			});
			redOutlinedTv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// Returning false leaves the press unconsumed, so the click listener still
					// runs on release. Clearing itemClickEnabled turns that click into a no-op.
					itemClickEnabled = false;
					selectedItem = segment;
					if (selectedItem.isDirectory()) {
						AlertDialog alert = menuBuilder.create();
						alert.setCanceledOnTouchOutside(true);
						alert.show();
					}
					return false;
				}
			});

			redOutlinedTv
					.setBackgroundDrawable(createGetDrawableForDefaultBorderedRoundRectangle(context, 0xFF808080));

			TextPaint paint = redOutlinedTv.getPaint();

			Rect bounds = new Rect();
			// Measures only the glyph bounds of the label, not the padding or margins around each
			// segment.
			paint.getTextBounds(redOutlinedTv.getText().toString(), 0, redOutlinedTv.getText().length(), bounds);
			int width = bounds.width();
			pathWidth += width;
			oldpaths.add(segment);
			// path too wide: drop the leading segment and rebuild
			if (maxPathWidth < pathWidth && pathSegments.size() > 2) {
				showPrevLabel = true;
				oldpaths.remove(0);
				pathSegments = new ArrayList<File>();
				pathSegments = oldpaths;
				getList();
			} else {
				pathLayout.addView(redOutlinedTv, redOutlinedTvParams);
			}

		}
	}

	/**
	 * The stroke style draws only the outline. A colour of 0x00000000 is fully transparent, which
	 * leaves no visible border.
	 */
	public ShapeDrawable createGetDrawableForDefaultBorderedRoundRectangle(Context context, int borderColor) {
		ShapeDrawable sd = createGetDrawableForDefaultRoundRectangle(context);
		sd.getPaint().setStyle(Paint.Style.STROKE);
		sd.getPaint().setColor(borderColor);
		return sd;
	}

	public ShapeDrawable createGetDrawableForDefaultRoundRectangle(Context context) {
		int padding = getSizePxDefaultPadding(context);
		// Eight radii are x/y pairs for the four corners, all set to the default padding in
		// pixels.
		float[] outerRadii = new float[] { padding, padding, padding, padding, padding, padding, padding, padding };
		return new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
	}

	public int getSizePxDefaultPadding(Context context) {
		return SystemUtil.dipToPixel(context, SIZE_DIP_PADDING);
	}

	/**
	 * A directory becomes both currentDir and currentFile, and the list is refreshed. A file only
	 * moves currentDir to its parent, with no refresh. Any exception restores the previous state
	 * and is logged, and pathSegments is rebuilt from newDir in every case.
	 */
	private void navigateTo(File newDir) {
		File oldDir = currentDir;
		File oldFile = currentFile;

		try {
			if (newDir.isDirectory()) {
				currentDir = newDir;
				currentFile = newDir;
				refreshEntries();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else {
				currentDir = newDir.getParentFile();
				currentFile = newDir;
			}
		} catch (Exception e) {
			currentDir = oldDir;
			currentFile = oldFile;
			LogUtil.e(e);
		}
		// Example: /sdcard/a.txt splits into "", "sdcard" and "a.txt". The prefixes /, /sdcard/
		// and /sdcard/a.txt/ are tested, and the first two become segments. The last is not a
		// directory, so the name box ends up as a.txt.
		String[] temp = newDir.toString().split(File.separator);
		pathSegments = new ArrayList<File>();
		String parent = "";
		for (int i = 0; i < temp.length; i++) {
			parent += temp[i] + File.separator;
			if (new File(parent).isDirectory()) {
				pathSegments.add(new File(parent));
				fileNameInput.setText("");
			} else {
				fileNameInput.setText(newDir.getName());
			}
			// Keeps the caret at the end of whatever text the last iteration left.
			fileNameInput.setSelection(fileNameInput.getText().toString().length());
		}

	}

	/**
	 * These three wrap AlertDialog.setButton. OnClickListener here resolves to
	 * DialogInterface.OnClickListener through the dialog's own supertype.
	 */
	public void setNegativeButton(CharSequence text, final OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setNeutralButton(CharSequence text, final OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	public void setPositiveButton(CharSequence text, final OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	@Override
	public void show() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a display 1080 pixels wide gives a path row limit of 378 pixels.
		setScreenSize(metrics.widthPixels * 0.35D);

		// Rebuilds the listing now that the constructor has assigned the filter fields.
		refreshEntries();
		// Shown again: the input already sits in the first layout, which is kept.
		if (fileNameInput.getParent() != null) {
			// listAdapter exists here because the first show() created it.
			listAdapter.notifyDataSetChanged();
			getList();
			super.show();
			return;
		}
		ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(SIZE_DIP_PADDING, SIZE_DIP_PADDING, SIZE_DIP_PADDING, SIZE_DIP_PADDING);

		{
			pathLayout = new LinearLayout(context);
			// Needs pathLayout to exist, which is why it is created first. getList() adds its
			// children without replacing the container.
			getList();
			pathLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams pathLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pathLayoutParam.weight = 0;
			ll.addView(pathLayout, pathLayoutParam);
		}
		{

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 0;
			ll.addView(fileNameInput, llp);
		}
		// 구분라인
		{
			TextView splitLine = new TextView(context);
			splitLine.setBackgroundColor(Color.BLACK);
			// One-pixel-high black bar separating the name box from the list.
			splitLine.setHeight(1);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			llp.weight = 0;
			ll.addView(splitLine, llp);
		}
		{

			ListView listView = new ListView(context);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 0;
			ll.addView(listView, llp);
			{

				// filler taking the remaining space
				View nullView = new View(context);
				LinearLayout.LayoutParams llpNullView = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				llpNullView.weight = 1;
				ll.addView(nullView, llpNullView);
			}
			if (SystemUtil.needWhiteBackgroundForTheme(context))
				ll.setBackgroundColor(Color.WHITE);

			// Must precede super.show() so the dialog shows this layout.
			setView(ll);

			// Recycled rows are reused, and their label is found again by id. Every row reads the
			// current entries list, so notifyDataSetChanged() is enough after a refresh.
			listAdapter = new BaseAdapter() {

				public View getView(int position, View convertView, ViewGroup parent) {

					TextView textView = null;
					LinearLayout rv;
					if (convertView == null) {
						rv = new LinearLayout(context);
						rv.setGravity(Gravity.CENTER_VERTICAL);
						int padding = SystemUtil.dipToPixel(context, 10);
						rv.setPadding(padding, padding, padding, padding);
						rv.setOrientation(LinearLayout.VERTICAL);

						textView = new TextView(context);
						// The same id is used to find the label again when a row is recycled.
						textView.setId(0x00001A80);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						rv.addView(textView, params);

					} else {
						rv = (LinearLayout) convertView;
						textView = (TextView) rv.findViewById(0x00001A80);
					}

					File file = getEntry(position);
					String label = file.getName();
					// Only row 0 can hold the parent directory, since refreshEntries() puts it
					// first.
					if (position == 0) {
						if (file.equals(currentDir.getParentFile()))
							label = "..";
					}

					ShapeDrawable sd;
					// Directories get side padding and a light grey outline. Files get no padding
					// and a transparent outline.
					if (file.isDirectory()) {
						textView.setPadding(SIZE_DIP_PADDING, 0, SIZE_DIP_PADDING, 0);
						sd = createGetDrawableForDefaultBorderedRoundRectangle(context, 0xFFC0C0C0);
					} else {
						textView.setPadding(0, 0, 0, 0);
						sd = createGetDrawableForDefaultBorderedRoundRectangle(context, 0x00000000);
					}
					textView.setBackgroundDrawable(sd);
					textView.setText(label);
					return (rv);
				}

				private File getEntry(int position) {
					return (entries.get(position));
				}

				public long getItemId(int position) {
					return (position);
				}

				public Object getItem(int position) {
					return (getEntry(position));
				}

				public int getCount() {
					return (entries.size());
				}

			};
			{
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long id) {
						if (itemClickEnabled) {

							File clicked = (File) adapterView.getItemAtPosition(position);

							// Clicking a file fills the name box and leaves the list unchanged.
							// Clicking a directory lists it.
							navigateTo(clicked);
							getList();

						}
						itemClickEnabled = true;
					}
				});

				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int position, long id) {
						itemClickEnabled = false;
						selectedItem = (File) adapterView.getItemAtPosition(position);
						if (selectedItem.isDirectory()) {
							AlertDialog alert = menuBuilder.create();
							alert.setCanceledOnTouchOutside(true);
							alert.show();
						}
						return false;
					}
				});
			}

			// On API levels above 9 with an editable box, the soft keyboard is hidden 10 ms later,
			// after the layout has been posted.
			if (Build.VERSION.SDK_INT > 9 && fileNameInput.isEnabled()) {
				ll.postDelayed(new Runnable() {
					@Override
					public void run() {
						SystemUtil.hideSoftInput(fileNameInput, null);
					}
				}, 10);
			}

		}
		super.show();
	}

	/**
	 * Assigned in the constructor after the first navigateTo(), so that first listing used their
	 * defaults.
	 */
	private boolean foldersOnly;
	private boolean hideHidden;
	private String[] extensions;
	private File rootDir;

	/**
	 * Truncates toward zero, so 377.9 becomes 377.
	 */
	public void setScreenSize(double screenWidth) {
		this.maxPathWidth = (int) screenWidth;
	}
}
