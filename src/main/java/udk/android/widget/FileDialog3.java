/*
 * Lets the user browse the file system in a dialog. A breadcrumb bar of ancestor folders sits
 * above a three-column grid of the current folder's subfolders and files. updatePath moves
 * currentDir and selectedFile and rebuilds the breadcrumb list pathParts. refreshFileList fills
 * items (parent entry, sorted folders, then sorted filtered files) and rebuilds the folder menu,
 * and getList redraws the breadcrumb bar from pathParts. The views, adapter and ll are created
 * only in show(), so the click handlers and the create, rename and delete actions work only after
 * it runs.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

/**
 * A file selection dialog for android.
 */
public class FileDialog3 extends AlertDialog {

    /**
     * File or folder picked by the last long click; createFolder, renameFile and deleteFile act on
     * it.
     */
    private File targetFile;
    private File currentDir;
    private File selectedFile;
    private File rootDir;
    private String currentPath;
    /**
     * Entries the grid adapter reads by position; refreshFileList swaps in a new list.
     */
    private List<File> items;
    /**
     * Breadcrumb folders, outermost first; getList may replace it with a shorter list when the
     * labels are too wide.
     */
    private List<File> pathParts;
    private LinearLayout pathBar;
    private GridView gridView;
    private BaseAdapter adapter;
    private boolean hideHidden;
    private boolean foldersOnly;
    /**
     * Pixel budget for breadcrumb label text, set from the screen width in show().
     */
    private int maxPathWidth;
    /**
     * Static, so Dimens takes whatever value was set when Dimens is first touched and keeps it for
     * the life of the class.
     */
    private static float density;
    /**
     * Running sum of measured breadcrumb label widths, reset at the start of each getList.
     */
    private int pathWidth;
    /**
     * Grid position of the chosen file; getView highlights the item at this position.
     */
    private int selectedIndex;
    /**
     * One-shot flag: the next breadcrumb label getList draws shows PREVPATH instead of the folder
     * name, then the flag clears.
     */
    private boolean showPrevPath = false;
    /**
     * Cleared by a long click so that the click event that follows it is ignored; every click
     * handler sets it back to true.
     */
    private boolean clickEnabled = true;
    /**
     * Rebuilt by every refreshFileList; long clicks on folders create and show a dialog from it.
     */
    private AlertDialog.Builder folderMenu = null;
    /**
     * Root layout built in show(); createFolder, deleteFile and renameFile call postInvalidate on
     * it, so they need show() first.
     */
    public LinearLayout ll = null;
    /**
     * When assigned, only files with these extensions are listed; folders are listed whatever
     * their names.
     */
    private String[] extensions;

    /**
     * Field initializers run right after the super constructor, so getContext() already returns
     * the dialog's context here.
     */
    final Context context = getContext();

