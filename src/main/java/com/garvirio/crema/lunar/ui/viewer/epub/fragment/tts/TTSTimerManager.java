/*
 * Keeps one shared text-to-speech repeat flag and a start and end page, which read -1 until set
 * and return to -1 on reset.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

public class TTSTimerManager {
    /**
     * Created on the first getInstance call, then reused by every later call.
     */
    private static TTSTimerManager instance = null;
    private boolean isRepeat = false;
    /**
     * -1 marks no page chosen; the setters store any int unchecked.
     */
    private int startPage = -1;
    private int endPage = -1;

    private TTSTimerManager() {

    }

    public static TTSTimerManager getInstance() {
        if (instance == null) {
            instance = new TTSTimerManager();
        }
        return instance;
    }

    public int getEndPage() {
        return endPage;
    }

    public int getStartPage() {
        return startPage;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    /**
     * Restores the field initializers' defaults.
     */
    public void reset(){
        isRepeat = false;
        startPage = -1;
        endPage = -1;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }
}
