package com.garvirio.crema.lunar.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

/**
 * Downloads a book from params[0] into the cache directory as params[2]. It then copies it into
 * Const.getBookBasePath() and deletes the cached copy. params[1] is not read.
 */
public class DownloadeBookFileAsync extends AsyncTask<String, String, String> {

	private ProgressDialog mDlg;
	private Context mContext;

	public DownloadeBookFileAsync(Context c) {
		mContext = c;
	};

	// onPreExecute()
	// 비동기작업 시작 전에 작업에 필요한 초기정보 설정 작업
	// ProgressDialog 생성, 화면에 progress bar를 표시
	// 이 콜백 메소드는 UI Thread에서 작업이 됨
	protected void onPreExecute() {
		mDlg = new ProgressDialog(mContext);
		// Horizontal bar whose max and progress change only through onProgressUpdate, with tagged
		// values.
		mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDlg.setMessage("Start");
		mDlg.show();
		super.onPreExecute();
	}

	// doInBackground(Params... params)
	// 매개변수 : AsyncTask가 시작될 때 전달되는 파라미터
	// 리턴변수 : AsyncTask 작업의 결과를 전달하는 파라미터
	// 비동기작업을 시작
	protected String doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;
		File file = null;

		try {
			Thread.sleep(100);

			URL url = new URL(params[0].toString());
			URLConnection ucon = url.openConnection();
			ucon.connect();
			String fName = params[2].toString();

			// this will be useful so that you can show a typical 0-100% progress bar
			int lenghtOfFile = ucon.getContentLength();

			Log.d("FONTDOWN_ASYNC", "Lenght of file: " + lenghtOfFile);

			File cDir = mContext.getCacheDir();
			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(cDir + "/" + fName);

			byte data[] = new byte[1024];

			long total = 0;
			int count;

			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				publishProgress("" + (int) (total * 100 / lenghtOfFile));

				// writing data to file
				output.write(data, 0, count);

				// Stops once the reported content length has been read, without waiting for the
				// end of the stream.
				if (lenghtOfFile > 0 && total >= lenghtOfFile)
					break;
			}
			output.flush();

			// closing streams
			output.close();
			input.close();

			File deviceDir = new File(Const.getBookBasePath());
			if (!deviceDir.exists()) {
				// mkdirs also creates any missing parent folders of the book path.
				deviceDir.mkdirs();
			}

			File cachedFile = new File(cDir + "/" + fName);
			file = new File(deviceDir + "/" + fName);

			Log.d("redpig", "===== cachedFile is : " + cachedFile.exists());
			Log.d("redpig", "===== desFile is : " + file.exists());

			FileInputStream in = new FileInputStream(cachedFile);
			FileOutputStream out = new FileOutputStream(file);
			FileChannel inChannel = in.getChannel();
			FileChannel outChannel = out.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
			outChannel.close();
			inChannel.close();
			out.close();
			in.close();
			cachedFile.delete();

			Log.d("redpig", "===== cachedFile is : " + cachedFile.exists());
			Log.d("redpig", "===== desFile is : " + file.exists());

		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}

		// file is assigned only after the download and folder steps. An earlier exception leaves
		// it null, and the result is "fail".
		if (isCancelled() || file == null) {
			return "fail";
		}

		return file.toString();
	}

	protected void onProgressUpdate(String... values) {
		// Expects either {"progress", value, message} or {"max", value}.
		if (values[0].equals("progress")) {
			mDlg.setProgress(Integer.parseInt(values[1]));
			mDlg.setMessage(values[2]);
		} else if (values[0].equals("max")) {
			mDlg.setMax(Integer.parseInt(values[1]));
		}
	}

	protected void onPostExecute(String unused) {
		mDlg.dismiss();
	}

}
