/*
 * Wraps a CVoiceText engine in a single shared instance that checks or downloads a license, loads
 * the voice database, turns text into a PCM file and streams that file to an AudioTrack at 16000
 * Hz, mono, 16-bit. Playback runs on a worker thread: bufferThread calls vtFile, which synthesizes
 * and then calls vtPlay, while pauseTTS, replayTTS and stopTTS steer that loop through the shared
 * mIsPauseTTS flag and the byte counters mOverallBytes and markBytes. Results go back through a
 * TTSPlayerImpl listener, and a Handler reacts to message 103 by loading the database. A partial
 * wake lock and a notification are kept while audio plays.
 */
package kr.co.evvitia.comm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import kr.co.evvitia.common.IVTUtilDefine;
import kr.co.evvitia.common.VwException;
import kr.co.evvitia.voicetext.CVoiceText;

/**
 * Instances come only from getTTSPlayer, since the constructor is private.
 */
public class TTSPlayer implements IVTDefine, IVTUtilDefine {
    private CVoiceText vt = null;
    private String ttsFileName = null;
    /**
     * Both paths are read from string resources in the constructor; file names are appended with
     * no separator, so mLicensePath must end with one.
     */
    private String mTtsDbPath = null;
    private String mLicensePath = null;
    public static String LICENSE_NAME = "verification.txt";
    public static String DEVICE_INFO_NAME = "deviceInfo.txt";    
    private boolean mIsLicensed = false;
    
    private String CD_KEY = "XXXX-XXXX-XXXX-XXXX-XXXX";
    
    /**
     * -1 means no speaker chosen yet; vtCheckLisense then calls selectEngine before checking the
     * license.
     */
    private int mSpeakerId = -1;
    
    public static final int JIHUN = 18;
    public static final int JULIE = 103;
    public static final int JAMES = 104;
    public static final int HYERYUN = 14;
    
    TTSPlayerImpl mListener;
    AudioTrack mTTSAudio = null;
    /**
     * mSpeed and mPitch stay -1 until setTTSSetting and are passed unchanged to vtTextToFile.
     */
    int mSpeed = -1;
    int mPitch = -1;
    boolean mIsTTSUiPlaying = false;
    /**
     * Set true only when vtLoadTTS returns 0 and cleared by unloadTTS; vtCheckLisense uses it to
     * avoid loading twice.
     */
    boolean mLoadedTTSDb = false;
    public static final int AUDIOFOCUS_LOSS = -100;
    PowerManager.WakeLock mWakeLock;
    
    private int ttsListSize;
    private static final int NOTICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL = "tts";
    NotificationManager mNotificationManager;
    
    Context mContext;
    public static String speakerDebug = "";
    
    AudioManager mAudioManager;
    
    int mplayBackHeadPosition;
    /**
     * mOverallBytes counts PCM bytes consumed in the current vtPlay run, skipped plus written, and
     * markBytes keeps that count from the last pause. For example, pausing after 6400 written
     * bytes sets markBytes to 6400 and mOverallBytes to 0.
     */
    int mOverallBytes = 0;
    int markBytes = 0;
    byte[] ttsBuf = null;
    int offset = 0;
    int nBytesRead = 0;
    boolean started = false;
    static int TTS_DEFAULT_PERCENT = 100;
    
    static TTSPlayer mTTSPlayer;
    /**
     * Set by pauseTTS and stopTTS, read by the play loop on every pass to stop early, and cleared
     * by replayTTS and releaseTTS.
     */
    boolean mIsPauseTTS;

    private TTSPlayer(Context context) {
        mContext = context;
        mTtsDbPath = mContext.getResources().getString(R.string.tts_db_path);
        mLicensePath = mContext.getResources().getString(R.string.tts_license_path);
        // mHandler is a field initializer, so it already exists when it is handed over here; the
        // no-argument Handler binds to this thread's Looper, so the constructor must run on a
        // thread that has one.
        vt = new CVoiceText(mContext, mHandler);
        // The same 16000 Hz mono 16-bit format is used in vtPlay, and this size sets both the
        // track buffer and each file read.
        minSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TTSPlayer");
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        
        String language = null; //setting TTS Engine
        selectEngine(language);
    }
    /**
     * Creates the instance on the first call; later calls ignore the context argument.
     */
    public static TTSPlayer getTTSPlayer(Context context){
        if ( mTTSPlayer == null ) {
            mTTSPlayer = new TTSPlayer(context);
        }
        return mTTSPlayer;
    }
    
