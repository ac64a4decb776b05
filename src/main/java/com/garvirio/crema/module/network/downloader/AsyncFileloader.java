/*
 * Decodes an image file on a dedicated thread, shrinks it with BitmapUtil.resizeBitmap, and hands
 * the result back through a Handler to the listener. The thread always posts a message carrying
 * the bitmap or null, and the handler skips the listener when a non-null result arrives after
 * cancel. start may be called only once, since a Thread cannot be restarted.
 */
package com.garvirio.crema.module.network.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.garvirio.crema.module.util.graphics.BitmapUtil;

public class AsyncFileloader {
    public interface AsyncFileLoaderListener {
        void onLoadComplete(Bitmap bitmap);
    }

    Thread _thread = new Thread(new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                if (_thread.isInterrupted()) {
                    return;
                }

                Bitmap tempBitmap = BitmapFactory.decodeFile(_filePath);
                if (tempBitmap != null) {
                    // The decoded full-size bitmap is recycled once the resized copy exists.
                    bitmap = BitmapUtil.resizeBitmap(tempBitmap, 200);
                    tempBitmap.recycle();

                    if (_thread.isInterrupted()) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // the result is always delivered to the handler, even when interrupted or failed
                Message msg = new Message();
                msg.what = COMPLETE_MESSAGE;
                msg.obj = bitmap;
                _handler.sendMessage(msg);
            }
        }
    });

    public AsyncFileLoaderListener _listener = null;
    String _filePath = null;
    boolean _isCancel = false;

    class CompleteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            _bitmap = (Bitmap) msg.obj;
            if(_bitmap != null) {
                if(isCanceled()) return;
            }

            if (_listener != null) _listener.onLoadComplete(_bitmap);

            super.handleMessage(msg);
        }
    }

    private final int COMPLETE_MESSAGE = 0;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * loaders must be created on a thread with a Looper, and handleMessage runs there.
     */
    CompleteHandler _handler = new CompleteHandler();

    public AsyncFileloader() {

    }

    Bitmap _bitmap = null;

    public void setAsyncFileLoaderListener(AsyncFileLoaderListener listener) {
        this._listener = listener;
    }

    public void setFilePath(String filePath) {
        this._filePath = filePath;
    }

    public void start() {
        this._thread.start();
    }

    public void cancel() {
        // Dropping the listener means that even a null result delivered afterward reaches nobody.
        this._listener = null;
        this._isCancel = true;
        this._thread.interrupt();
    }

    public boolean isCanceled() {
        if(this._thread == null) return true;
        return this._isCancel || this._thread.isInterrupted();
    }

    public Bitmap getBitmap() {
        return this._bitmap;
    }
}
