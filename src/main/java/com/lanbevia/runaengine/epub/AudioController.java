package com.lanbevia.runaengine.epub;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.lanbevia.runaengine.common.ResourceLoader;
import com.lanbevia.runaengine.epubviewer.ReadingPosition;
import com.lanbevia.runaengine.epubviewer.ReadingProgressListener;

import java.io.IOException;

/**
 * Plays one audio item per ReadingPosition; count is the item number and index the millisecond
 * position within it.
 */
public class AudioController {
    private String bookDir;
    private ReadingPositionList positions;
    private ReadingPosition current;
    public ReadingProgressListener listener;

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
                    listener.onRangeChanged(current.getCount(), mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

                    current.setIndex(mediaPlayer.getCurrentPosition());
                    handler.postDelayed(progressTicker, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // -1 reports a failure while polling progress.
                listener.onIndexChanged(-1);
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

    public ReadingPosition getCurrent(){
        return current;
    }

    /**
     * Falls back to item 0 when item is out of range, so an empty list leaves current null and the
     * next call on it throws.
     */
    public void play(int item, int offset){
        if(debug) Log.i(tag,"AudioSetting");

        // Cancels any pending progress tick so two tickers never run against the new player.
        if(progressTicker != null){
            handler.removeCallbacks(progressTicker);
        }

        ReadingPosition item_ = positions.get(item);

        if(item_ == null){
            if(debug) Log.i(tag,"ApubSetting_item == null");
            item_ = positions.get(0);
        }
        current = item_;

        current.setIndex(offset);

        final String ApubPlayPath = ResourceLoader.resolvePath(bookDir, current.getLabel());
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
                    listener.onIndexChanged(-3);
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
                    mediaPlayer.seekTo(current.getIndex());

                    listener.onRangeRemoved(current.getCount(), current.getIndex(), current.getOffset());

                    // Starts only if playing was set beforehand; open() clears it, so opening a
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
                        if(current.getCount() >= positions.size()-1){
                             playing = false;

                            current.setCount(positions.size()-1);
                            current.setIndex(0);

                            mediaPlayer.pause();
                            mediaPlayer.seekTo(0);

                            listener.onUpdate();
                        }
                        else if(playing){
                            next();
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
            listener.onIndexChanged(-3);
            playing = false;
        }
        catch(IOException e)    {
            e.printStackTrace();
            mediaPlayer = null;
            listener.onIndexChanged(-4);
            playing = false;
        }
    }

    /**
     * Sets the position to resume from; must be called before open(), which reads current without
     * a null check.
     */
    public void setPosition(int Apub_index, String Apub_offsetStr){
        current = new ReadingPosition();
        current.setCount(Apub_index);
        current.setIndex(parseInt(Apub_offsetStr));
    }

    public void open(ReadingPositionList items, String rootPath, ReadingProgressListener listener_){
        positions = items;
        bookDir = rootPath;
        listener = listener_;

        playing = false;

        play(current.getCount(), current.getIndex());
    }

    /**
     * Moves to the next item and returns its label, or null when there is no list; on the last
     * item it replays that item from 0.
     */
    public String next(){
        int next_index = current.getCount();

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
            listener.onIndexChanged(-2);
            playing = false;
            return null;
        }
        else{
            ReadingPosition item = positions.get(next_index);

            if(current == null){
                current = item;
            }

            if(item != null){
                play(next_index,0);

                return item.getLabel();
            }
        }

        return null;
    }
}
