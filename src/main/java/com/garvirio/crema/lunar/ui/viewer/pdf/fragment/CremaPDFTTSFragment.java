/*
 * Runs a read-aloud panel over a PDF page view: it takes the text paragraphs of the visible page,
 * turns each piece into a 16 kHz PCM file through the CVoiceText engine, and plays that file with
 * an AudioTrack while the page view highlights the paragraph being read. Control moves through
 * setVtEngineState, a state machine keyed on EngineState: START checks the license,
 * LICENSE_SUCCESS queues and hands out text, LOADED synthesizes, and MAKE_FILE starts a playback
 * thread. When a piece finishes, the playback thread posts back to mHandler to request the next
 * one. The paragraph queue, the text-piece queue, paragraphIndex and mVtEngineState are the shared
 * state that all of these steps read and change. The buttons, phone-call broadcasts, audio-focus
 * loss and screen-off callbacks all act by pausing, stopping or re-routing this loop.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.VolumeSeekBarManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_SETTING;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertDialog;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertdialog_autoSpeaker;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

import kr.co.evvitia.comm.MediaButtonIntentReceiver;
import kr.co.evvitia.comm.TTSPlayer;
import kr.co.evvitia.common.VwException;
import kr.co.evvitia.voicetext.CVoiceText;

import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.view.pdf.PDFView;

/**
 * Fragment for the read-aloud control panel. It owns the voice engine, the playback thread, the
 * wake lock and the media-button registration for as long as its view exists.
 */
public class CremaPDFTTSFragment extends CremaFragment {

    /**
     * Tag for this fragment, taken from the class's simple name.
     */
    public static String FRAGMENT_ID = CremaPDFTTSFragment.class.getSimpleName();

    /**
     * Static flag shared by every instance. It is set false at the start of onCreateView, set true
     * only once the voice database file is found, and cleared again in onDestroyView.
     */
    public static boolean isVisible = false;

    private ImageView mBtnSoundControl;

    /**
     * Book whose tts field decides in VT_ENGINE_START whether the engine is started at all, and
     * which isTTSenable checks before playback is toggled.
     */
    public BookInfo bookInfo;

    private static final String LOGTAG = "ebookviewer";

    private TextView mTTS_CurentPage;
    private TextView mTTS_TotalPage;
    private RelativeLayout mllSoundControl;
    private SeekBar mVolumeSeekBar;
    private ImageView mBtnVolumePlus;
    private ImageView mBtnVolumeMinus;

    /**
     * Return value vtFile keeps when vtTextToFile throws. It differs from 1 and -4, so the LOADED
     * step treats it as a failure.
     */
    public static final int  AUDIOFOCUS_LOSS    = -100;
    private TextView          textTitle;

    /**
     * Page view found in the activity layout. It supplies page numbers and paragraph lists, and it
     * performs the highlighting and page turns.
     */
    private PDFView pdfView;
    private HashMap<Integer, String> outlineMap = new HashMap<Integer, String>();
    private int              idx;

    private TTS_alertDialog   mTTS_Setting_SPEED;
    /**
     * Voice settings (speaker, pitch, speed, auto language change, page limits). They are read in
     * onCreateView and replaced when the setting dialog is confirmed.
     */
    private TTS_SETTING       mTts_SETTING;
    private TextView          mtv_SpeakerName_Speed;

    private TTS_alertdialog_autoSpeaker mTTS_alertdialog_autoSpeaker;

    private ImageView         mPlayStop;
    private ImageView         mPlayNext;
    private ImageView         mPlayPrev;

    /**
     * Queue of text pieces still to be spoken for the current paragraph. It holds one entry, or
     * several when splitString breaks a paragraph into English and non-English runs.
     */
    private LinkedList<TTSData> ttsStringList;

    /**
     * Paragraphs of the current page (or page pair) in reading order, filled by initPageText and
     * indexed by paragraphIndex.
     */
    private LinkedList<paragraphData> paragraphDatas;

    private VolumeSeekBarManager mVolumeSeekBarManager;

    /**
     * Piece being synthesized and played. VELUE_CHANGE reuses it so the same text is spoken again
     * with new settings.
     */
    private TTSData currentTtsData;

    /**
     * When non-null, paragraphs are skipped until one contains this text, and then it is cleared.
     * For example, with "chapter" set, paragraphs 0 and 1 lacking it are passed over and reading
     * starts at paragraph 2.
     */
    public String startText;

    /**
     * Position in paragraphDatas. -1 means no paragraph is taken yet, because each fetch
     * increments it before reading.
     */
    private int paragraphIndex = -1;

    /**
     * Set by changeScreenOffCall so that the next onResume pauses audio and resets the play
     * button.
     */
    private boolean isWakeFromSleepCartaPlus = false;