    /**
     * @param currentPath if a file is passed it's parent directory will be used
     * @param hideHidden hides hidden files
     */
    public FileDialog3(Context context, File currentPath, File rootDir, String[] extensions, boolean foldersOnly, boolean checkEnable, boolean hideHidden) {
        super(context, THEME_DEVICE_DEFAULT_LIGHT);
        // This runs before hideHidden, foldersOnly and extensions are assigned. Any listing loaded
        // here uses their default values, and show() reloads the list with the real settings. The
        // adapter is still null, so no notify happens.
        updatePath(currentPath);
        // A negative index matches no grid position, so nothing is highlighted at first.
        this.selectedIndex = -111;
        this.foldersOnly = foldersOnly;
        this.hideHidden = hideHidden;
        this.extensions = extensions;
        this.rootDir = rootDir;
        // pixels per dp
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Updates the path to the supplied file..If the supplied target was a directory, the current directory will be set to that.
     * If an exception is thrown, the previous directory and selection are restored.
     *
     * @param target File or directory to go to.
     */
    private void updatePath(File target) {
        // Kept so the previous directory and selection can be put back if loading the target
        // throws.
        File prevCurrentDir = currentDir;
        File prevSelectedFile = selectedFile;
        try{
            // A folder becomes both current and selected, and its listing is reloaded. A file
            // keeps its parent as current and leaves items untouched.
            if (target.isDirectory()) {
                currentDir = target;
                selectedFile = target;
                refreshFileList();
                if(adapter != null){
                 adapter.notifyDataSetChanged();
                }
            } else {
                currentDir = target.getParentFile();
                selectedFile = target;
            }
        }catch(Exception e){
            currentDir = prevCurrentDir;
            selectedFile = prevSelectedFile;
            LogUtil.e(e);
        }

        // The breadcrumb comes from the target's own path, not from currentDir, so it includes the
        // target itself when that is a folder.
        String[] pathStrings = target.toString().split(File.separator);
        pathParts = new ArrayList<File>();

        // Folders get a trailing separator: "/sdcard" becomes "/sdcard/", while "/sdcard/a.txt" is
        // kept as is.
        currentPath = selectedFile.isDirectory() && !selectedFile.getAbsolutePath().endsWith(File.separator) ? (selectedFile.getAbsolutePath() + File.separator) : selectedFile.getAbsolutePath();

        String path = "";
        // Each segment is appended to a growing prefix, and only prefixes that are folders are
        // kept. "/sdcard/Download" splits into "", "sdcard" and "Download", giving "/", "/sdcard/"
        // and "/sdcard/Download/". For "/sdcard/a.txt" the last prefix is not a folder and is left
        // out.
        for (int i = 0; i < pathStrings.length; i++) {
            path += pathStrings[i] + File.separator;
            File f = new File(path);
            if (f.isDirectory()) {
                pathParts.add(new File(path));
            }
        }
    }

    /**
     * Refreshes the file list of the current directory and rebuilds the folder menu.
     */
    private void refreshFileList() {
        List<File> files = new ArrayList<File>();
        // The parent of the current folder; it becomes the grid's first entry, and getView shows
        // it as Back.
        File prevDir = currentDir.getParentFile();
        File[] _dirs = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Dot-named folders are dropped only when hideHidden is set.
                return file.isDirectory() && !(hideHidden && file.getName().startsWith("."));
            }
        });

        File[] _files = null;
        // In folders-only mode no files are listed at all.
        if (!foldersOnly) {
            _files = currentDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (AssignChecker.isAssigned(extensions)) {
                        // Files whose extension is not in the list are rejected before the
                        // hidden-file test.
                        if (!AssignChecker.inSilently(FileUtil.getExtension(file.getName()), extensions, false)) {
                            return false;
                        }
                    }

                    return !file.isDirectory() && !(hideHidden && file.getName().startsWith("."));
                }
            });
        }

        List<File> fs;
        // The parent entry is left out at the filesystem root (no parent) and at rootDir, so the
        // user cannot move above rootDir with the grid.
        if (prevDir != null && !currentDir.equals(rootDir)) {
            files.add(prevDir);
        }

        // adding directories and files
        fs = new ArrayList<File>();
        // Folders go before files, and each group is sorted on its own by File.compareTo, which
        // compares path strings.
        if (AssignChecker.isAssigned(_dirs)) {
            fs.clear();
            for(File d : _dirs)
                fs.add(d);
            // sort alphabetically
            Collections.sort(fs);
            files.addAll(fs);
        }

        if (AssignChecker.isAssigned(_files)) {
            fs.clear();
            for(File file : _files)
                fs.add(file);
            // sort alphabetically
            Collections.sort(fs);
            files.addAll(fs);
        }

        this.items = files;

        // The menu picks its action by comparing the tapped label with the message constants, so
        // the three labels must differ.
        folderMenu = new AlertDialog.Builder(context);
        folderMenu.setTitle(FileDialogMessage.FOLDER_MANAGER);
        final String[] menu = {FileDialogMessage.NEW_FOLDER, FileDialogMessage.RENAME, FileDialogMessage.DELETE};
        folderMenu.setItems(menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String t = menu[item];
                if (FileDialogMessage.NEW_FOLDER.equals(t)) {
                    createFolder();

                } else if (FileDialogMessage.RENAME.equals(t)) {
                    renameFile();

                } else if (FileDialogMessage.DELETE.equals(t)) {
                    deleteFile();

                }
            }
        });
    }

    /**
     * Asks for a name and creates that folder inside targetFile, which a long click must have set.
     * ll must exist, so show() has to run first.
     */
    public void createFolder() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(FileDialogMessage.INPUT_NEW_NAME);
        final EditText input = new EditText(context);
        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The entered text is used as is, so an empty name produces targetFile's own path
                // plus a separator.
                String path = targetFile +  File.separator + input.getText().toString();

                final File createFolder = new File(path);
                // When a file or folder of that name already exists, nothing is created and no
                // toast is shown.
                if (!createFolder.exists()) {
                    createFolder.mkdir();
                    Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                }

                // Moves into targetFile, which reloads its listing so the new folder appears, then
                // redraws the breadcrumb.
                updatePath(targetFile);
                getList();

                dialog.dismiss();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        ll.postInvalidate();
        alert.show();
    }

    /**
     * Asks for confirmation, then deletes targetFile only if it is an empty folder.
     */
    public void deleteFile() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(FileDialogMessage.WOULD_YOU_DELETE_THIS).setCancelable(false)
                .setPositiveButton(FileDialogMessage.CONFIRM, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // listFiles returns null for a non-folder or an unreadable folder; that
                        // case and a non-empty folder both end with a failure toast and a move
                        // into targetFile.
                        if (targetFile.listFiles() == null || targetFile.listFiles().length > 0) {
                            // 이 경우, 폴더가 공백이 아니므로, 삭제를 하지 않고 메시지 출력 후 종료한다.
                            Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                            updatePath(targetFile);

                        } else {
                            // 대상 객체가 빈 폴더인경우, 삭제를 진행한다.
                            if (targetFile.exists()) {
                                targetFile.delete();
                                Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                            }
                            // The deleted folder no longer exists, so the dialog moves to its
                            // parent.
                            updatePath(targetFile.getParentFile());
                        }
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
     * Rebuilds the breadcrumb bar from pathParts: a separator label plus a clickable name label
     * for each folder.
     */
    public void getList() {

        LinearLayout.LayoutParams dirLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dirLayoutParams.setMargins(0, 0, Dimens.pathMargin, Dimens.pathMargin);

        pathWidth = 0;

        // Clears the old labels so a rebuild or a recursive call starts from an empty bar.
        pathBar.removeAllViewsInLayout();

        int i = 0;
        List<File> list = new ArrayList<File>();

        // An empty breadcrumb falls back to the filesystem root, so the bar is never empty.
        if (pathParts.size() == 0) {
            pathParts.add(new File(File.separator));
        }

        for (final File file : pathParts) {

            TextView prev = new TextView(context);
            prev.setText(" \u00e2\u0096\u00b6 ");
            prev.setTextColor(Color.BLACK);
            prev.setGravity(Gravity.CENTER);
            prev.setTextSize(Dimens.pathTextSize);

            TextView dir = new TextView(context);
            // The tag is the label's index within this pass.
            dir.setTag(i++);

            String folder = file.getName();

            if (showPrevPath) {
                folder = FileDialogMessage.PREVPATH;
                showPrevPath = false;

            } else if (folder.equals("")) {
                folder = "root";
            }

            dir.setText(folder);
            dir.setTextColor(Color.BLACK);
            dir.setSingleLine(true);
            dir.setEllipsize(TextUtils.TruncateAt.END);
            dir.setSelected(true);
            dir.setPadding(Dimens.pathMargin, 0, Dimens.pathMargin, 0);
            dir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Jumps to the tapped folder unless a long click just happened or only one
                    // folder is shown.
                    if (clickEnabled && pathParts.size() > 1) {
                        updatePath(file);
                        getList();
                    }
                    clickEnabled = true;
                }
            });

            dir.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View clickedView) {
                    // Returning false lets the click event fire too; this flag makes the click
                    // handler ignore it.
                    clickEnabled = false;
                    targetFile = file;

                    if (targetFile.isDirectory()) {
                        AlertDialog alert = folderMenu.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();

                    }

                    return false;
                }

            });

            // 아이템 길이를 측정한다.
            TextPaint paint = dir.getPaint();
            // Only the name label's text is measured; separator labels and padding are not counted
            // against maxPathWidth.
            Rect rect = new Rect();
            String text = dir.getText().toString();
            paint.getTextBounds(text, 0, dir.getText().length(), rect);

            pathWidth += rect.width();
            list.add(file);

            // 경로 표시 넓이를 넘었을 경우, 앞부분을 생략하고 다시 출력한다.
            if (maxPathWidth < pathWidth && pathParts.size() > 2) {
                showPrevPath = true;
                list.remove(0);
                pathParts = new ArrayList<File>();
                pathParts = list;
                getList();

            } else {
                pathBar.addView(prev);
                pathBar.addView(dir, dirLayoutParams);
            }
        }
    }

    /**
     * Set by updatePath: the selected path, with a trailing separator when it is a folder.
     */
    public String getPath() {
        return currentPath;
    }

    /**
     * Asks for a new name and renames targetFile within its own parent folder.
     */
    public void renameFile() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(FileDialogMessage.INPUT_NEW_NAME);
        final EditText input = new EditText(context);
        alert.setView(input);
        alert.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String fileName = input.getText().toString();
                // With an empty name nothing is renamed; only the breadcrumb is redrawn.
                if (AssignChecker.isAssigned(fileName)) {
                    // The new name is joined to the parent with "/", keeping targetFile in the
                    // same folder.
                    String newFileName = targetFile.getParent() + "/" + fileName;
                    File newFile = new File(newFileName);
                    boolean isSuccess = targetFile.renameTo(newFile);

                    if (isSuccess) {
                        Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                    }

                    // Moves to the parent so the grid reloads and shows the new name.
                    updatePath(targetFile.getParentFile());
                    dialog.dismiss();
                }

                getList();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        ll.postInvalidate();
        alert.show();

    }

    // //////////////////////////
    // AlertDialog Methods
    // //////////////////////////
    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        // Sets the dialog's own button in the given slot.
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public void setNeutralButton(CharSequence text, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * Labels whose summed width exceeds this value make getList trim the oldest folders.
     */
    public void setScreenSize(double pixelWidth) {
        // This takes a pixel width, not a percent; show() passes 35% of the
        // screen width.
        maxPathWidth = (int) (pixelWidth);
    }

    @Override
    public void show() {
        DisplayMetrics displaysmetrics = new DisplayMetrics();

        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaysmetrics);

        // A 1080-pixel-wide screen gives a budget of 378 pixels.
        setScreenSize(displaysmetrics.widthPixels * 0.35d);
        // Reloads the listing now that the filters are set.
        refreshFileList();

        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(t);

        pathBar = new LinearLayout(context);
        // pathBar must exist before getList, which fills it.
        getList();

        pathBar.setOrientation(LinearLayout.HORIZONTAL);
        pathBar.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams pathBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pathBarLayoutParams.bottomMargin = Dimens.pathBottomMargin;
        ll.addView(pathBar, pathBarLayoutParams);

        gridView = new GridView(context);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(Dimens.gridSpacing);
        gridView.setHorizontalSpacing(Dimens.gridSpacing);
        gridView.setGravity(Gravity.CENTER);

        // The grid gets half the screen height; a 1920-pixel-tall screen gives 960 pixels.
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displaysmetrics.heightPixels * 0.5));
        ll.addView(gridView, gridLayoutParams);

        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
            ll.setBackgroundColor(Color.WHITE);
        }

        // The layout is attached before super.show() so the dialog shows it.
        setView(ll);

        // Reads items on each call, so after refreshFileList replaces the list, updatePath's
        // notifyDataSetChanged redraws the grid.
        adapter = new BaseAdapter() {
            private File getFileAt(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return getFileAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Context context = parent.getContext();
                Boolean isBack = false;

                LinearLayout view;

                TextView icon;
                TextView name;
                // New cells get the icon and name views under fixed IDs, so recycled cells can
                // find them again with findViewById.
                if (convertView == null) {
                    view = new LinearLayout(context);
                    view.setGravity(Gravity.CENTER);
                    int d = SystemUtil.dipToPixel(context, Dimens.itemPadding);
                    view.setPadding(d, d, d, d);
                    view.setOrientation(LinearLayout.VERTICAL);

                    if (selectedIndex == position) {
                        view.setBackgroundColor(Color.WHITE);
                    }

                    icon = new TextView(context);
                    icon.setId(6785);
                    icon.setGravity(Gravity.CENTER);
                    icon.setBackgroundColor(Color.BLACK);
                    icon.setTextColor(Color.WHITE);
                    icon.setTextSize(Dimens.labelTextSize);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Dimens.iconWidth, Dimens.iconHeight);
                    iconParams.gravity = Gravity.CENTER;
                    iconParams.setMargins(0, Dimens.labelMargin, 0, Dimens.labelMargin);
                    view.addView(icon, iconParams);

                    name = new TextView(context);
                    name.setId(6784);
                    name.setLines(2);
                    name.setEllipsize(TextUtils.TruncateAt.END);
                    name.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    view.addView(name, layoutParams);

                } else {
                    view = (LinearLayout) convertView;
                    icon = (TextView) view.findViewById(6785);
                    name = (TextView) view.findViewById(6784);
                }

                // Reused cells must be repainted both ways, or an old highlight would stay on
                // another position.
                if (position == selectedIndex) {
                    view.setBackgroundColor(Color.rgb(162, 255, 255));

                } else {
                    view.setBackgroundColor(Color.WHITE);
                }

                File item = getFileAt(position);
                File prevDir = currentDir.getParentFile();

                String itemName = item.getName();

                // Only the first entry can be Back, and only when it is the current folder's
                // parent as added by refreshFileList.
                if (position == 0 && item.equals(prevDir)) {
                    isBack = true;
                    icon.setText("\u00e2\u0086\u0090");
                    itemName = "Back";
                }

                // Folders show "D" on a dark blue tile (the Back entry keeps its arrow text);
                // files show "F" on black.
                if (item.isDirectory()) {
                    name.setTextColor(Color.rgb(3, 0, 102));
                    icon.setTextColor(Color.WHITE);
                    icon.setBackgroundColor(Color.rgb(3, 0, 102));
                    if (!isBack) {
                        icon.setText("D");
                    }

                } else {
                    name.setTextColor(Color.BLACK);
                    icon.setTextColor(Color.WHITE);
                    icon.setBackgroundColor(Color.BLACK);
                    icon.setText("F");
                }

                name.setPadding(0, 0, 0, 0);
                name.setText(itemName);
                return view;
            }
        };

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int item, long id) {

                // Tapping moves to the entry. For a folder this reloads the grid and clears the
                // highlight with a negative index. For a file the grid stays and the tapped cell
                // is highlighted and remembered.
                if (clickEnabled) {
                    File file = (File) (parentView.getItemAtPosition(item));
                    updatePath(file);
                    getList();

                    if (file != null) {
                        // Only the cells on screen are cleared here; getView repaints the others
                        // when they scroll into view.
                        for (int i = 0; i < parentView.getChildCount(); i++) {
                            parentView.getChildAt(i).setBackgroundColor(Color.WHITE);
                        }

                        if (!file.isDirectory()) {
                            view.setBackgroundColor(Color.rgb(162, 255, 255));
                            selectedIndex = item;

                        } else {
                            selectedIndex = -111111;
                        }
                    }
                }

                clickEnabled = true;
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View view, int item, long id) {
                // Remembers the entry for the folder menu, which opens only for folders; returning
                // false lets the click fire, and clickEnabled makes it ignored.
                clickEnabled = false;
                targetFile = ((File) (parentView.getItemAtPosition(item)));

                if (targetFile.isDirectory()) {
                    AlertDialog alert = folderMenu.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }
                return false;
            }

        });

        super.show();
    }

    /**
     * Converts dp sizes to pixels rounded to nearest: at density 2.0, iconWidth is 40 × 2 + 0.5 =
     * 80.5, truncated to 80.
     */
    static final class Dimens {
        public static final int iconWidth = (int) ((density * 40) + 0.5f);
        public static final int iconHeight = (int) ((density * 40) + 0.5f);
        public static final int labelMargin = (int) ((density * 10) + 0.5f);
        public static final int labelTextSize = (int) ((density * 15) + 0.5f);
        public static final int itemPadding = (int) ((density * 2.5) + 0.5);
        public static final int gridSpacing = (int) ((density * 10) + 0.5f);
        public static final int pathTextSize = (int) ((density * 5) + 0.5f);
        public static final int pathBottomMargin = (int) ((density * 15) + 0.5f);
        public static final int pathMargin = (int) ((density * 2.5) + 0.5);

    }
}
