/*
 * Finds storage roots, walks them recursively and builds FileDirectory entries for the files whose
 * extensions were registered, telling listeners when the walk starts, progresses and ends.
 * scanFileSystemAsync runs a full scan into totalFileSystem on a worker thread, and the scanning
 * flag stops a second async scan from starting. The result can be written to a serialized snapshot
 * file and read back later. Most listener calls happen on the scanning thread, but
 * contents-collected goes through ThreadUtil.checkAndRunOnUiThread together with the list insert.
 */
package udk.android.filescan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.FileSorter;
import udk.android.util.FileUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

public class FileScanService {

	private List<FileScanListener> listeners = new ArrayList<FileScanListener>();
	private List<String> serviceableFileExtensions = new ArrayList<String>();
	/**
	 * True from the start of an async scan until it finishes; both saveFileScanSnapshot and
	 * scanFileSystemAsync check it.
	 */
	private boolean scanning;
	private List<FileDirectory> totalFileSystem;
	/**
	 * Set by the UI-thread runnable once the new list exists; the worker thread polls it before
	 * scanning.
	 */
	private boolean scanReady;

	private void notifyScanStarted(final FileScanEvent event) {
		for (FileScanListener listener : listeners) {
			listener.onFileSystemScanStarted(event);
		}
	}

	private void notifyScanProcessing(final FileScanEvent event) {
		for (FileScanListener listener : listeners) {
			listener.onFileSystemScanProcessing(event);
		}
	}

	private void notifyScanCompleted(final FileScanEvent event) {
		for (FileScanListener listener : listeners) {
			listener.onFileSystemScanCompleted(event);
		}
	}

