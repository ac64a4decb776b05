/*
 * Queues image file loaders and runs them one at a time from the head of the list, through a
 * lazily created shared instance. The loader held in _currentLoader blocks the queue until
 * complete or cancel clears it, so every started loader must be reported back through one of them.
 * While scrolling is flagged, run starts nothing; clearing the flag resumes the queue.
 */
package com.garvirio.crema.module.network.downloader;

import java.util.ArrayList;

public class AsyncFileLoaderManager {
    static AsyncFileLoaderManager _instance = null;
    ArrayList<AsyncFileloader> _fileLoaders = new ArrayList<>();
    AsyncFileloader _currentLoader = null;
    boolean _isScrolled = false;

    public static AsyncFileLoaderManager getInstance() {
        if (_instance == null) {
            _instance = new AsyncFileLoaderManager();
        }
        return _instance;
    }

    public AsyncFileLoaderManager() {

    }

    public void clearCanceled() {
        // Walks backwards so that removing an element does not shift the ones not yet visited.
        for (int i = _fileLoaders.size() - 1; i >= 0; i--) {
            AsyncFileloader loader = _fileLoaders.get(i);
            if (loader.isCanceled()) {
                _fileLoaders.remove(loader);
            }
        }
    }

    public void add(AsyncFileloader loader) {
        clearCanceled();

        this._fileLoaders.add(loader);
        run();
    }

    public void setIsScrolled(boolean isScrolled) {
        // Only a change to false triggers run; setting true just stops new loaders from starting,
        // and the one already running continues.
        if (_isScrolled != isScrolled) {
            if (isScrolled == false) {
                this._isScrolled = isScrolled;
                run();
            }
        }

        this._isScrolled = isScrolled;
    }

    public void run() {

        if (_isScrolled == true) return;

        if (this._currentLoader == null) {
            if (_fileLoaders.size() > 0) {
                this._currentLoader = this._fileLoaders.get(0);
                this._currentLoader.start();
            }
        }
    }

    public void complete(AsyncFileloader loader) {
        clearCanceled();

        if(this._fileLoaders.contains(loader)) {
            this._fileLoaders.remove(loader);
        }

        if(this._currentLoader == loader) this._currentLoader = null;
        run();
    }

    public void cancel(AsyncFileloader loader) {
        loader.cancel();
        clearCanceled();
        this._fileLoaders.remove(loader);

        if(this._currentLoader == loader) this._currentLoader = null;

        run();
    }

    /**
     * Cancels every queued loader, including the running one, and empties the queue without
     * starting another.
     */
    public void cancel() {
        for(AsyncFileloader loader : this._fileLoaders) {
            loader.cancel();
        }
        clearCanceled();
        this._currentLoader = null;
        this._fileLoaders.clear();
    }
}
