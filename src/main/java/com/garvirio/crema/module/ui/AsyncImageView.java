/*
 * An ImageView that shows an image for a URL, backed by two directories on external storage:
 * finished files and files still downloading. loadImage first cancels any earlier work for the
 * view. It then does one of three things: decodes a finished file at once, queues an
 * AsyncFileloader for it, or starts an AsyncDownloader into the download directory. When the
 * download succeeds, downloadSuccess moves the file into the finished directory and decodes it.
 * The paths, the completion action and the request pool are static and shared by every view. Each
 * view owns its current bitmap, downloader and file loader, and forwards download callbacks to an
 * optional per-view listener.
 */
package com.garvirio.crema.module.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.network.downloader.AsyncFileloader;
import com.garvirio.crema.module.network.downloader.IDownloadCompleteAction;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.SharedPath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class AsyncImageView extends ImageView implements AsyncDownloader.IDownloadListener, AsyncFileloader.AsyncFileLoaderListener {

    /**
     * _completePath holds finished images, one file per URL named by
     * SharedPath.generateHashPathFromDir. _cachePath, a subdirectory of it by default, holds
     * downloads in progress. The static setters change both for every view.
     */
    static public String _completePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yes24/cache/";
    static public String _cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yes24/cache/cachePath";
    static public IDownloadCompleteAction _action = null;

    /**
     * Shared by all instances and keyed by URL. An entry is removed when its download succeeds or
     * fails, or when the listener of a cancelled downloader is removed.
     */
    static HashMap<String, AsyncDownloader> _downloadRequestPool = new HashMap<String, AsyncDownloader>();

    /**
     * The bitmap this view is showing. It is recycled whenever a new bitmap replaces it or the
     * view is detached, so it must not be handed to other views.
     */
    Bitmap _bitmap = null;

    boolean _isUseBackground = false;
    boolean _isAsyncFileLoad = false;
    AsyncDownloader.IDownloadListener _listener = null;
    AsyncDownloader _downloader = null;
    AsyncFileloader _fileLoader = null;
    /**
     * Finished-directory file of the latest file load or download; onLoadComplete deletes it when
     * it cannot be decoded.
     */
    String _savedPath = null;

    /**
     * Created on the thread that constructs the view, so posted work runs on that thread.
     */
    private Handler mHandler = new Handler();

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    static public void setCachePath(String path) {
        _cachePath = path;
    }

    static public void setCompletePath(String str) {
        _completePath = str;
    }

    /**
     * Decodes on the calling thread. It returns null both when the file is missing and when
     * BitmapFactory cannot decode it.
     */
    public Bitmap getHardCache(String url) {
        String path = SharedPath.generateHashPathFromDir(url, _completePath);
        File file = new File(path);
        Bitmap b = null;
        if (file.exists()) {
            b = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else
            return null;
        return b;
    }

    /**
     * 썸네일을 전부 지운다. 파일 링크를 모두 지워야 하기 때문에 전부 지울수 없나보다.
     */
    static public void deleteAllFiles() {
        File cache = new File(_cachePath);
        if (cache.exists()) {
        	cache.delete();
        }
        File complete = new File(_completePath);
        if (complete.exists()) {
        	complete.delete();
        }
    }

    /**
     * Deletes any existing file before writing. Write errors are only printed, so the caller gets
     * no signal of failure.
     */
    void saveHardCache(String url, byte[] bytes) {

        String path = SharedPath.generateHashPathFromDir(url, _completePath);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download 완료시 할 액션을 지정할 수 있다.
     * @param action
     */
    static public void setDownloadCompleteAction(IDownloadCompleteAction action) {
        _action = action;
    }

    public void setDownloadListener(AsyncDownloader.IDownloadListener listener) {
        _listener = listener;
    }

    /**
     * background로 셋팅할거냐?
     * @param flag
     */
    public void setUseBackground(boolean flag) {
        _isUseBackground = flag;
    }

    /**
     * 파일을 비동기로 로딩할거냐?
     * @param flag
     */
    public void setIsAsyncFileLoad(boolean flag) {
        _isAsyncFileLoad = flag;
    }

    void setBitmap(Bitmap b) {
        new BitmapDrawable(b);
        setImageBitmap(b);
    }

    /**
     * Stops a running download and takes a queued file load out of the manager. Both references
     * are cleared either way. The view stops listening first, so the cancelled download's failure,
     * told on its own thread, cannot clear the next download's reference.
     */
    public void cancel() {
        if(_downloader != null) {
            _downloader.removeListener(this);
            _downloader.cancel(true);
        }
        _downloader = null;

        if(_fileLoader != null) {
            AsyncFileLoaderManager.getInstance().cancel(_fileLoader);
        }
        _fileLoader = null;
    }

    /**
     * Returns true when the image comes from disk, either shown now or queued for an async file
     * load, and false when a download had to start. Example: with clearCache false and
     * _isAsyncFileLoad false, a finished file yields true and its bitmap is posted; a missing file
     * falls through to the download.
     */
    public boolean loadImage(String url, boolean clearCache) {
    	// Cancelling first keeps callbacks for the previous URL from replacing the image requested
    	// now.
    	cancel();

        // The downloader writes into this directory, so it must exist before execute.
        File dir = new File(_cachePath);
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        File path = null;
        // clearCache deletes the finished file and skips both disk paths, so a fresh download
        // always starts.
        if (clearCache == true) {
            path = new File(SharedPath.generateHashPathFromDir(url, _completePath));
            if (path != null) {
                if (path.exists()) {
                    path.delete();
                }
            }
        } else if (_isAsyncFileLoad == false) {
            Bitmap b = getHardCache(url);
            if (b != null) {
                // Each view owns its _bitmap and recycles the old one once the new one is set.
                final Bitmap oldBitmap = _bitmap;
                _bitmap = b;
                if(mHandler != null) {
                    // Posting defers the view update to the handler's thread, so loadImage can
                    // return before the image appears.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBitmap(b);
                            if(oldBitmap != null) {
                                oldBitmap.recycle();
                            }
                        }
                    });
                }
                else {
                    setBitmap(b);
                    if(oldBitmap != null) {
                        oldBitmap.recycle();
                    }
                }
                return true;
            }
        } else {
            // In async mode the file is decoded by a loader queued in the shared manager, and the
            // result arrives in onLoadComplete.
            path = new File(SharedPath.generateHashPathFromDir(url, _completePath));
            if (path.exists()) {
                Log.i(">>>>", "thumb nail file exist = " + path.getAbsolutePath());
                _fileLoader = new AsyncFileloader();
                _fileLoader.setAsyncFileLoaderListener(this);
                _savedPath = path.getAbsolutePath();
                _fileLoader.setFilePath(_savedPath);
                AsyncFileLoaderManager.getInstance().add(_fileLoader);
                return true;
            }
        }

        if(_downloader != null) {
            _downloader.cancel(true);
            removeListener();
            _downloader = null;
        }

        AsyncDownloader old = _downloadRequestPool.get(url);
        _downloader = new AsyncDownloader();
        _downloader.setUseRange(false);
        // The download uses the same hashed name inside the download directory; downloadSuccess
        // later moves it into the finished directory.
        _downloader.execute(url, SharedPath.generateHashPathFromDir(url, _cachePath));
        Log.i(">>>>", "thumb download  start = " + url + " : " + _cachePath);
        _downloader.addDownloadListener(this);
        // Another view asking for the same URL overwrites this entry, so the pool holds the newest
        // downloader per URL.
        _downloadRequestPool.put(url, _downloader);
        return false;
    }

    /**
     * Always stops listening. Only for a cancelled downloader are its pool entry dropped and the
     * reference cleared, so a running download keeps its entry.
     */
    void removeListener() {
        if(_downloader != null) {
            _downloader.removeListener(this);
            if(_downloader.isCancelled()) {
                if(_downloadRequestPool.containsKey(_downloader.getURL())) {
                    _downloadRequestPool.remove(_downloader.getURL());
                }
                _downloader = null;
            }
        }
    }

    /**
     * Moves the downloaded file into the finished directory and shows it. If the rename fails, the
     * bitmap is left as it was and the temporary file is deleted, but listeners are still told of
     * success with the finished path. The pool entry is removed only while it still maps to this
     * view's downloader, so a newer request for the URL keeps its entry.
     */
    @Override
    public void downloadSuccess(String url, String file) {
        File oldFile = new File(file);
        _savedPath = SharedPath.generateHashPathFromDir(url, _completePath);
        File newFile = new File(_savedPath);
        Log.i(">>>>", "AsyncImageview thumb downloadSuccess  = " + newFile.getAbsolutePath());
        if (oldFile.renameTo(newFile) == true) {
        	// The old bitmap is recycled before decoding, so a failed decode leaves no image
        	// rather than a recycled bitmap.
        	if(_bitmap != null) {
                _bitmap.recycle();
            }
            _bitmap = getHardCache(url);

            if (_bitmap != null) {
                setBitmap(_bitmap);
            } else {
                setImageBitmap(null);
            }
        }
        if(oldFile.exists()) {
            oldFile.delete();
        }
        if (this._listener != null) {
            this._listener.downloadSuccess(url, _savedPath);
        }
        if (this._action != null) {
            this._action.onComplete(url, _savedPath);
        }
        if (_downloadRequestPool.get(url) == _downloader) {
            _downloadRequestPool.remove(url);
        }
        _downloader = null;
    }

    /**
     * Forwards the failure and drops this view's downloader. The pool entry goes under the same
     * identity check as on success.
     */
    @Override
    public void downloadFailed(String url) {
        if (this._listener != null) {
            this._listener.downloadFailed(url);
        }
        if (_downloadRequestPool.get(url) == _downloader) {
            _downloadRequestPool.remove(url);
        }
        _downloader = null;
    }

    @Override
    public void downloadProgress(String url, int progress, int total) {
        if (this._listener != null) {
            this._listener.downloadProgress(url, progress, total);
        }
    }

    /**
     * Detaching ends this view's interest in its download and frees the bitmap memory.
     */
    @Override
    protected void onDetachedFromWindow() {
        recycleBitmap();
        super.onDetachedFromWindow();
    }

    /**
     * Also clears the per-view listener, so setDownloadListener must be called again before reuse.
     * A download that was not cancelled keeps running and keeps its pool entry, but no longer
     * reports to this view.
     */
    public void recycleBitmap()
    {
        if(_downloader != null) {
            removeListener();
        }
        _downloader = null;
        _listener = null;

        if(_bitmap != null) {
            _bitmap.recycle();
        }
        _bitmap = null;
    }

    /**
     * Does nothing while _fileLoader is null, which is the case after cancel unless a newer file
     * load has started. A null bitmap means the file could not be decoded, so the file is deleted
     * and the next loadImage downloads it again.
     */
    @Override
    public void onLoadComplete(Bitmap bitmap) {
        if(_fileLoader != null) {
            AsyncFileLoaderManager.getInstance().complete(_fileLoader);
            _fileLoader = null;
            if(_bitmap != null) {
                _bitmap.recycle();
                _bitmap = null;
            }
            _bitmap = bitmap;
            if (_bitmap != null) {
                setBitmap(bitmap);
            } else {
                setImageBitmap(null);
                File file = new File(_savedPath);
                if(file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