	/**
	 * Ignores a listener that is already registered, so it is not notified twice.
	 */
	public void addListener(FileScanListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addServisableFileExtension(String extension) {
		serviceableFileExtensions.add(extension);
	}

	/**
	 * Returns the first file whose name equals filename exactly, searching directories and their
	 * files in list order. Returns null when nothing matches or the list is not assigned.
	 */
	public File findFile(List<FileDirectory> fileSystem, String filename) {
		if (AssignChecker.isAssigned(fileSystem)) {
			for (FileDirectory directory : fileSystem) {
				for (int i = 0, size = directory.size(); i < size; i++) {
					File file = directory.getFile(i);
					if (file.getName().equals(filename)) {
						return file;
					}
				}
			}
		}
		return null;
	}

	public List<FileDirectory> getTotalFileSystem() {
		return totalFileSystem;
	}

	public boolean isNowScaning() {
		return scanning;
	}

	/**
	 * Only existing non-directory files with a non-empty extension are matched against the
	 * registered extensions.
	 */
	public boolean isServicableContent(File file) {
		if (file.exists() && !file.isDirectory()) {
			String extension = FileUtil.getExtension(file.getAbsolutePath());
			if (AssignChecker.isEmpty(extension)) {
				return false;
			} else {
				return AssignChecker.inSilently(extension, serviceableFileExtensions.toArray(new String[0]), false);
			}
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public List<FileDirectory> loadFileScanSnapshot(Context context, File snapshotFile, long available) {
		List<FileDirectory> fileSystem = null;
		if (snapshotFile.exists()) {
			long creation = System.currentTimeMillis() - snapshotFile.lastModified();
			if (creation < available) {
				ObjectInputStream inputStream = null;
				try {
					inputStream = new ObjectInputStream(new FileInputStream(snapshotFile));
					fileSystem = (List<FileDirectory>) inputStream.readObject();
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					CloseUtil.close(inputStream);
				}
			}
		}
		return fileSystem;
	}

	public void removeListener(FileScanListener listener) {
		listeners.remove(listener);
	}

	public boolean saveFileScanSnapshot(Context context, File snapshotFile) {
		// While a scan is running, any existing snapshot is deleted and nothing is written.
		if (scanning) {
			if (snapshotFile.exists()) {
				snapshotFile.delete();
			}
			return false;
		} else if (AssignChecker.isEmpty(totalFileSystem)) {
			return false;
		} else {
			boolean result = false;
			ObjectOutputStream outputStream = null;
			try {
				outputStream = new ObjectOutputStream(new FileOutputStream(snapshotFile));
				outputStream.writeObject(totalFileSystem);
				outputStream.flush();
				result = true;
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				CloseUtil.close(outputStream);
			}
			return result;
		}
	}

	/**
	 * Walks one directory and then each of its subdirectories, depth first. A directory gets an
	 * entry only if it holds matching files, further filtered case-insensitively by nameFilter
	 * when one is given.
	 */
	public void scanFileSystem(final Context context, final File targetDirectory, final List<FileDirectory> totalFileSystem, final File[] ignorableDirectories, final String nameFilter, final FileScanEvent event) {
		if (targetDirectory != null && !AssignChecker.in(targetDirectory, ignorableDirectories)) {
			File[] fileSystem = targetDirectory.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					if (!isServicableContent(file)) {
						return false;
					} else if (AssignChecker.isEmpty(nameFilter)) {
						return true;
					} else {
						return file.getName().toLowerCase().indexOf(nameFilter.toLowerCase()) >= 0;
					}
				}
			});
			if (AssignChecker.isAssigned(fileSystem)) {
				try {
					// If a directory with the same absolute path is already in the list, the call
					// ends here, so neither its files nor its subtree are scanned again.
					for (FileDirectory directory : totalFileSystem) {
						if (directory.getDir().getAbsolutePath().equals(targetDirectory.getAbsolutePath())) {
							return;
						}
					}
				} catch (Exception e) {
					LogUtil.e(e.getMessage(), e);
				}
				try {
					fileSystem = FileSorter.sort(1, fileSystem);
				} catch (Exception e) {
					LogUtil.e(e.getMessage(), e);
				}
				final FileDirectory directory = new FileDirectory();
				directory.setDir(targetDirectory);
				List<File> files = new ArrayList<File>();
				for (File file : fileSystem) {
					files.add(file);
				}
				directory.setFiles(files);
				// With no event, the entry is added on the calling thread. With an event, the add
				// and the collected notification are posted together through ThreadUtil.
				if (event == null) {
					totalFileSystem.add(directory);
				} else {
					ThreadUtil.checkAndRunOnUiThread(new Runnable() {

						@Override
						public void run() {
							totalFileSystem.add(directory);
							for (FileScanListener fileScanListener : listeners) {
								fileScanListener.onFileSystemScanContentsCollected(event);
							}
						}
					});
				}
			}
			// Directories whose names start with a dot are not descended into.
			File[] files = targetDirectory.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					return file.isDirectory() && !file.getName().startsWith(".");
				}
			});
			// Progress counts directories: each visit adds one to current and adds its
			// subdirectory count to total. For example, starting at total 1, a root with three
			// subdirectories leaves current at 1 and total at 4.
			if (event != null) {
				event.current++;
				if (AssignChecker.isAssigned(files)) {
					event.total += files.length;
				}
				notifyScanProcessing(event);
			}
			if (AssignChecker.isAssigned(files)) {
				for (File file : files) {
					scanFileSystem(context, file, totalFileSystem, ignorableDirectories, nameFilter, event);
				}
			}
		}
	}

	/**
	 * Builds the list of storage roots, then scans each root into the given list while holding
	 * that list's lock, so two calls on the same list don't interleave.
	 */
	public void scanFileSystem(final Context context, List<FileDirectory> totalFileSystem, File[] exceptionDirectories, boolean notifyEvents) {
		synchronized (totalFileSystem) {
			List<File> mounts = new ArrayList<File>();
			// External storage is always the first root. Further candidates come from fixed media
			// paths and from mount points listed in /proc/mounts.
			mounts.add(Environment.getExternalStorageDirectory());
			List<File> links = new ArrayList<File>();
			links.add(new File("/mnt/media"));
			links.add(new File("/media"));
			try {
				List<String> mountInfoLines = IOUtil.readListFromTextFile("/proc/mounts");
				for (String infoLine : mountInfoLines) {
					if (infoLine.startsWith("/dev/block/vold")) {
						// Takes the second whitespace-separated field of the line, which is the
						// mount point.
						links.add(new File(infoLine.split("\\s")[1]));
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			File dir = null;
			LOOP_OUTER: for (Iterator<File> iterator = links.iterator(); iterator.hasNext();) {
				try {
					dir = iterator.next();
					if (!(dir.exists() && dir.isDirectory())) {
						continue;
					}
					// Skips a candidate whose path equals a root that is already listed.
					for (File mount : mounts) {
						if (dir.getAbsolutePath().equals(mount.getAbsolutePath())) {
							continue LOOP_OUTER;
						}
					}
					// Output from ls -dl that starts with l marks a symbolic link, so only
					// directories that are not links become roots. waitFor lets the command finish
					// before its output is read.
					Process process = Runtime.getRuntime().exec(new String[] { "ls", "-dl", dir.getAbsolutePath() });
					process.waitFor();
					String response = IOUtil.readStringFromInputStream(process.getInputStream(), null);
					if (response != null && !response.startsWith("l")) {
						mounts.add(dir);
					}
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}

			FileScanEvent event = null;
			if (notifyEvents) {
				event = new FileScanEvent();
			}
			if (event != null) {
				notifyScanStarted(event);
				event.total = 1;
				event.current = 0;
			}
			for (File mount : mounts) {
				try {
					// An error in one root is logged, and the remaining roots are still scanned.
					scanFileSystem(context, mount, totalFileSystem, exceptionDirectories, null, event);
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
			if (event != null) {
				notifyScanCompleted(event);
			}
		}
	}

	public void scanFileSystemAsync(final Context context, final File[] exceptionDirectories) {
		if (scanning) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				scanning = true;
				scanReady = false;
				// The new list is created on the UI thread. The worker sleeps in 100 ms steps
				// until that runnable has run and set scanReady, and only then scans into the
				// list.
				ThreadUtil.checkAndRunOnUiThread(new Runnable() {

					@Override
					public void run() {
						totalFileSystem = new ArrayList<FileDirectory>();
						scanReady = true;
					}
				});
				while (!scanReady) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				scanFileSystem(context, totalFileSystem, exceptionDirectories, true);
				scanning = false;
			}
		};
		thread.start();
	}

	public void setTotalFileSystem(List<FileDirectory> totalFileSystem) {
		this.totalFileSystem = totalFileSystem;
	}

	/**
	 * Returns true only if every listed file still exists; an empty list gives true. Any
	 * exception, such as a null list, gives false.
	 */
	public boolean validFileSystemSnapshot(List<FileDirectory> fileSystem) {
		try {
			for (FileDirectory directory : fileSystem) {
				for (int i = 0, size = directory.size(); i < size; i++) {
					if (!directory.getFile(i).exists()) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
