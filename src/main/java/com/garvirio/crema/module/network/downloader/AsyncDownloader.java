/*
 * Downloads one URL to a local file on an AsyncTask worker thread and reports progress, success or
 * failure to registered listeners. execute takes the URL and the save path; doInBackground streams
 * the body to the file in 8 KB chunks and throttles progress through PublishTimeUtil. On failure
 * it notifies listeners from the worker thread and then clears the list, so onPostExecute, which
 * reports success, reaches nobody afterward.
 */
package com.garvirio.crema.module.network.downloader;

import com.garvirio.crema.module.common.Const;
import android.os.AsyncTask;

import com.garvirio.crema.module.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AsyncDownloader extends AsyncTask<String, Integer, String> {

    public static final int PARAM_URL = 0;
    public static final int PARAM_SAVEPATH = 1;

    String _url, _savePath;
    ArrayList<IDownloadListener> _listeners = new ArrayList<>();
    boolean _useRange = true;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface IDownloadListener {
        void downloadSuccess(String url, String savePath);

        void downloadFailed(String url);

        void downloadProgress(String url, int value, int max);
    }

    public void addDownloadListener(IDownloadListener listener) {
        this._listeners.add(listener);
    }

    /**
     * Removing the last listener cancels the task with interruption; a listener that was never
     * added is ignored.
     */
    public void removeListener(IDownloadListener listener) {
        if (this._listeners.contains(listener)) {
            this._listeners.remove(listener);
            if (this._listeners.size() == 0) this.cancel(true);
        }
    }

    public void setUseRange(boolean useRange) {
        this._useRange = useRange;
    }

    public String getURL() {
        return this._url;
    }

    @Override
    protected String doInBackground(String... params) {
        this._url = params[PARAM_URL];
        this._savePath = new String(params[PARAM_SAVEPATH]);

        if (_url == null || _url.trim().length() == 0) {
            Log.i("parj", "_url = null");
            for (IDownloadListener listener : _listeners) {
                if (listener != null) listener.downloadFailed(_url);
            }
            _listeners.clear();
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        long total = 0;
        boolean downloadCompleted = false;
        PublishTimeUtil publishTimeUtil = new PublishTimeUtil();

        try {
            String encodeUrl = this._url.replace(" ", "%20");
            Log.i("park", " = " + this._url);
            Log.i("park", " = " + encodeUrl);
            URL url = new URL(Const.toDomain(encodeUrl));
            URLConnection connection = url.openConnection();
            connection.connect();

            // getContentLength returns -1 when the server sends no length, and that value reaches
            // listeners as max.
            long fileLength = connection.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(_savePath);

            byte data[] = new byte[8192];
            int count;
            Log.i("park", "download start");
            // Stops at end of stream or once the task is cancelled; a cancelled download leaves
            // the partial file on disk.
            while ((count = input.read(data)) != -1 && !isCancelled()) {
                total += count;

                // The first chunk always publishes because the last publish time starts at zero.
                // After that, a publish happens once more than 5 seconds have passed since the
                // last timed publish, or when total passes the next twentieth of fileLength, e.g.
                // every further 50,000 bytes of a 1,000,000-byte file.
                if (publishTimeUtil.isAvailablePublish(total, fileLength)) {
                    publishProgress((int) total, (int) fileLength);
                }
                output.write(data, 0, count);
            }
            if (!isCancelled()) {
                downloadCompleted = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // FileNotFoundException 에러가 발생하면 File을 삭제한다
            File f = new File(_savePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A cancelled task and an incompletely read stream both count as failure.
        if (isCancelled() ? true : !downloadCompleted) {
            for (IDownloadListener listener : _listeners) {
                if (listener != null) listener.downloadFailed(_url);
            }
            if (_listeners != null) _listeners.clear();
            return null;
        } else {
            Log.e(">>>>", "return url");
            return _url;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
        for (IDownloadListener listener : _listeners) {
            if (listener != null) listener.downloadProgress(_url, params[0], params[1]);
        }
    }

    /**
     * Called only when the task was not cancelled; after any failure the list is already empty, so
     * success is reported only for completed downloads.
     */
    @Override
    protected void onPostExecute(String url) {
        Log.e(">>>>", "onPostExcute url = " + url);
        for (IDownloadListener listener : _listeners) {
            if (listener != null) listener.downloadSuccess(_url, this._savePath);
        }
        if (_listeners != null) _listeners.clear();
    }
}
