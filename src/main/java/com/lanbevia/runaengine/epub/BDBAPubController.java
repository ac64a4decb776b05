package com.lanbevia.runaengine.epub;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBApubItem;
import com.lanbevia.runaengine.epubviewer.IBDBaPubListener;

import java.io.IOException;

/**
 * Plays one audio item per BDBApubItem; count is the item number and index the millisecond
 * position within it.
 */
public class BDBAPubController {
    private String bookDir;
    private BDBApub positions;
    private BDBApubItem current;
    public IBDBaPubListener listener;

    public String tag = "BDBaPubController";
    public boolean debug = true;

    private Handler handler = new Handler();

    private boolean playing = false;

    // Reports playback progress once per second while playing
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                if(playing && mediaPlayer != null){
                    listener.onApubPlaying(current.getIndex(), mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

                    current.setiCurrnetState(mediaPlayer.getCurrentPosition());
                    handler.postDelayed(progressTicker, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // -1 reports a failure while polling progress.
                listener.OnErrorCode(-1);
            }
        }
    };

    /**
     * Returns 0 for null or non-numeric text instead of throwing.
     */
    public int parseInt(String sourceStr){
        int value = 0;

        try {
            value = Integer.parseInt(sourceStr);
        }catch (Exception e){
        }

        return value;
    }

    private MediaPlayer mediaPlayer;

    public BDBApubItem getmCurrentApubItem(){
        return current;
    }

    /**
     * Falls back to item 0 when item is out of range, so an empty list leaves current null and the
     * playNextApub call on it throws.
     */
    public void play(int item, int offset){
        if(debug) Log.i(tag,"AudioSetting");

        // Cancels any pending progress tick so two tickers never run against the new player.
        if(progressTicker != null){
            handler.removeCallbacks(progressTicker);
        }

        BDBApubItem item_ = positions.get(item);

        if(item_ == null){
            if(debug) Log.i(tag,"ApubSetting_item == null");
            item_ = positions.get(0);
        }
        current = item_;

        current.setiCurrnetState(offset);

        final String ApubPlayPath = BDBUtil.resolveRelativePath(bookDir, current.getStrFile());
        if(debug) Log.i(tag,"ApubPlayPath :" + ApubPlayPath);

        // Releases the previous player before creating one, so only one MediaPlayer is held at a
        // time.
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try   {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setDataSource(ApubPlayPath);

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if(debug) Log.i(tag,"onError[" + what + "][" + extra);
                    // -3 reports a player error; returning false lets the player also call the
                    // completion listener.
                    listener.OnErrorCode(-3);
                    playing = false;
                    return false;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if(debug) Log.i(tag,"onPrepared");
                    // The item's duration is stored in offset once the media is ready.
                    current.setOffset(mediaPlayer.getDuration());

                    // Resumes at the index given to play(), in milliseconds.
                    mediaPlayer.seekTo(current.getiCurrnetState());

                    listener.onRangeRemoved(current.getIndex(), current.getiCurrnetState(), current.getOffset());

                    // Starts only if playing was set beforehand; Init() clears it, so opening a
                    // book never starts sound.
                    if(playing){
                        mp.start();

                        handler.postDelayed(progressTicker, 1000);
                    }
                }
            });

            // Synchronous prepare, so onPrepared runs during this call, before the completion
            // listener is attached.
            mediaPlayer.prepare();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()  {
                    @Override
                    public void onCompletion(MediaPlayer mp)  {
                        if(debug) Log.i(tag,"onCompletion");

                        // On the last item playback stops and rewinds to its start instead of
                        // advancing.
                        if(current.getIndex() >= positions.size()-1){
                             playing = false;

                            current.setIndex(positions.size()-1);
                            current.setiCurrnetState(0);

                            mediaPlayer.pause();
                            mediaPlayer.seekTo(0);

                            listener.onUpdate();
                        }
                        else if(playing){
                            playNextApub();
                        }
                    }
                }
            );

        }
        catch (IllegalArgumentException e)   {
            playing = false;
            e.printStackTrace();
            mediaPlayer = null;
        }
        catch (SecurityException e)   {
            playing = false;
            e.printStackTrace();
            mediaPlayer = null;
        }
        catch  (IllegalStateException e)    {
            mediaPlayer = null;
            e.printStackTrace();
            listener.OnErrorCode(-3);
            playing = false;
        }
        catch(IOException e)    {
            e.printStackTrace();
            mediaPlayer = null;
            listener.OnErrorCode(-4);
            playing = false;
        }
    }

    /**
     * Sets the position to resume from; must be called before Init(), which reads current without
     * a null check.
     */
    public void initPosAndINdex(int Apub_index, String Apub_offsetStr){
        current = new BDBApubItem();
        current.setIndex(Apub_index);
        current.setiCurrnetState(parseInt(Apub_offsetStr));
    }

    public void Init(BDBApub items, String rootPath, IBDBaPubListener listener_){
        positions = items;
        bookDir = rootPath;
        listener = listener_;

        playing = false;

        play(current.getIndex(), current.getiCurrnetState());
    }

    /**
     * Moves to the playNextApub item and returns its label, or null when there is no list; on the last
     * item it replays that item from 0.
     */
    public String playNextApub(){
        int next_index = current.getIndex();

        // Advance to the following item, clamped to the last one
        if(positions != null){
            next_index++;

            if(next_index >= positions.size()){
                next_index = positions.size() - 1;
            }
        }
        else{
            next_index = -1;
        }

        if(next_index < 0){
            // -2 reports that no item list has been opened.
            listener.OnErrorCode(-2);
            playing = false;
            return null;
        }
        else{
            BDBApubItem item = positions.get(next_index);

            if(current == null){
                current = item;
            }

            if(item != null){
                play(next_index,0);

                return item.getStrFile();
            }
        }

        return null;
    }

    public String playPrevApub(){
        int prev_index = current.getIndex() - 1;
        if(positions == null || prev_index < 0){
            return null;
        }
        play(prev_index, 0);
        return current.getStrFile();
    }

    public void playApub(){
        if(mediaPlayer != null){
            playing = true;
            mediaPlayer.start();
            handler.postDelayed(progressTicker, 1000);
        }
    }

    public void pauseApub(){
        playing = false;
        handler.removeCallbacks(progressTicker);
        if(mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void stopApub(){
        pauseApub();
        if(mediaPlayer != null)
            mediaPlayer.seekTo(0);
    }

    public void endApub(){
        pauseApub();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isApubPlaying(){
        return playing;
    }

    public void moveApubSeekTo(int position){
        if(mediaPlayer != null){
            mediaPlayer.seekTo(position);
            current.setiCurrnetState(position);
        }
    }

    /**
     * Plays the given list item; with autoPlay 1 playback starts at once.
     */
    public void setApub(int useList, int autoPlay){
        playing = autoPlay == 1;
        play(useList, 0);
    }
}
