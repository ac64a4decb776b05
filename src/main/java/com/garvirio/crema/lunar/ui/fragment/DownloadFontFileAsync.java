/*
 * Downloads a file from a URL into the app's cache directory on a background thread, then copies
 * it into a named folder under the app's files directory and deletes the cached copy. It is run
 * with three strings: the URL, the file name and the folder name. onPreExecute shows an
 * indeterminate dialog that onPostExecute closes, and doInBackground returns the final path or
 * "fail" after an I/O error, an interruption or a cancel.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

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
 * All three generic types are String: input parameters, progress as percent text, and the result
 * path.
 */
public class DownloadFontFileAsync extends AsyncTask <String, String, String> {
    /**
     * Used both for the dialog and for the cache and files directories; showing a dialog needs an
     * Activity-based context.
     */
    private Context mContext;
    private ProgressDialog _proDialog;

    public DownloadFontFileAsync(Context c) {
        mContext = c;
    }

    protected void onPreExecute() {

        _proDialog = new ProgressDialog(mContext);
        _proDialog.setTitle(mContext.getString(R.string.font_alert_title));
        _proDialog.setMessage(mContext.getString(R.string.font_alert_body));
        _proDialog.setIndeterminate(true);
        _proDialog.setCancelable(true);
        String str_cancel = mContext.getString(R.string.cancel);
        // The Cancel button, like back, only closes the dialog; nothing here calls cancel on the
        // task, so the download keeps running.
        _proDialog.setButton(DialogInterface.BUTTON_NEGATIVE , str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        _proDialog.show();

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

            // params[0] is the URL; params[1] and params[2] are read below, so all three must be
            // given.
            URL url = new URL(params[0].toString());
            URLConnection ucon = url.openConnection();
            ucon.connect();

            String fName = params[1].toString();    // font name
            String folderName = params[2].toString();   // font folder

            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = ucon.getContentLength();

            // getContentLength returns -1 when the server sends no length.
            Log.d("FONTDOWN_ASYNC", "Lenght of file: " + lenghtOfFile);


            File cDir = mContext.getCacheDir();
            // download the file
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(cDir + "/" + fName);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            // Reads up to 1024 bytes at a time until end of stream; progress is a whole percent,
            // e.g. 512 of 2048 bytes gives 25.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress("" + (int)(total * 100 / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }
            output.flush();

            // closing streams
            output.close();
            input.close();

            // mkdir creates only the last folder, which is enough because getFilesDir already
            // exists.
            File fontDir = mContext.getFilesDir();
            File folder = new File(fontDir + "/" + folderName);
            if( !folder.exists() ) {
                folder.mkdir();
            }

            // Same path as the cache file written above; the copy reads it back after its stream
            // is closed.
            File cachedFile = new File(cDir + "/" + fName);
            file = new File(folder + "/" + fName);

            FileInputStream in = new FileInputStream(cachedFile);
            FileOutputStream out = new FileOutputStream(file);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            // Copies the whole cached file in a single channel transfer.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            outChannel.close();
            inChannel.close();

            out.close();
            in.close();

            // The cached copy is deleted only after the copy has finished without an exception.
            cachedFile.delete();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The error may occur after file was assigned, so it is reset to make the check below
            // report "fail".
            file = null;
        }

        if( isCancelled() || file == null ) {
            return "fail";
        }

        return file.toString();
    }

    /**
     * Nothing is drawn for progress, so published percentages have no visible effect.
     */
    protected void onProgressUpdate(String... values) {
    }

    /**
     * Closes the dialog whatever the result; the returned path is not used here.
     */
    protected void onPostExecute(String str) {
        _proDialog.dismiss();
    }



}
