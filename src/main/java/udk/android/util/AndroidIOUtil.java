package udk.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import udk.android.code.KeepName;

/**
 * Provides utility functions for Android I/O.
 * 
 */
@KeepName
public class AndroidIOUtil {

	/**
	 * Mutable and global: it applies to every dialog created after it is changed.
	 */
	public static boolean STREAMING_PROGRESS_CANCELABLE = true;

	/**
	 * 1024 * 512 = 524288 bytes are read per chunk.
	 */
	public static final int STREAM_BUFFER_SIZE = 1024 * 512;

	/**
	 * Downloads contents from given URL to local file system with progress.<br/>
	 * Can be called from background thread only.
	 * 
	 * @param con UI context to display dialog progress.
	 * @param URL from which to download.
	 * @param toLocalPath local destination file path.
	 * @return <code>true</code> if file successfully downloaded, <code>false</code>
	 * otherwise.
	 */
	@KeepName
	public static boolean bgDownloadWithProgress(final Context con, final String URL,
			final String toLocalPath) {
		URLConnection connection = null;
		FileOutputStream writer = null;
		try {
			connection = IOUtil.openURLConnection(new URL(URL), null);
			writer = new FileOutputStream(toLocalPath);
			// getContentLength returns -1 when the server sends no length, and that value goes
			// straight to the dialog max.
			boolean successful = bgStreamingWithProgress(con, (int)connection
					.getContentLength(), connection.getInputStream(), writer);
			// The file is synced only on completion, never after a cancel.
			if (successful) {
				/* sync file to disk */
				AndroidFileUtil.sync(toLocalPath);
			}
			return successful;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			// Both resources are released on every path, including when opening the URL or the
			// file throws.
			CloseUtil.close(connection, writer);
		}
	}

	/**
	 * Streams given input stream to given output stream with progress.<br/>
	 * Can be called from background thread only.
	 * 
	 * @param con UI context. Used for progress dialog.
	 * @param maxProgress max progress size.
	 * @param in input stream to read from.
	 * @param out output stream to write to.
	 * @return <code>true</code> if streaming completed,
	 * <code>false</code> if progress was canceled by user.
	 * @throws IOException
	 */
	@KeepName
	public static boolean bgStreamingWithProgress(final Context con,
			final int maxProgress, final InputStream in, final OutputStream out)
			throws IOException {
		// Blocking is not allowed here: the wait loop below would freeze the UI thread, which has
		// to create and show the dialog.
		if (ThreadUtil.isUiThread()) {
			throw new IllegalAccessError();
		}
		/* create progress */
		final StateObject<ProgressDialog> dialogRef = new StateObject<ProgressDialog>(null);
		final StateObject<Boolean> cancelled = new StateObject<Boolean>(false);
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogRef.value = new ProgressDialog(con);
				dialogRef.value.setCancelable(STREAMING_PROGRESS_CANCELABLE);
				dialogRef.value
						.setCanceledOnTouchOutside(STREAMING_PROGRESS_CANCELABLE);
				dialogRef.value.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialogRef.value.setMax(maxProgress);
				dialogRef.value.setProgress(0);
				dialogRef.value
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancelled.value = true;
							}
						});
				dialogRef.value.show();
			}
		});
		/* wait for dialog to show before streaming data */
		while (dialogRef.value == null || !dialogRef.value.isShowing()) {
			ThreadUtil.sleepQuietly(100);
		}
		/* stream data to output stream with progress */
		try {
			byte[] buffer = new byte[STREAM_BUFFER_SIZE];
			int nRead;
			// The byte count sits in a holder so the progress runnable can read it. Each update
			// reads the current value when it runs, not a copy taken when it was posted.
			final StateObject<Integer> downloaded = new StateObject<Integer>(0);
			while ((nRead = in.read(buffer)) >= 0) {
				// Cancellation is only seen between reads, so one buffer of up to 512 KB may still
				// be read before stopping. The partly written output is left as is.
				if (cancelled.value) {
					return false;
				}
				out.write(buffer, 0, nRead);
				out.flush();
				downloaded.value += nRead;
				/* set progress downloaded so far */
				ThreadUtil.checkAndRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogRef.value.setProgress(downloaded.value);
					}
				});
			}
			/* completed */
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Dismissal runs on every exit, including cancel, so the dialog never outlives the
			// call.
			dialogRef.value.dismiss();
		}
	}

}