    /**
     * Returns null until getTTSPlayer(Context) has run once.
     */
    public static TTSPlayer getTTSPlayer(){
        return mTTSPlayer;
    }
    
    public void setListener(TTSPlayerImpl listener) {
        mListener = listener;
    }
    
    public boolean getTTSUiPlaying() {
        return mIsTTSUiPlaying;
    }

    public void setTTSUiPlaying(boolean yn) {
        mIsTTSUiPlaying = yn;
    }
    /**
     * Returns the vtCheckLicense code, or -1000 when a Resources.NotFoundException or VwException
     * is thrown first. A result of 0 with the device info file present loads the database once;
     * any other result creates the license directory if needed and calls vtLicenseDownload.
     */
    public int vtCheckLisense() {
        
        int rtnValue = -1000;
        
        try {
            File dirs = new File(mLicensePath);
            File info = new File(mLicensePath + DEVICE_INFO_NAME);
            
            if(vt != null) {
                // mIsLicensed starts false and is set only here, so a 103 message that arrives
                // before this method has run loads nothing.
                mIsLicensed = vt.vtIsLicenseExist(mLicensePath);
                if(mIsLicensed ) {
                    File verText = new File(mLicensePath + LICENSE_NAME);
                    // When the engine reports a license but the verification file is absent, the
                    // license is reset and its state read again.
                    if(! verText.exists()) {
                        vt.vtResetLicense();
                        mIsLicensed = vt.vtIsLicenseExist(mLicensePath);
                    }
                }
            }
            // readLicense returns null when the file is missing, and that null goes straight into
            // vtCheckLicense.
            byte[] license = readLicense();
            if( mSpeakerId == -1){
                String language = null; //setting TTS Engine
                selectEngine(language);
            }
            rtnValue = vt.vtCheckLicense(mSpeakerId, license);
            Log.e(">>>>", "TTSPlayer vtCheckLicense result = " + rtnValue + " /mSpeakerId:" + mSpeakerId);
            
            if( rtnValue == 0 && info.exists() == true){
                if(! mLoadedTTSDb )
                    vtLoadTTS();
            } else {
                if( !dirs.exists() )
                    dirs.mkdirs();
                Log.e(">>>>", "vt license download");
                vt.vtLicenseDownload(CD_KEY, mLicensePath);
                
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (VwException e1) {
            e1.printStackTrace();
        }
        return rtnValue;  
    }
    /**
     * Reads the whole verification file into an array sized by File.length() with one read call,
     * and returns null when the file cannot be opened or read.
     */
    private byte[] readLicense() {
        byte[] license;
        File verText = new File(mLicensePath + LICENSE_NAME);
        FileInputStream fis = null;
        try{
            
            fis = new FileInputStream(verText);
            license = new byte[(int)verText.length()];
            fis.read(license, 0, license.length);                
        } catch(FileNotFoundException e) {
            license = null;
            e.printStackTrace();
        } catch(IOException e) {
            license = null;
            e.printStackTrace();
        } finally {
            try {
                fis.close();                        
            } catch (Exception e) {}
            fis = null;                
        }
        return license;
    }
    
    
    /**
     * Ignores language and selects speaker 18, the same value as JIHUN.
     */
    private void selectEngine(String language) {
       mSpeakerId = 18;
    }
    
    /**
     * Clears mLoadedTTSDb first, so it is true only after a load that returned 0. Any exception
     * yields -100, the value of AUDIOFOCUS_LOSS, which initTTS treats as failure like any nonzero
     * code.
     */
    public int vtLoadTTS(){
        try{
            mLoadedTTSDb = false;
            int rtnValue;
            rtnValue = vt.vtLOADTTSEXT(mTtsDbPath, mSpeakerId, mLicensePath);
            android.util.Log.d("qq", "qq vtLoadTTS() : vtLOADTTS2 rtnValue: " + rtnValue);
            
            if ( rtnValue == 0 ) 
                mLoadedTTSDb = true;
            
            return rtnValue;
        } catch ( Exception e ) { 
            e.printStackTrace();
        }
        return AUDIOFOCUS_LOSS;
    } 
    
    
    public void setSpeakerId(int speakerId) {
        mSpeakerId = speakerId;
   }
    
    /**
     * Each call starts a new worker and overwrites mThread, so releaseTTS can interrupt only the
     * latest one.
     */
    public void bufferThread(final String text, int listSize){
        ttsListSize = listSize;
        mThread = new Thread( new Runnable() {
            @Override
            public void run() {
                vtFile( text );
            }
        });
        mThread.start();
        
    }
    
    /**
     * Shares this object's lock with vtPlay, so synthesis and playback from different workers
     * never overlap. When audio focus is refused it returns without telling the listener. The old
     * tts.pcm is deleted before synthesis so playback cannot pick up a stale file. A return of 1
     * plays the file on this same thread; any other value goes to vtPlayError, so setListener must
     * have been called first.
     */
    private synchronized void vtFile(String txt) {
        Log.v("qq", "qq TTSPlayer vtFile text:"+txt);
        int ret = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            return;
        }
        try{ 
            ttsFileName = mLicensePath + "tts.pcm";
            File ttsFile = new File( ttsFileName ); 
            if( ttsFile.exists() )
                ttsFile.delete();
            
            final int rtnValue = vt.vtTextToFile(mSpeakerId, 0, txt, ttsFileName, mPitch, mSpeed, -1, -1, -1);
            if ( rtnValue == 1 )
                vtPlay();
            else {
                mListener.vtPlayError(rtnValue);
            }
            
        } catch ( VwException e ) { 
            e.printStackTrace();
        }
    }        
    
    //Plays the synthesized PCM file, resuming after markBytes when paused before
       private synchronized void vtPlay(){
               // Runs on a worker thread, either from vtFile or from replayTTS.
               int ret = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
               if(ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                   return;
               }
               // The wake lock and its notification are taken before reading and are released only
               // by pauseTTS or stopTTS.
               acquireWakeLock();
               int bytes = 0;
               FileInputStream fis = null;
               try {
                   if ( Thread.currentThread().isInterrupted() )
                       return;
                   File pcm = new File(ttsFileName);
                   // The file length is kept so the end check can tell whether the whole file was
                   // consumed.
                   bytes = (int)pcm.length();
                           
                   fis = new FileInputStream(pcm);
                   // The track is created once and reused across runs until unloadTTS releases it
                   // and sets it to null.
                   if (mTTSAudio == null)
                       mTTSAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                   
                   ttsBuf = new byte[minSize];
                   
                   boolean started = false;
                   do {
                       try {
                           nBytesRead = fis.read(ttsBuf, 0, ttsBuf.length);
                       } catch ( IOException e ) {
                           break;
                       }
                       
                       if ( nBytesRead >= 0 ) {
                           // Skipping moves a whole buffer at a time, so playback resumes at the
                           // first buffer boundary at or past markBytes. With 1000-byte reads and
                           // markBytes 2500, reads one to three are skipped as the count goes
                           // 1000, 2000, 3000, and the fourth read is the first one written. The
                           // continue still evaluates the loop condition.
                           if ( mOverallBytes < markBytes ) {
                               mOverallBytes += nBytesRead;
                               continue;
                           } else {
                               if (!mIsPauseTTS) {
                                   // play() is called at most once per run and only while the UI
                                   // flag is set; otherwise data is written to a track that is not
                                   // playing.
                                   if ( !started && mIsTTSUiPlaying ) {
                                       mTTSAudio.play();
                                       started = true;
                                   }
                               }
                           }
                           
                           // In stream mode write() blocks and returns the number of bytes
                           // written, which advances the position count.
                           mOverallBytes += mTTSAudio.write(ttsBuf, 0, nBytesRead);
                       }
                   } while ( nBytesRead > 0 && !mIsPauseTTS && !Thread.currentThread().isInterrupted()); 
                   
                   // A run interrupted, for example by releaseTTS, ends here without the end
                   // callback, while the finally block still closes the file.
                   if (Thread.currentThread().isInterrupted()) return;
                   
                   // Only a run that reached the end of the file without a pause resets the
                   // counters; a paused run keeps markBytes for replayTTS.
                   if (!mIsPauseTTS && bytes == mOverallBytes ) {
                       releaseTTS();
                   }
               } catch (Exception e) {
                   releaseTTS();
                   mListener.vtPlayError(-1);
                   e.printStackTrace();
               } finally {
                   if (fis != null) {
                       try {
                           fis.close();
                           // Resetting here makes every run count from zero, which is why a
                           // resumed run has to skip forward to markBytes.
                           mOverallBytes = 0;
                       } catch ( IOException e ) {
                           e.printStackTrace();
                       }
                   }
               }
               // The end callback runs on mHandler's thread and is skipped when the loop stopped
               // because of a pause.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       if (!mIsPauseTTS) {
                           mListener.vtVtPlayEnd();
                       }
                   };
               });
       }

       public void setTTSSetting(int speakerId, int speed, int pitch) {
           mSpeakerId = speakerId;
           mSpeed = speed;
           mPitch = pitch;
       }
    
       public AudioTrack getCurrentAudio() {
           return mTTSAudio;
       }
    
       public int getTTSPlayState() {
           // PLAYSTATE_STOPPED is reported when no track exists yet or after unloadTTS.
           if (mTTSAudio == null)
               return AudioTrack.PLAYSTATE_STOPPED;
           return mTTSAudio.getPlayState();
       }
       
       /**
        * Returns false when there is no track or pausing throws. The worker sees mIsPauseTTS at
        * its next loop check, after its current write returns.
        */
       public boolean pauseTTS() {
           try {
               releaseWakeLock();
               mIsPauseTTS = true;
               if ( mTTSAudio != null ) {
                   if (mTTSAudio.getState() == AudioTrack.STATE_INITIALIZED) {
                       // Keeps the position for replayTTS and zeroes the running count.
                       markBytes = mOverallBytes;
                       mOverallBytes = 0;
                       
                       mTTSAudio.flush();
                       mTTSAudio.pause();
                   }
               } else {
                   return false;
               }
           } catch ( Exception e ) {
               e.printStackTrace();
               return false;
           }
           return true;
       }
       
       /**
        * After pausing the track, releaseTTS interrupts the worker, clears both counters and sets
        * mIsPauseTTS back to false, so isAvailableReplay returns false and the next play starts
        * from the beginning of the file.
        */
       public void stopTTS() {
           mIsPauseTTS = true;
           if ( mTTSAudio != null && mTTSAudio.getState() == AudioTrack.STATE_INITIALIZED) {
               mTTSAudio.flush();
               mTTSAudio.pause();
           }
           releaseTTS();
           releaseWakeLock();
       }
       
       public boolean isAvailableReplay() {
           return ( mTTSAudio != null && mIsPauseTTS );
       }
       
       /**
        * Only a paused player that has a track can resume; a new worker runs vtPlay on the
        * existing tts.pcm, which skips ahead to markBytes. Returns true even if starting the
        * thread throws.
        */
       public boolean replayTTS() {
           if ( mTTSAudio == null || !mIsPauseTTS ) {
               return false;
           }
           try {
               mIsPauseTTS = false;
               mThread = new Thread( new Runnable() {
                   @Override
                   public void run() {
                       vtPlay();
                   }
               });
               mThread.start();
           } catch (Exception e) {
               e.printStackTrace();
           }
           return true;
       }
            
       /**
        * Shared reset used by stopTTS, unloadTTS and a run that played the whole file.
        */
       private void releaseTTS() {
           if ( mThread != null ) {
               mThread.interrupt();
           }
           mplayBackHeadPosition = 0;
           mOverallBytes = 0;
           markBytes = 0;
           mIsPauseTTS = false;
       }
       
       /**
        * Releases the AudioTrack so the next vtPlay builds a new one, then unloads the current
        * speaker and clears mLoadedTTSDb so a later vtCheckLisense with a valid license loads it
        * again.
        */
       public void unloadTTS() {
           if (mTTSAudio != null) {
               try {
                   if (mTTSAudio.getState() == AudioTrack.STATE_INITIALIZED) {
                       mTTSAudio.flush();
                       mTTSAudio.stop();
                       mTTSAudio.release();
                   }
                   mTTSAudio = null;
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }

           try {
               vt.vtUNLOADTTS(mSpeakerId);
               mLoadedTTSDb = false;
           } catch ( VwException e ) {
               e.printStackTrace();
           }
           releaseTTS();
       }
       
       
       /**
        * Callbacks arrive on several threads: vtPlayError from the worker in vtFile and vtPlay and
        * from the focus listener, vtVtPlayEnd and vtLicenseDownloaded from mHandler's thread.
        */
       public interface TTSPlayerImpl  {
           public void vtPlayError(int nErrorType);
           public void vtVtPlayEnd();
           public void vtPlayEnd();
           public void vtLicenseDownloaded();
           public void vtMediaButtonPlay();
           public void vtMediaButtonPause();
       }
       
       /**
        * Only message 103 is handled; it loads the database and notifies the listener when the
        * last license check found a license.
        */
       private Handler mHandler = new Handler() {
           public void handleMessage(Message msg) {
               switch ( msg.what ) {
               case 103:                   
                   if ( mIsLicensed ) {
                       vtLoadTTS();
                       mListener.vtLicenseDownloaded();
                   }
                   break;
                   
               default:
                   break;
               }
          }
          
       };
       
       /**
        * The notification is shown only when the lock is actually acquired, and releaseWakeLock
        * hides it only when the lock was held, so the two stay paired.
        */
       private void acquireWakeLock() {
           if ( mWakeLock != null ) {
               if ( !mWakeLock.isHeld() ) {
                   mWakeLock.acquire();
                   showNotification();
               }
           }
       }
       
       private void releaseWakeLock() {
           if ( mWakeLock != null ) {
               if ( mWakeLock.isHeld() ) {
                   mWakeLock.release();
                   hideNotification();
               }
           }
       }
       
       /**
        * On Android 8 and later the channel is created before every notify; creating a channel
        * that already exists again does not make a second one.
        */
       private void showNotification(){

           // Since Android 8 a notification is shown only on a channel.
           android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL);
           builder.setSmallIcon(R.drawable.btn_tts_nor);

           Notification mNoti = builder.build();
        
           
           if ( mNotificationManager == null )
               mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
               mNotificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "TTS", NotificationManager.IMPORTANCE_LOW));
           mNotificationManager.notify( 99, mNoti); // 알림을 전달하기 위한 식별자
           
       }
       
                
       /**
        * Uses id 99, the same id showNotification posts under.
        */
       public void hideNotification(){
           if ( mNotificationManager != null ) {
               mNotificationManager.cancel(99);
           }
       }
       
       /**
        * Set in the constructor from AudioTrack.getMinBufferSize.
        */
       int minSize;
       
       /**
        * With db false nothing is loaded and the result is true; with db true the result is true
        * only when vtLoadTTS returns 0. The current speaker, speed and pitch are written back
        * unchanged.
        */
       public boolean initTTS(final boolean db, final boolean speed, final boolean pitch) {
           try {
               setSpeakerId(mSpeakerId);
                int error = 0;
               if (db) {
                   error = vtLoadTTS();
               }
               
               if ( error == 0 ) {
                   setTTSSetting(mSpeakerId, mSpeed, mPitch);
                   return true;
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
           return false;
       }
       
       public int getCurrentSpeakerId() {
           return mSpeakerId;
       }
       
       public CVoiceText getCVoiceText() {
           return vt;
       }
       Thread mThread;
       /**
        * Media button events are only forwarded to the listener, with no change to playback here.
        */
       public void onMediaButtonPlay() {
           mListener.vtMediaButtonPlay();
       }
       
       public void onMediaButtonPause() {
           mListener.vtMediaButtonPause();
       }
       
       
       /**
        * Only a permanent focus loss reaches the listener, as vtPlayError with AUDIOFOCUS_LOSS
        * (-100); gains and transient losses are ignored, so playback goes on.
        */
       AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
           public void onAudioFocusChange(int focusChange) {
               switch ( focusChange ) {
               case AudioManager.AUDIOFOCUS_GAIN:
                   break;
                   
               case AudioManager.AUDIOFOCUS_LOSS:
                   mListener.vtPlayError(AUDIOFOCUS_LOSS);
                   break;
                   
               case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
               case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                   break;    
               }
           }
       };
    
   }