    /**
     * Steps of the read-aloud loop. setVtEngineState dispatches on the requested step, while
     * mVtEngineState records the step the loop is in.
     */
    public enum EngineState {
        VT_ENGINE_START,
        VT_ENGINE_LICENSE_SUCCESS,
        VT_ENGINE_LOADED,
        VT_ENGINE_MAKE_FILE,
        VT_ENGINE_VELUE_CHANGE,
        VT_ENGINE_STOP
    }

    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that builds the fragment. The engine posts to it, and every continuation posted from the
     * playback thread runs on it.
     */
    private Handler              mHandler   = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // license success message from the voice engine
                case 103:
                    // Messages arrive here because this handler is passed to the CVoiceText
                    // constructor in onCreateView.
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                    break;
            }
        }

    };

    /**
     * The CVoiceText engine instance created in onCreateView. Licensing, loading, synthesis and
     * unloading all go through it.
     */
    private CVoiceText       vt         = null;
    private String           CD_KEY     = Constants.TTS_CD_KEY;
    private String           mTtsDbPath = null;
    private String ttsFileName = null;
    private String           mLicensePath  = null;
    /**
     * Current loop step. The LICENSE_SUCCESS branch, vtPlay's wait loop and its posted
     * continuation read this value to choose what happens next.
     */
    private EngineState      mVtEngineState;
    public static String LICENSE_NAME = Constants.TTS_LICENSE_NAME;

    boolean mIsLicensed = false;
    /**
     * True once vtLOADTTSEXT has returned 0. unloadTTS clears it, so vtCheckLisense loads the
     * database again on the next start.
     */
    private boolean             mLoadedTTSDb = false;

    int mOverallBytes = 0;
    int markBytes = 0;

    byte[] ttsBuf = null;
    int offset = 0;
    int nBytesRead = 0;
    int minSize;

    /**
     * Partial wake lock created in onCreateView. It is held only while a piece is being played,
     * between acquireWakeLock and releaseWakeLock.
     */
    PowerManager.WakeLock mWakeLock;


    public TextView tvTTSClose;
    /**
     * True until onCreateView runs and again after onDestroyView. The delayed engine start checks
     * it so that it does nothing once the view is gone.
     */
    public boolean isDestroy = true;

    /**
     * Last page that may be read. It starts as the page count, can be lowered through showTTSPage,
     * and initPageText closes the panel once the current page passes it.
     */
    int mTTSLimitPage;



    AudioManager mAudioManager;
    NotificationManager mNotificationManager;
    ComponentName mMediaButtonReceiver;

    /**
     * One listener shared by all panel buttons; it dispatches on the clicked view's id.
     */
    View.OnClickListener TTS_OnClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_sound_control:
                    // The sound-control button toggles its own selected state. While the volume
                    // panel is open the book title is hidden, and when the panel closes the title
                    // is shown again.
                    mBtnSoundControl.setSelected(!mBtnSoundControl.isSelected());
                    textTitle.setVisibility(View.VISIBLE);
                    if(mBtnSoundControl.isSelected()){
                        mllSoundControl.setVisibility(View.VISIBLE);
                        textTitle.setVisibility(View.INVISIBLE);
                    } else {
                        mllSoundControl.setVisibility(View.GONE);
                    }
                    break;
                // Opens the voice and speed dialog.
                case   R.id.LinearLayout_TTS_VoiceChange:
                    showSettingDialog();
                    break;
                case R.id.LinearLayout_TTS_pageChange:
                    // Asks for the last page to read.
                    showTTSPage();
                    break;
                case R.id.tv_tts_end:
                    // Releases audio and the voice database before leaving, then puts the window
                    // back to full screen.
                    unloadTTS();
                    popBackStack();
                    if(getActivity() != null && getActivity().getWindow() != null) {
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    break;
                case R.id.imageButton_tts_PlayStop:
                    // No action while isTTSenable rejects the book.
                    if(!isTTSenable(bookInfo, true)){
                        return;
                    }

                    // The choice depends on the button state in mIsTTSUiPlaying, not on the
                    // AudioTrack alone. A track that exists but is neither paused nor playing is
                    // left untouched.
                    if(getTTSUiPlaying() == false) {
                        if((ttsAudio != null) && (ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
                            Log.v("qq", "qq CremaPDFTTSFragment test imageButton_tts_PlayStop ttsAudio . play");
                            // reloadStaticData moves a static track's playback head back to the
                            // start of its buffer, so resuming replays the current piece from its
                            // beginning.
                            ttsAudio.reloadStaticData();
                            ttsAudio.play();
                            setTTSPlayButton(true);
                        }
                    }else {
                        Log.v("qq", "qq onKey  ttsAudio22:" + ttsAudio);
                        if(ttsAudio != null) {
                            Log.v("qq", "qq onKey  ttsAudio play > pause .getPlayState():" + ttsAudio.getPlayState());
                        }

                        // Pausing keeps vtPlay's wait loop running, because that loop also
                        // continues in the paused state.
                        if((ttsAudio != null) && (ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)) {
                            Log.v("qq", "qq CremaPDFTTSFragment test imageButton_tts_PlayStop ttsAudio . pause");
                            ttsAudio.pause();
                            setTTSPlayButton(false);
                        }
                    }
                    break;
                case R.id.imageButton_tts_prev:
                    // Stopping the track ends vtPlay's wait loop. Its posted continuation then
                    // runs on the handler after this click returns, so it sees the index lowered
                    // on the next line and increments it once.
                    manualNextAndPrev();
                    // Net effect is one paragraph back. For example, index 3 becomes 1, and the
                    // continuation raises it to 2. From index 1 it becomes -1 and then 0, which
                    // replays the first paragraph.
                    paragraphIndex = paragraphIndex - 2;
                    // From index 0 the value becomes -2. vtPlay's continuation requires at least
                    // -1, so it does nothing, and the loop restarts from the previous page through
                    // the START state.
                    if(paragraphIndex <= -2){
                        mVtEngineState = EngineState.VT_ENGINE_START;
                        pdfView.prevPage();
                    }
                    break;
                case R.id.imageButton_tts_next:
                    // Drops the rest of the current paragraph. The continuation posted by vtPlay
                    // then increments paragraphIndex to the next paragraph.
                    manualNextAndPrev();
                    break;
                case R.id.iv_tts_vol_plus:
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // Changes the system music volume by one step, shows the system volume UI, and
                    // then syncs the seek bar to the resulting level.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    mVolumeSeekBar.setProgress(((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
                    break;
                case R.id.iv_tts_vol_minus:
                    AudioManager vlAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    vlAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    mVolumeSeekBar.setProgress(((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
                    break;
            }
        }
    };

    /**
     * Debounce flag for the previous/next buttons. After one press, further presses are ignored
     * for two seconds.
     */
    boolean             mTTSMoveLock = false;
    /**
     * Common part of previous and next: it empties the pending text pieces and stops and releases
     * the current track, so the playback thread leaves its wait loop.
     */
    private void manualNextAndPrev(){
        if(mTTSMoveLock){
            return;
        }
        mTTSMoveLock = true;


        // A 2000 ms timer with 100 ms ticks. Only onFinish matters, where it clears the lock.
        CountDownTimer c = new CountDownTimer(2000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mTTSMoveLock = false;
            }
        };
        c.start();
        // Clearing the queue makes the next LICENSE_SUCCESS find no piece and move on to another
        // paragraph, instead of finishing the current one.
        ttsStringList.clear();
        if(ttsAudio != null) {
            ttsAudio.stop();
            ttsAudio.release();
        }
    }


    /**
     * Opens the voice/speed dialog unless one is already showing. Confirming it saves the settings
     * and re-synthesizes the current piece.
     */
    private void showSettingDialog() {
        if (mTTS_Setting_SPEED == null || !mTTS_Setting_SPEED.isShowing()) {

            mTTS_Setting_SPEED = new TTS_alertDialog(getActivity(), mTts_SETTING, "PDF");

            mTTS_Setting_SPEED.setPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog's edited copy replaces the settings object and is persisted
                    // before the label is refreshed.
                    mTts_SETTING = mTTS_Setting_SPEED.getTts_SETTING();
                    mTts_SETTING.saveSetting();

                    mTTS_Setting_SPEED.dismiss();

                    mtv_SpeakerName_Speed.setText(mTts_SETTING.getTotalText(getActivity()));

                    // Releasing the track ends the playback thread's wait loop. Its continuation
                    // then finds the state set to VELUE_CHANGE just below.
                    if (ttsAudio != null) {
                        ttsAudio.stop();
                        ttsAudio.flush();
                        ttsAudio.release();
                        ttsAudio = null;
                    }
                    // Marks the loop so that the next LICENSE_SUCCESS skips polling and reloads
                    // and re-synthesizes currentTtsData with the new voice, pitch and speed.
                    setVtEngineState(EngineState.VT_ENGINE_VELUE_CHANGE);
                }
            });


            mTTS_Setting_SPEED.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTTS_Setting_SPEED.dismiss();
                }
            });

            mTTS_Setting_SPEED.show();
        }
    }

    /**
     * Number dialog for the last page to read. It accepts values from the current page through the
     * page count.
     */
    private void showTTSPage() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
        View layout = inflater.inflate(R.layout.popup_tts_page_layout, null);

        // Current and total pages are captured when the dialog opens, so the range check uses them
        // even if the page changes meanwhile.
        final int cur = pdfView.getPage();
        final int total = pdfView.getPageCount();
        final String curText = cur + "";
        final String totalText = total +"";
        final EditText _editText = (EditText) layout.findViewById(R.id.et_content);
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        _editText.setText(curText);

        String string = getString(R.string.tts_page_popup_info, curText, totalText);
        ((TextView)layout.findViewById(R.id.tv_page_info)).setText(string);

        builder.setView(layout) //
                .setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int input = Integer.valueOf(_editText.getText().toString());
                            // Example: on page 5 of 20, entering 8 sets the limit to 8, so
                            // initPageText closes the panel on page 9. Entering 3 or 21 only shows
                            // an error toast.
                            if (input >= cur && input <= total) {
                                mTTSLimitPage = input;
                            }else{
                                Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error), Toast.LENGTH_LONG).show();
                            }
                        } catch (NumberFormatException e){
                            // Non-numeric or empty input lands here and leaves the limit
                            // unchanged.
                            Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }) //
                .setNegativeButton(getText(R.string.cancel), null);

        builder.create().show();
    }

    /**
     * Dialog for the speaker-listening page, opened with the current page as both start and
     * selected page. A choice below the current page is rejected with a toast, and the dialog is
     * dismissed either way.
     */
    protected void showSpeakerListeningPage() {
        if (mTTS_alertdialog_autoSpeaker == null || !mTTS_alertdialog_autoSpeaker.isShowing()) {
            mTTS_alertdialog_autoSpeaker = new TTS_alertdialog_autoSpeaker(getActivity(), pdfView.getPage(), pdfView.getPage(), pdfView.getPageCount());
            mTTS_alertdialog_autoSpeaker.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTTS_alertdialog_autoSpeaker.getSpeakerPage() < pdfView.getPage()) {
                        Toast.makeText(getActivity(), R.string.tts_error_page,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mTts_SETTING.setSpeakerListeningPage(mTTS_alertdialog_autoSpeaker.getSpeakerPage());
                    }
                    mTTS_alertdialog_autoSpeaker.dismiss();
                }
            });
            mTTS_alertdialog_autoSpeaker.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTTS_alertdialog_autoSpeaker.dismiss();
                }
            });
            mTTS_alertdialog_autoSpeaker.show();
        }
    }

    /**
     * Cuts text into runs by script and queues each run in ttsStringList in order. It recurses
     * once per switch between the two kinds of letter. For example, "Hi 안녕" queues ("Hi ",
     * English) and then ("안녕", non-English).
     */
    private void splitString(String text) {
        StringBuilder parsedString = new StringBuilder();

        // Upper/lower case letters count as English, other letters (e.g. Hangul) as non-English;
        // any other character joins the current run
        Boolean isPrevCharEnglish = null;
        // Spaces, digits and punctuation never start a new run. They stay with the run in
        // progress, or with the next run when they come first.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((Character.getType(c) == Character.UPPERCASE_LETTER) || (Character.getType(c) == Character.LOWERCASE_LETTER)) {
                // A Latin letter after a non-English run closes that run and recurses on the rest
                // of the string, from this letter onward.
                if((isPrevCharEnglish != null) && (!isPrevCharEnglish)) {
                    ttsStringList.offer(new TTSData(parsedString.toString(), isPrevCharEnglish));
                    String children = text.substring(i, text.length());
                    splitString(children);
                    return;
                }else {
                    parsedString.append(c);
                    isPrevCharEnglish = true;
                }
            } else if (Character.getType(c) == Character.OTHER_LETTER) {
                // A letter of another script after an English run closes the English run in the
                // same way.
                if((isPrevCharEnglish != null) && (isPrevCharEnglish)) {
                    ttsStringList.offer(new TTSData(parsedString.toString(), isPrevCharEnglish));
                    String children = text.substring(i, text.length());
                    splitString(children);
                    return;
                }else {
                    parsedString.append(c);
                    isPrevCharEnglish = false;
                }
            } else {
                parsedString.append(c);
            }
        }

        // Text with no letters at all, such as "123", is queued as non-English.
        Boolean isEnglish = (isPrevCharEnglish != null) ? isPrevCharEnglish : false;

        ttsStringList.offer(new TTSData(parsedString.toString(), isEnglish));
    }

    /**
     * Chooses the speaker id for a piece. When auto change is on, the piece's language flag picks
     * the English or the Korean speaker. Without a piece, or with auto change off, the single
     * configured speaker is used.
     */
    public int getCurrentSpeakeType(TTSData ttsData){

        int currentSpeakerSex = mTts_SETTING.getSpeakerType();

        if(ttsData == null){
            currentSpeakerSex = mTts_SETTING.getSpeakerType();
        }else if(mTts_SETTING.isAutoChange()){
            if(ttsData.isEnglish){
                currentSpeakerSex = mTts_SETTING.getSpeakerTypeEn();
            } else {
                currentSpeakerSex = mTts_SETTING.getSpeakerTypeKor();
            }
        }else {
            currentSpeakerSex = mTts_SETTING.getSpeakerType();
        }
        return currentSpeakerSex;
    }


    /**
     * Drives the read-aloud loop. Most steps call back into this method directly, so one call can
     * pass through several states on the calling thread. Only MAKE_FILE hands off, to a delayed
     * playback thread.
     */
    public void setVtEngineState(EngineState state) {
        TTSData tts = null;
        paragraphData paragraph = null;
        switch (state) {
            case VT_ENGINE_START:
                // Nothing starts for a book whose tts value Utils.isTTSAvailable rejects.
                if (Utils.isTTSAvailable(bookInfo.tts)) {
                    Const.setTTSDatabasePath(getActivity());

                    // The result is only logged. The loop continues to LICENSE_SUCCESS even when
                    // the check failed.
                    int rtn = vtCheckLisense();
                    Log.v("qq", "qq onKey VT_ENGINE_START rtn:" + rtn);
                    // With mVtEngineState still START, this call builds the page queue in
                    // initPageText.
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                }
                break;

            case VT_ENGINE_LICENSE_SUCCESS :

                // Three cases: START builds the page queue, VELUE_CHANGE falls through to reload
                // with the existing currentTtsData, and any other state takes the next text piece.
                if (mVtEngineState == EngineState.VT_ENGINE_START) {
                    initPageText();
                    break;
                } else if (mVtEngineState == EngineState.VT_ENGINE_VELUE_CHANGE) {
                } else {
                    // Pending pieces of the current paragraph are spoken before the next paragraph
                    // is fetched.
                    tts = ttsStringList.poll();
                    if(tts == null) {
                        // Advances to the next paragraph. An index outside 0..size-1 means the
                        // page has no more paragraphs.
                        paragraphIndex++;

                        if( (paragraphDatas.size() > paragraphIndex) && (paragraphIndex >= 0)) {
                            paragraph = paragraphDatas.get(paragraphIndex);
                        }else {
                            paragraph = null;
                        }

                        // End of page: the index is reset and the loop is set back to START before
                        // the page turns.
                        if(paragraph == null){
                            paragraphIndex = -1;
                            mVtEngineState = EngineState.VT_ENGINE_START;
                            // Nothing further is queued here. The next read-aloud step on the new
                            // page relies on code outside this method.
                            pdfView.nextPage();
                        }else {
                            TextParagraph textParagraph = paragraph.textParagraph;
                            // Highlights the paragraph before its text is queued, so the highlight
                            // leads the audio.
                            pdfView.highlightPageText(paragraph.page, textParagraph);

                            String ttsString;
                            try {
                                // Without startText, every paragraph is read. With it, only the
                                // first paragraph containing it is read, after which it is
                                // cleared.
                                if (startText == null) {
                                    ttsString = new String(textParagraph.getText().getBytes("euc-kr"), "euc-kr");
                                } else if (textParagraph.getText().contains(startText)) {
                                    ttsString = new String(textParagraph.getText().getBytes("euc-kr"), "euc-kr");
                                    startText = null;
                                } else {
                                    // A paragraph without startText is skipped by recursing, which
                                    // advances paragraphIndex again.
                                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e(LOGTAG, e.toString());
                                Toast.makeText(getActivity(), R.string.tts_error_encoding, Toast.LENGTH_SHORT).show();
                                popBackStack();

                                return;
                            }

                            // Empty paragraphs are skipped the same way.
                            if (TextUtils.isEmpty(ttsString)) {
                                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                            } else {
                                // 한글/영문 자동 변경
                                if (mTts_SETTING.isAutoChange()) {
                                    // With auto change, the paragraph goes in as several runs.
                                    // Otherwise it becomes one piece tagged with the configured
                                    // language.
                                    splitString(ttsString);
                                } else {
                                    ttsStringList.offer(new TTSData(ttsString, mTts_SETTING.isEnglish()));
                                }
                                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                            }
                        }
                        return;
                    } else {
                        // A queued piece was found. It becomes the current piece and falls through
                        // to loading.
                        currentTtsData = tts;
                    }

                }

                // The database is loaded for the speaker of currentTtsData, since that speaker can
                // change from one piece to the next. A nonzero result closes the panel.
                int nRet = vtLoadTTS();
                if (0 == nRet) {
                    setVtEngineState(EngineState.VT_ENGINE_LOADED);
                } else {
                    Toast.makeText(getActivity(), R.string.tts_error_load, Toast.LENGTH_SHORT).show();
                    popBackStack();
                }
                break;
            case VT_ENGINE_LOADED:
                try {
                    // The bracket setting is passed to the engine as 1 or 0 for the current
                    // speaker. A failure here is only logged, and synthesis still goes ahead.
                    vt.vtSetParenthesisCharNumber(getCurrentSpeakeType(currentTtsData), mTts_SETTING.isBracket() ? 1 : 0);
                } catch (Exception e) {
                    Log.e(LOGTAG, e.toString());
                }
                // Result 1 means the PCM file was written. -4 skips to the next piece, and any
                // other value, including the audio-focus failure value from vtFile, closes the
                // panel.
                int rtnValue = vtFile();
                Log.v("qq","qq CremaPDFTTSFragment VT_ENGINE_LOADED vtFile rtn:"+ rtnValue);
                if (1 == rtnValue) {
                    mVtEngineState = EngineState.VT_ENGINE_MAKE_FILE;
                    setVtEngineState(EngineState.VT_ENGINE_MAKE_FILE);
                } else if (-4 == rtnValue) {
                    // skip this text and continue with the next one
                    mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                    return;
                } else {
                    // Any other result shows an error toast and closes the panel.
                    Toast.makeText(getActivity(), R.string.tts_error_file, Toast.LENGTH_SHORT).show();
                    popBackStack();
                }
                break;
            case VT_ENGINE_MAKE_FILE:
                // Playback starts after a 500 ms delay on a separate thread, because vtPlay waits
                // in a loop until the piece finishes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playThread();
                    }
                }, 500);
                break;
            case VT_ENGINE_VELUE_CHANGE:
                // Only records the state. The re-synthesis happens when the playback thread's
                // continuation next calls LICENSE_SUCCESS.
                mVtEngineState = EngineState.VT_ENGINE_VELUE_CHANGE;
                break;

            case VT_ENGINE_STOP :
                // Ends vtPlay's wait loop, which requires MAKE_FILE, and blocks its continuation,
                // which requires a state other than STOP.
                mVtEngineState = EngineState.VT_ENGINE_STOP;
                break;
        }
    }

    /**
     * Applies the play/pause state on the UI thread. mIsPauseTTS receives the same value, while
     * mIsTTSUiPlaying and the button change only when the button exists. Nothing happens without
     * an activity.
     */
    private void setTTSPlayButton(final boolean isPlaying){
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsPauseTTS = isPlaying;
                if(mPlayStop != null) {
                    mPlayStop.setSelected(isPlaying);
                    mIsTTSUiPlaying = isPlaying;
                }
            }
        });
    }


    /**
     * 파일 읽어오는 메소드
     *
     * @param file 읽어올 파라미터
     * @return 읽어온 byte배열.
     * @throws IOException the io exception
     */
    public byte[] read(File file) throws IOException {

        // Allocates a buffer the size of the file and fills it with a single read call. An
        // IOException is thrown when that call returns -1.
        long length = file.length();

        length = file.length();
        byte[] bytes = new byte[(int) length];

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);

            // Read in the bytes
            if (in.read(bytes) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            // Close the input stream and return bytes
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return bytes;
    }

    /**
     * Loads the voice database for the current piece's speaker. It returns the engine's code,
     * where 0 marks the database as loaded, or -100 when the call throws.
     */
    private int vtLoadTTS() {

        Log.d(LOGTAG, "vtload");
        try {

            int rtnValue = vt.vtLOADTTSEXT(mTtsDbPath, getCurrentSpeakeType(currentTtsData), mLicensePath);
            Log.d("qq", "qq vtLoadTTS() : vtLOADTTS2 rtnValue: "+rtnValue);
            if (0 == rtnValue) {
                mLoadedTTSDb = true;
            }

            return rtnValue;
        } catch (Exception e) {
            Log.e(LOGTAG, "vtLoadTTS() : Exception : " + e.toString());
            e.printStackTrace();
            return -100;
        }
    }

    /**
     * Synthesizes currentTtsData into the shared PCM file and returns the engine's result. When
     * audio focus is refused it returns -10000 without synthesizing, and the LOADED step treats
     * that as an error.
     */
    private int vtFile() {
        Log.d(LOGTAG, "vtfile");

        int rtn = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                                                    // Use the music stream.
                                                    AudioManager.STREAM_MUSIC,
                                                    // Request permanent focus.
                                                    AudioManager.AUDIOFOCUS_GAIN);
        if(rtn == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
            return -10000;
        }

        int rtnAudio = AUDIOFOCUS_LOSS;
        try {
            // Every piece overwrites the same file under the license directory, so vtPlay always
            // reads the most recent synthesis.
            ttsFileName = getResources().getString(R.string.tts_license_path) + "tts.pcm";
            Log.v("qq",
                    "qq  mTts_SETTING. mSpeakerId getCurrentSpeakeType(currentTtsData):"+getCurrentSpeakeType(currentTtsData)
                    +" /VT_BUFFER_API_FMT_S16PCM:0"
                    +" /currentTtsData.ttsString:" + currentTtsData.ttsString
                    +" /ttsFileName:" + ttsFileName
                    +" /mPitch:" + (int)(mTts_SETTING.getPitch()*100)
                    +" /mSpeed:" + (int)(mTts_SETTING.getSpeed()*100));
            // Pitch and speed are passed as percentages. For example, a speed of 1.2 becomes 120
            // and a pitch of 1.0 becomes 100.
            rtnAudio =  vt.vtTextToFile(getCurrentSpeakeType(currentTtsData), 0, currentTtsData.ttsString,  ttsFileName, (int)(mTts_SETTING.getPitch()*100), (int)(mTts_SETTING.getSpeed()*100) , -1, -1, -1);
            Log.d(LOGTAG, "vtFile() : vtTextToFile Return Value : " + rtnAudio);
        } catch (VwException e) {
            Log.e(LOGTAG, "vtFile() : IOException : " + e.toString());
            e.printStackTrace();
        }

        return rtnAudio;
    }

    /**
     * Latest playback thread, kept so that releaseTTS can interrupt it.
     */
    Thread mThread;

    /**
     * Runs vtPlay on a new thread so the handler's thread is not held while the piece plays.
     */
    private void playThread() {

        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                vtPlay();
            }
        });

        mThread.start();
    }

    /**
     * TTS 재생 버튼이 On/Off 여부를 판단한다.
     */
    boolean mIsTTSUiPlaying = false;

    /**
     * Reports the play-button state last applied by setTTSPlayButton, not the AudioTrack state.
     */
    public boolean getTTSUiPlaying() {
        return mIsTTSUiPlaying;
    }


    /**
     * Track for the current piece. vtPlay replaces it for each piece, while the buttons, the
     * settings dialog, stopTTS and unloadTTS pause, stop or release it.
     */
    private AudioTrack       ttsAudio;

    /**
     * TTS 실제 재생 로직
     * 1. 플레이버튼 상태 변경
     * 2. WakeLock 및 오디오포커스를 얻는다.
     * 3. 생성된 PCM 파일을 읽어 재생하고, 끝나면 다음 문장으로 진행한다.
     */
    private synchronized void vtPlay() {
        // synchronized, so a second caller such as replayTTS waits until the running call has
        // finished its wait loop.
        Log.d(LOGTAG, "vtPlay");
        setTTSPlayButton(true);

        // The wake lock is released only by stopTTS, not when a piece ends.
        acquireWakeLock();


        InputStream inputStream;

        Log.d("qq", "qq vtPlay start");

        // If focus is refused, this returns without posting a continuation, so the loop stops
        // until it is started again.
        int rtn = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                                                    // Use the music stream.
                                                    AudioManager.STREAM_MUSIC,
                                                    // Request permanent focus.
                                                    AudioManager.AUDIOFOCUS_GAIN);
        if(rtn == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
            return;
        }

        try {
            // Reads the whole PCM file into memory, because a static-mode track needs all of its
            // data before play.
            File mFile = new File( ttsFileName );
            inputStream = new FileInputStream( mFile );

            int bufferSize = (int) mFile.length();

            //TTS를 동작하는 부분...pcm 포맷 버퍼...
            byte[] buffer = new byte[ bufferSize ];

            int offset = 0;
            int numRead = 0;
            // Repeats read until the buffer is full or end of stream, since one read call may
            // return fewer bytes than asked.
            while ( (offset < buffer.length) && ((numRead=inputStream.read(buffer, offset, buffer.length-offset)) >= 0) ) {
                offset += numRead;
            }
            // Ensure all the bytes have been read in
            if (offset < buffer.length) {
                Log.e(LOGTAG, "vtPlay() : Could not completely read file  : " + mFile.getName() );
                inputStream.close();
                return;
            }
            // A short read returns without posting a continuation, which halts the loop.
            inputStream.close();

            // The previous piece's track is released before the new one is built.
            if (ttsAudio != null) {
                ttsAudio.release();
            }
            // 16 kHz, mono, 16-bit PCM with a buffer exactly the file's size, in static mode, so
            // the single write below loads the whole piece.
            ttsAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer.length, AudioTrack.MODE_STATIC);
            ttsAudio.write(buffer, 0, buffer.length);

            // A piece synthesized while the button is in the paused state is loaded but left
            // paused, so it plays once the user resumes.
            if(getTTSUiPlaying()){
                if(ttsAudio != null) {
                    ttsAudio.play();
                }
                setTTSPlayButton(true);
            }else {
                if(ttsAudio != null) {
                    ttsAudio.pause();
                }
                setTTSPlayButton(false);
            }
            Log.v("qq","qq ttsAudio:"+ttsAudio);

            // 16bit PCM 이므로 재생 위치 * 2 가 버퍼 길이에 도달할 때까지 대기
            while((ttsAudio != null) && ((ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)||(ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PAUSED))
                    && (ttsAudio.getPlaybackHeadPosition() * 2 < buffer.length)
                    && (mVtEngineState == EngineState.VT_ENGINE_MAKE_FILE)
                    ){
            }
            // Reached when the track stops or is released, when the head reaches the end, or when
            // the state leaves MAKE_FILE. Each head frame is 2 bytes, so a 32000-byte file ends at
            // frame 16000, one second at 16 kHz.
            Log.d(LOGTAG, "stop");

        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(LOGTAG, e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
            e.printStackTrace();
        }
        // The continuation runs on the handler's thread, so the next piece is chosen there and not
        // on this playback thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Continues only if the loop was not stopped and the index is in range. An index
                // of -2 after a previous press at the first paragraph stops it here.
                if((mVtEngineState != EngineState.VT_ENGINE_STOP) && (paragraphDatas.size() > paragraphIndex) && (paragraphIndex >= -1)){
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                }

            }
        });
    }

    /**
     * Refreshes the page counters once the document has opened.
     */
    public void onOpenCompleted(){
        setPageInfo();
    }

    /**
     * Shows the current page and the page count, and skips this when the page view is not yet
     * known.
     */
    public void setPageInfo(){

        if(pdfView != null) {
            mTTS_CurentPage.setText(String.format("%d", pdfView.getPage()));
            mTTS_TotalPage.setText(String.format("%d", pdfView.getPageCount()));
        }
    }

    /**
     * Rebuilds the paragraph queue for the visible page, or page pair, and starts or re-arms the
     * loop. The panel is closed instead when a page limit has been passed.
     */
    public void initPageText() {
        // Reset first, so the next fetch starts at paragraph 0.
        paragraphIndex = -1;
        if (pdfView == null) {
            return;
        }

        // Once the page chosen in the speaker-listening dialog or the read-to page has been passed,
        // reading stops by closing the fragment. A value of 0 or less means no such page is set.
        if(((mTts_SETTING.getSpeakerListeningPage() > 0) && (pdfView.getPage() > mTts_SETTING.getSpeakerListeningPage()))
                || ((mTTSLimitPage > 0) && (pdfView.getPage() > mTTSLimitPage))){
            // Closing the panel ends reading. Its onDestroyView sets STOP and releases the audio.
            popBackStack();
        }else {
            // Both queues are emptied so that nothing from the previous page is read.
            paragraphDatas.clear();
            ttsStringList.clear();

            // In two-page view the pair is odd page then even page. For example, page 4 gives
            // pages 3 and 4, and page 5 gives pages 5 and 6.
            if (pdfView.isDoublePageViewing()) {
                //2page TTS 대응
                int nextIndex = (int) (Math.ceil(((double) pdfView.getPage()) / 2) * 2) - 1;

                //현재 페이지 TTS Page Queue 추가
                for (TextParagraph tp : pdfView.getTextParagraphList(nextIndex)) {
                    // Paragraphs of the odd page come first, so they are read before those of the
                    // even page.
                    paragraphDatas.offer(new paragraphData(tp, nextIndex));
                }

                //다음 페이지 TTS Page Queue 추가 (페이지 번호는 왼쪽 페이지 기준)
                int secondIndex = (int) (Math.ceil(((double) pdfView.getPage()) / 2) * 2);
                for (TextParagraph tp : pdfView.getTextParagraphList(secondIndex)) {
                    paragraphDatas.offer(new paragraphData(tp, nextIndex));
                }

            } else {
                //현재 페이지 TTS Page Queue 추가
                int index = pdfView.getPage();
                for (TextParagraph tp : pdfView.getTextParagraphList(index)) {
                    paragraphDatas.offer(new paragraphData(tp, index));
                }
            }

            // Coming from START, the loop goes straight on to speak the first paragraph. Otherwise
            // it is only re-armed, so the next continuation fetches from this page.
            if (mVtEngineState == EngineState.VT_ENGINE_START) {
                mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
            } else {
                ttsStringList.clear();
                mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
            }

            // Page counters are refreshed whenever a new page is queued.
            mTTS_CurentPage.setText("" + pdfView.getPage());
            mTTS_TotalPage.setText("" + pdfView.getPageCount());
        }

    }

    /**
     * Makes sure the engine has a license and a loaded database. The result of vtCheckLicense is
     * returned when that call is made, otherwise -1000.
     */
    public int vtCheckLisense() {
        int ret = -1000;
        try {
            File licenseDirectory = new File(mLicensePath);
            File deviceInfoFile = new File(mLicensePath + TTSPlayer.DEVICE_INFO_NAME);

            // The engine's license check counts only if the license file itself also exists. If it
            // doesn't, the engine's license state is reset and checked again.
            if (vt != null) {
                mIsLicensed = vt.vtIsLicenseExist(mLicensePath);

                if (mIsLicensed) {
                    // 라이센스 유효성 확인
                    if (!(new File(mLicensePath + LICENSE_NAME)).exists()) {
                        vt.vtResetLicense();
                        mIsLicensed = vt.vtIsLicenseExist(mLicensePath);
                    }
                }
            }

            // Read the license file
            byte[] licenseBuff = readLicense();
            // Without a license, the license bytes are validated. Success together with an
            // existing device-info file loads the database, and anything else triggers a license
            // download into the license directory.
            if (!mIsLicensed) {
                ret = vt.vtCheckLicense(getCurrentSpeakeType(currentTtsData), licenseBuff);
                Log.e(">>>>", "vtCheckLicense result = " + ret);
                if (ret == 0 && deviceInfoFile.exists()) {
                    if (!mLoadedTTSDb)
                        vtLoadTTS();

                } else {
                    if (!licenseDirectory.exists())
                        licenseDirectory.mkdirs();

                    Log.e(">>>>", "vt license download");
                    // The directory is created first, because the download writes into it.
                    vt.vtLicenseDownload(CD_KEY, mLicensePath);
                }
            } else {
                // Already licensed: only the database load is needed, and it is skipped when
                // already done.
                if (!mLoadedTTSDb) {
                    Log.e(">>>>", "vtLoadTTS");
                    vtLoadTTS();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (VwException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the license file's bytes, or null when the file can't be opened or read. The stream
     * is closed on every path.
     */
    private byte[] readLicense() {
        FileInputStream fis = null;
        try {
            byte[] version = null;
            // The file sits directly under the license directory, whose path string must therefore
            // end with a separator.
            File file = new File(mLicensePath + LICENSE_NAME);

            try {
                // The array is sized to the file length and filled with one read call.
                fis = new FileInputStream(file);
                version = new byte[(int) file.length()];
                fis.read(version, 0, version.length);
                return version;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Pauses and flushes the track when it is initialized, interrupts the playback thread and
     * releases the wake lock. The track itself is kept, so replayTTS can still use it.
     */
    public void stopTTS() {
        Log.v("qq","qq stopTTS");
        mIsPauseTTS = true;
        // Calls on a track that is not initialized are skipped.
        if((ttsAudio != null) && (ttsAudio.getState() == AudioTrack.STATE_INITIALIZED)) {
            Log.v("qq","qq stopTTS2");
            ttsAudio.flush();
            ttsAudio.pause();
        }
        Log.v("qq","qq stopTTS3");
        releaseTTS();

        releaseWakeLock();
        Log.v("qq","qq stopTTS4");
    }

    /**
     * Together with a surviving track, this decides whether replayTTS may play again.
     */
    boolean mIsPauseTTS = false;
    /**
     * True only while a track exists and mIsPauseTTS is set.
     */
    public boolean isAvailableReplay() {
        if((ttsAudio != null) && mIsPauseTTS ) {
            return true;
        }
        return false;
    }

    /**
     * Plays the last synthesized file again and returns true, or returns false when replay is not
     * available.
     */
    public boolean replayTTS() {

        if((ttsAudio != null) && mIsPauseTTS) {
            try {
                mIsPauseTTS = false;
                // vtPlay runs directly on the calling thread here, not through playThread, so this
                // returns only after its wait loop ends.
                vtPlay();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return true;
        }

        return false;
    }

    /**
     * Interrupts the playback thread and resets the byte counters and the pause flag.
     */
    private void releaseTTS() {
        if(mThread != null) {
            // Interrupting does not by itself end vtPlay's wait loop, which checks only the track
            // and mVtEngineState.
            mThread.interrupt();
        }

        mOverallBytes = 0;
        markBytes = 0;
        mIsPauseTTS = false;
    }

    public void unloadTTS() {

        // Flushes, stops and releases the track and drops the reference. Any failure is only
        // logged, so the unload below still runs.
        if(ttsAudio != null) {
            try{
                ttsAudio.flush();
                ttsAudio.stop();
                ttsAudio.release();
                ttsAudio = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            // The database is unloaded for the current piece's speaker, and mLoadedTTSDb is
            // cleared so a later start loads it again.
            vt.vtUNLOADTTS(getCurrentSpeakeType(currentTtsData));
            mLoadedTTSDb = false;

        } catch (VwException e) {
            e.printStackTrace();
        }
        releaseTTS();
    }

    /**
     * Takes the wake lock only when it is not already held, and shows notification 99 alongside
     * it.
     */
    private void acquireWakeLock() {
        if(mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
            // The same id 99 is hidden in releaseWakeLock and in onDestroyView.
            showNotification(99);
        }
    }

    /**
     * Releases the lock and hides notification 99 only when the lock is held, so repeated calls
     * are harmless.
     */
    private void releaseWakeLock() {
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            hideNotification(99);
        }
    }


    /**
     * Sets up system services, settings, views and the engine. It leaves early when the voice
     * database is missing or when license files are missing with no network. Otherwise it starts
     * the loop after one second.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //전화 로 인한 Stop 처리
        getActivity().registerReceiver(phoneCall, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        // Starts clear. Only a screen-off call sets this flag.
        isWakeFromSleepCartaPlus = false;

        // A partial wake lock keeps the CPU running, so playback continues with the screen off.
        mWakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TTSPlayer");

        mNotificationManager = (NotificationManager) (getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiver = new ComponentName(getActivity(), MediaButtonIntentReceiver.class);
        // Media buttons are routed to the receiver class from here until finishTTS unregisters it.
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);

        minSize = AudioTrack.getMinBufferSize( 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT );

        // The language argument selects English settings when it equals "en", ignoring case. An
        // absent argument reads the non-English settings.
        mTts_SETTING = new TTS_SETTING(getActivity());
        String language = getArguments().getString(KEY_LANGUAGE,"");
        mTts_SETTING.readSetting(language.equalsIgnoreCase("en"));

        isDestroy = false;
        // Both queues must exist before the delayed start, because initPageText and
        // setVtEngineState use them without null checks.
        paragraphDatas = new LinkedList<paragraphData>();
        ttsStringList  = new LinkedList<CremaPDFTTSFragment.TTSData>();

        View         mContentView = inflater.inflate(R.layout.pdf_tts_menu, container, false);

        tvTTSClose = (TextView) mContentView.findViewById(R.id.tv_tts_end);
        tvTTSClose.setOnClickListener(TTS_OnClickListener);

        mContentView.findViewById(R.id.LinearLayout_TTS_VoiceChange).setOnClickListener(TTS_OnClickListener);
        mContentView.findViewById(R.id.LinearLayout_TTS_pageChange).setOnClickListener(TTS_OnClickListener);

        mtv_SpeakerName_Speed = (TextView)mContentView.findViewById(R.id.textView_spkername_speepd);
        mtv_SpeakerName_Speed.setText(mTts_SETTING.getTotalText(getActivity()));

        mTTS_CurentPage  = (TextView)mContentView.findViewById(R.id.text_tts_current_page);
        mTTS_TotalPage  = (TextView)mContentView.findViewById(R.id.text_tts_total_page);

        mPlayStop = (ImageView)mContentView.findViewById(R.id.imageButton_tts_PlayStop);
        // The page view belongs to the hosting activity's layout, not to this panel's layout.
        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
        mPlayStop.setOnClickListener(TTS_OnClickListener);
        if(!isTTSenable(bookInfo, true)){
            playTTS();
        }

        mPlayNext = (ImageView)mContentView.findViewById(R.id.imageButton_tts_next);
        mPlayNext.setOnClickListener(TTS_OnClickListener);
        mPlayPrev = (ImageView)mContentView.findViewById(R.id.imageButton_tts_prev);
        mPlayPrev.setOnClickListener(TTS_OnClickListener);

        mBtnSoundControl = (ImageView)mContentView.findViewById(R.id.btn_sound_control);
        mBtnSoundControl.setOnClickListener(TTS_OnClickListener);

        mllSoundControl = (RelativeLayout)mContentView.findViewById(R.id.ll_sound_control_seekbar);
        mllSoundControl.setVisibility(View.GONE);

        mVolumeSeekBar = (SeekBar) mContentView.findViewById(R.id.volumeSeekBar);
        // SeekBar.getThumb is available from API 16. mutate keeps the alpha change from affecting
        // other views that share the thumb drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            mVolumeSeekBar.getThumb().mutate().setAlpha(0);
        }

        mBtnVolumePlus = (ImageView) mContentView.findViewById(R.id.iv_tts_vol_plus);
        mBtnVolumePlus.setOnClickListener(TTS_OnClickListener);

        mBtnVolumeMinus = (ImageView) mContentView.findViewById(R.id.iv_tts_vol_minus);
        mBtnVolumeMinus.setOnClickListener(TTS_OnClickListener);

        mTTS_CurentPage.setText("" + pdfView.getPage());
        mTTS_TotalPage.setText("" + pdfView.getPageCount());

        // The engine gets mHandler, so its messages reach the handler's switch.
        vt = new CVoiceText(getActivity(), mHandler);

        mTtsDbPath = getResources().getString(R.string.tts_db_path);
        mLicensePath = getResources().getString(R.string.tts_license_path);

        textTitle = (TextView) mContentView.findViewById(R.id.tv_tts_book_title);
        textTitle.setText(CremaBookManager.getInstance().getSelectedBook().title);
        textTitle.setVisibility(View.VISIBLE);

        // Stays false when the panel closes at once because the voice database is missing.
        isVisible = false;

        //TTS DB 파일 존재 여부 체크
        File checkTTSDB = new File(getString(R.string.tts_db_path));
        if(!checkTTSDB.exists()){
            Toast.makeText(getActivity(), getResources().getString(R.string.tts_db_not_exist), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack(); // queued: the transaction adding this panel is running
            return mContentView;
        }

        isVisible = true;

        //License 또는 DeviceInfo 파일이 없으면 네트워크가 필요하므로, 연결되지 않은 경우 안내창 출력
        File licenseFile = new File(getString(R.string.tts_license_path)+ TTSPlayer.LICENSE_NAME);
        File deviceInfoFile = new File(getString(R.string.tts_license_path) + TTSPlayer.DEVICE_INFO_NAME);
        // A missing license or device-info file needs the network. Without one, a dialog names the
        // missing file and the panel closes.
        if(!licenseFile.exists() || !deviceInfoFile.exists()){
            if(!NetworkUtil.isNetworkStat(getActivity())){
                if(!licenseFile.exists()){
                    showNetworkDialog(getActivity(), getString(R.string.need_to_wifi_for_tts_license));
                }else {
                    showNetworkDialog(getActivity(), getString(R.string.need_to_wifi_for_tts_device_info));
                }
                getFragmentManager().popBackStack(); // queued: the transaction adding this panel is running
                return mContentView;
            }
            mIsTTSClick = true;
        }

        // By default the read-to page is the last page, so only a lower value set in showTTSPage
        // stops reading early.
        mTTSLimitPage = pdfView.getPageCount();

        // The engine starts after one second, giving the view and the document time to be ready.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view was destroyed during the delay, nothing starts.
                if (isDestroy) {
                    return;
                }
                // The state is set to START before the call, so LICENSE_SUCCESS takes the
                // page-building branch.
                mVtEngineState = EngineState.VT_ENGINE_START;
                setVtEngineState(EngineState.VT_ENGINE_START);
                setPageInfo();
            }
        }, 1000);

        return mContentView;
    }

    boolean mIsTTSClick;
    public static final String KEY_LANGUAGE = "key_language";
    /**
     * After a screen-off, this pauses the track and resets the play button. It also re-registers
     * the volume content observer.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(isWakeFromSleepCartaPlus) {
            isWakeFromSleepCartaPlus = false;
            // 화면 꺼짐 후 복귀한 경우 재생을 일시정지하고 오디오 설정 및 버튼 상태를 복구
            if(ttsAudio != null) {
                // Audio that kept playing during the screen-off is paused when the screen comes
                // back.
                ttsAudio.pause();
            }
            // Rebuilds the media-button registration only when the audio manager is missing.
            if(mAudioManager == null) {
                mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
                mMediaButtonReceiver = new ComponentName(getActivity(), MediaButtonIntentReceiver.class);
                mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
            }
            setTTSPlayButton(false);
        }

        // Hardware volume keys are tied to the music stream, and the seek-bar manager is created
        // only once.
        if (mVolumeSeekBarManager == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mVolumeSeekBarManager = new VolumeSeekBarManager(getActivity(), mVolumeSeekBar);
        }
        mVolumeSeekBarManager.registContentObserver();
    }

    /**
     * Stops the loop, unregisters the phone-state receiver, clears the page highlight and finishes
     * playback.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        isVisible = false;
        hideNotification(99);
        if (mVolumeSeekBarManager != null) {
            mVolumeSeekBarManager.unregistContentObserver();
        }
        // Set before teardown so that any continuation still posted by the playback thread does
        // nothing.
        setVtEngineState(EngineState.VT_ENGINE_STOP);
        getActivity().unregisterReceiver(phoneCall);
        // Also stops a delayed start that has not run yet.
        isDestroy = true;

        pdfView.clearPageTextHighlight();

        // Pauses audio, releases the wake lock and unregisters the media-button receiver.
        finishTTS();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener returns false, so touches on the panel are not consumed and go on to normal
        // handling.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    @Override
    public void changeScreenOff() {

    }

    /**
     * Converts the given dp size to pixels, loads the resource resized to that size, and sets the
     * result as the seek bar's thumb.
     */
    public void seekBarThumbChange(SeekBar seekBar, int resourceId, float width, float height) {
        int dpWidth = (int)DPIUtil.getInstance().dp2px(width);
        int dpHeight = (int)DPIUtil.getInstance().dp2px(height);
        Bitmap scrubberBitmap = BitmapUtil.loadResizeBitmap(getResources(), resourceId, dpWidth, dpHeight);
        final BitmapDrawable scrubberDrawable = new BitmapDrawable(getResources(), scrubberBitmap);
        seekBar.setThumb(scrubberDrawable);
    }

    /**
     * Page-turn hooks act only while the play button shows playing. They press next or previous,
     * which moves by paragraph.
     */
    public void onNextPage() {
        if(getTTSUiPlaying()){
            mPlayNext.performClick();
        }
    }

    /**
     * Same as onNextPage, using the previous button.
     */
    public void onPreviousPage() {
        if(getTTSUiPlaying()){
            mPlayPrev.performClick();
        }
    }

    /**
     * Registered for phone-state changes in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver phoneCall = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Any phone-state change while playing presses play/stop, which pauses the track.
            if(getTTSUiPlaying()){
                //플레이상태에서 전화온 경우
                mPlayStop.performClick();
            }
        }
    };

    /**
     * Only a permanent focus loss is handled. Transient losses are ignored.
     */
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                com.garvirio.crema.module.util.Log.v("qq", "qq vtPlayError call From AudioFocusChangeListener");
                // finishTTS is posted to the handler rather than called directly from the
                // callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishTTS();
                    }
                });
            }
        }
    };

    /**
     * Starts playback the way a tap would, through the play/stop handler.
     */
    public void playTTS(){
        mPlayStop.performClick();
    }

    /**
     * Stops playback and then removes the media-button receiver registered in onCreateView,
     * dropping the reference.
     */
    public void finishTTS() {
        stopTTS();
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        mMediaButtonReceiver = null;
    }

    /**
     * One run of text to speak and whether it is English. The flag picks the speaker when auto
     * change is on.
     */
    public class TTSData {
        public TTSData(String string, boolean isEnglish) {
            this.ttsString = string;
            this.isEnglish = isEnglish;
        }

        public String ttsString;
        public boolean isEnglish;
    }

    /**
     * A paragraph with the page number used when highlighting it. Paragraphs from both pages of a
     * pair carry the odd page's number.
     */
    class paragraphData {
        public paragraphData(TextParagraph textParagraph, int page) {
            this.textParagraph = textParagraph;
            this.page = page;
        }
        TextParagraph textParagraph;
        int page;
    }

    /**
     * Called when the screen turns off. It pauses playback if the button shows playing and marks
     * the fragment so onResume restores the paused state.
     */
    public void changeScreenOffCall() {
        if(getTTSUiPlaying()){
            //플레이상태에서 화면이 꺼진 경우 --> Stop 처리
            mPlayStop.performClick();
        }
        // Set whether or not audio was playing, so onResume always resets the button.
        isWakeFromSleepCartaPlus = true;
    }

    public interface IStartTTS{
        public void start();
    }
}
