/*
 * Drives a text-to-speech playback panel over an EPUB reader. It checks or downloads a speech
 * license, takes each sentence the reader passes to setTTSString, optionally splits it into
 * English and non-English runs, turns each run into a PCM file and plays it on a background
 * thread. setVtEngineState is the hub: its argument picks the step to run, while the field
 * mVtEngineState records where the cycle stands and decides which LICENSE_SUCCESS branch runs.
 * When playback ends, it posts back to mHandler to pick the next run or sentence, and
 * play/next/prev taps, calls, unplugging, focus loss and media keys steer the cycle through the
 * play button's selected flag or mVtEngineState. onDestroyView ends the loop by storing
 * VT_ENGINE_STOP.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.VolumeSeekBarManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_SETTING;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertDialog;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertdialog_autoSpeaker;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import kr.co.evvitia.common.VwException;
import kr.co.evvitia.voicetext.CVoiceText;

/**
 * TTS 서비스 Fragment
 * 사용되는 Lib : vt 라이브러리
 */
public class CremaEPUBTTSFragment extends CremaFragment implements AudioManager.OnAudioFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    private static final String LOGTAG = "EbookViewer";

    /**
     * Track for the run now playing; vtPlay creates and releases it on the playback thread, but
     * click, focus and key handlers pause and resume it from the main thread.
     */
    private AudioTrack ttsAudio;
    /**
     * Passed only to vtLicenseDownload, when no license is found under mLicensePath.
     */
    private String CD_KEY = "YOUR_CD_KEY";

    /**
     * Looked up directly under mLicensePath by plain string concatenation, so the tts_license_path
     * resource must end with a path separator.
     */
    public static String LICENSE_NAME = "verification.txt";
    public static String DEVICE_INFO_NAME = "deviceInfo.txt";

    /**
     * Argument key; a value equal to "en" in any letter case loads the English setting set, and
     * any other or missing value loads the other set.
     */
    public static final String KEY_LANGUAGE = "key_language";

    /**
     * false from onCreateView until onDestroyView begins.
     */
    public boolean isDestroy = true;

    /**
     * VT_ENGINE_START, VT_ENGINE_LICENSE_SUCCESS, VT_ENGINE_LOADED and VT_ENGINE_MAKE_FILE are
     * dispatched as steps by setVtEngineState; VT_ENGINE_VELUE_CHANGE and VT_ENGINE_STOP are only
     * recorded; VT_ENGINE_NEXT and VT_ENGINE_PREV are only stored by the button handlers and read
     * by the next LICENSE_SUCCESS dispatch.
     */
    public enum EngineState {
        VT_ENGINE_START,
        VT_ENGINE_LICENSE_SUCCESS,
        VT_ENGINE_LOADED,
        VT_ENGINE_MAKE_FILE,
        VT_ENGINE_VELUE_CHANGE,
        VT_ENGINE_STOP, // Fragment Destroy
        VT_ENGINE_NEXT,
        VT_ENGINE_PREV;
    };

    private CVoiceText vt = null;

    /**
     * Engine 사용 객체
     */
    private String mTtsDbPath = null;
    private String mLicensePath = null;
    private String ttsFileName = null;

    /**
     * TTS 시작 인터페이스
     */
    private IStartTTS startTTS;
    /**
     * Cleared whenever a new non-empty sentence arrives, so runs not yet played are dropped after
     * next or prev.
     */
    private LinkedList<TTSData> ttsStringList; // 언어별로 나눠진 TTS 관련 데이터
    /**
     * Kept after playback so a settings change can synthesize the same run again.
     */
    private TTSData currentTtsData; // 현재 진핼중인 TTSData
    private VolumeSeekBarManager mVolumeSeekBarManager;
    /**
     * Any stored value other than VT_ENGINE_MAKE_FILE makes vtPlay's loop end the current track
     * within about 100 ms.
     */
    private EngineState mVtEngineState; // 엔진 상태

    private Context mContext;

    /**
     * TTS 설정 값
     */
    private TTS_SETTING mTts_SETTING;

    /**
     * 자동청취페이지 확인 변수
     */
    private TTS_alertdialog_autoSpeaker mTTS_alertdialog_autoSpeaker;
    /**
     * TTS 설정 창
     */
    private TTS_alertDialog mTTS_Setting_SPEED;

    /**
     * 하단 설정창 음성설정값
     */
    private TextView mtv_SpeakerName_Speed;
    /**
     * TTS 하단 메시지창 Text
     */
    public TextView mTTS_CurentPage, mTTS_TotalPage;
    private TextView  tvTTSBookTitle;
    /**
     * Play Stop, Next, Prev 선언
     */
    private ImageView mPlayStop, mPlayNext, mPlayPrev;

    /**
     * BDBePubView mEpubView instance
     */
    private BDBePubView mEpubView;
    /**
     * Audio 관련 선언
     */
    private AudioManager audioManager;
    /**
     * Set only when a ringing call paused playback, so going idle resumes just that pause.
     */
    private boolean isRinging;
    /**
     * Reader fragment in fragment_container; supplies cur and total pages and the menu containers
     * this panel hides and later restores.
     */
    private CremaEPUBMainFragment mainFragment;
    private RelativeLayout rlSoundControlSeekbar;
    private SeekBar volumeSeekBar;
    private View rootView;
    private ImageButton btnSoundControl;
    private MediaSession mediaSession;
    /**
     * Partial lock held from onCreateView to onDestroyView so synthesis and playback keep running
     * with the screen off.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Recording START makes the first LICENSE_SUCCESS dispatch call this callback instead of
     * loading a sentence.
     */
    public void setStartTTS(IStartTTS startTTS){
        mVtEngineState = EngineState.VT_ENGINE_START;
        this.startTTS = startTTS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Feeds TTSBR, which pauses on an incoming call or on unplugged headphones; unregistered
        // in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");

        getActivity().registerReceiver(TTSBR, intentFilter);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        mContext = getActivity();

        mTts_SETTING = new TTS_SETTING(getActivity());
        // getArguments() must be non-null here or this throws.
        mTts_SETTING.readSetting(getArguments().getString(KEY_LANGUAGE, "").equalsIgnoreCase("en"));

        isDestroy = false;
        rootView = inflater.inflate(R.layout.epub_tts_coltrol_view, null);
        /*** 영역 선택 이벤트 추가 **/
        rootView.findViewById(R.id.rl_tts_end_area).setOnClickListener(TTS_OnClickListener);
        btnSoundControl = (ImageButton)rootView.findViewById(R.id.btn_sound_control);
        btnSoundControl.setOnClickListener(TTS_OnClickListener);
        tvTTSBookTitle = (TextView)rootView.findViewById(R.id.tv_tts_book_title);
        rootView.findViewById(R.id.iv_tts_vol_minus).setOnClickListener(TTS_OnClickListener);
        rootView.findViewById(R.id.iv_tts_vol_plus).setOnClickListener(TTS_OnClickListener);

        rootView.findViewById(R.id.ll_tts_setting_area).setOnClickListener(TTS_OnClickListener);
        rootView.findViewById(R.id.ll_tts_page_area).setOnClickListener(TTS_OnClickListener);
        // A null listener still marks the container clickable, so taps on it stop there rather
        // than reaching the reader beneath.
        rootView.findViewById(R.id.fl_tts_bottom_container).setOnClickListener(null);

        rlSoundControlSeekbar = (RelativeLayout)rootView.findViewById(R.id.ll_sound_control_seekbar);
        volumeSeekBar = (SeekBar)rootView.findViewById(R.id.volumeSeekBar);

        volumeSeekBar.setOnSeekBarChangeListener(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // mutate gives this seek bar its own thumb drawable, so hiding the thumb leaves other
            // users of the same drawable untouched.
            volumeSeekBar.getThumb().mutate().setAlpha(0);
        }

            /* 및 TextView 선언 */
        mtv_SpeakerName_Speed = (TextView) rootView.findViewById(R.id.tv_tts_setting_area);
        mtv_SpeakerName_Speed.setText(mTts_SETTING.getTotalText(getActivity()));

        mTTS_CurentPage = (TextView) rootView.findViewById(R.id.text_tts_current_page);
        mTTS_TotalPage = (TextView) rootView.findViewById(R.id.text_tts_total_page);

        mPlayStop = (ImageView) rootView.findViewById(R.id.iv_tts_play);
        mPlayStop.setOnClickListener(TTS_OnClickListener);
        // Flips the button to selected before any track exists; ttsAudio is still null so only the
        // flag changes, and vtPlay later plays rather than pauses because of it.
        mPlayStop.performClick();

        mPlayNext = (ImageView) rootView.findViewById(R.id.imageButton_tts_next);
        mPlayNext.setOnClickListener(TTS_OnClickListener);

        mPlayPrev = (ImageView) rootView.findViewById(R.id.imageButton_tts_prev);
        mPlayPrev.setOnClickListener(TTS_OnClickListener);


        mainFragment = ((CremaEPUBMainFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        mEpubView = CremaEPUBMainFragment.mEpubView;
        tvTTSBookTitle.setText(CremaBookManager.getInstance().getSelectedBook().title);

        // Page labels show the reader's counters at open time; they are not updated elsewhere in
        // this fragment.
        mTTS_CurentPage.setText(mainFragment.cur + "");
        mTTS_TotalPage.setText(mainFragment.total + "");

        /* 창 삭감 */
        mainFragment.topContainer.setVisibility(View.INVISIBLE);
        mainFragment.bottomContainer.setVisibility(View.INVISIBLE);

        if(mVolumeSeekBarManager == null) {
            // Hardware volume keys then drive the music stream, the same stream the AudioTrack
            // plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mVolumeSeekBarManager = new VolumeSeekBarManager(getActivity(), volumeSeekBar);
        }
        mVolumeSeekBarManager.registContentObserver();

        ttsStringList = new LinkedList<TTSData>();
        // The engine reports license download results through mHandler.
        vt = new CVoiceText(getActivity(), mHandler);
        mTtsDbPath = mContext.getResources().getString(R.string.tts_db_path);
        mLicensePath = mContext.getResources().getString(R.string.tts_license_path);

        // The engine cycle begins one second after the view is built; onDestroyView cancels this
        // if it runs first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVtEngineState = EngineState.VT_ENGINE_START;
                setVtEngineState(EngineState.VT_ENGINE_START);
            }
        }, 1000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainFragment.toggleMenu(false);
            }
        }, 2000);

        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "TTSWakeLock");

        wakeLock.acquire();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener returns false, so it consumes no touch event.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {

        isDestroy = true;

        // Only records STOP: vtPlay's loop then ends the track, and its completion post skips the
        // next step.
        setVtEngineState(EngineState.VT_ENGINE_STOP);
        // Cancels the delayed start and menu runnables and any completion post still queued.
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(TTSBR);
        // Must stay paired with the acquire in onCreateView.
        wakeLock.release();

        // Reader controls and its TTS mode are restored only while the reader is still visible.
        if(mainFragment.isVisible()) {
            if (mEpubView != null) {
                mEpubView.EndTTS();
            }

            mainFragment.topContainer.setVisibility(View.VISIBLE);
            mainFragment.bottomContainer.setVisibility(View.VISIBLE);
        }


        super.onDestroyView();
    }

    /**
     * 음성 설정창 보기
     */
    private void showSettingDialog() {

        // One dialog at a time; a new one is built from the current settings on each open.
        if (mTTS_Setting_SPEED == null || !mTTS_Setting_SPEED.isShowing()) {

            mTTS_Setting_SPEED = new TTS_alertDialog(getActivity(), mTts_SETTING, "EPUB");
            mTTS_Setting_SPEED.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Settings are saved before the engine is told of the change, so the reload
                    // below reads the new values.
                    mTts_SETTING = mTTS_Setting_SPEED.getTts_SETTING();
                    mTts_SETTING.saveSetting();
                    mTTS_Setting_SPEED.dismiss();
                    mtv_SpeakerName_Speed.setText(mTts_SETTING.getTotalText(getActivity()));

                    mEpubView.setTTSSelectionMode(mTts_SETTING.getSelectionMode());

                    // Only records the change; vtPlay's loop breaks on it, and the next
                    // LICENSE_SUCCESS reloads the engine and replays currentTtsData from its start
                    // with the new settings.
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
     * 자동청취페이지 설정창 보기.
     */
    protected void showSpeakerListeningPage() {

        if (mTTS_alertdialog_autoSpeaker == null || !mTTS_alertdialog_autoSpeaker.isShowing()) {

            // The page picker starts at the current page.
            mTTS_alertdialog_autoSpeaker = new TTS_alertdialog_autoSpeaker(getActivity(), mainFragment.cur, mainFragment.cur, mainFragment.total);
            mTTS_alertdialog_autoSpeaker.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepted range is cur to total inclusive; out-of-range values only show a
                    // toast and are not saved, and the dialog closes either way. Example with cur
                    // 10 and total 50: 9 and 51 are rejected, 12 is saved.
                    if (mTTS_alertdialog_autoSpeaker.getSpeakerPage() < mainFragment.cur) {
                        Toast.makeText(context, R.string.tts_error_page_less, Toast.LENGTH_SHORT).show();
                    } else if (mTTS_alertdialog_autoSpeaker.getSpeakerPage() > mainFragment.total) {
                        Toast.makeText(context, R.string.tts_error_page_over, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, mTTS_alertdialog_autoSpeaker.getSpeakerPage() + "페이지 까지 듣기 설정 완료", Toast.LENGTH_SHORT).show();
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
     * void
     *
     * @param ttsString function : TTS engine 에서 사용할 TTS String 값 설정
     */
    public synchronized void setTTSString(String ttsString) {//TTS  string

        // A limit of zero or less means no limit. Example: limit 12 keeps reading through page 12,
        // and the first sentence arriving on page 13 closes the panel.
        if (mTts_SETTING.getSpeakerListeningPage() > 0) { // 자동 청취 페이지 설정 했는지..
            if (mainFragment.cur > mTts_SETTING.getSpeakerListeningPage()) { // 설정한 페이지 보다 cur 가 높으면 플러그 인 종료.
                removeFragment(this);
                return;
            }
        }

        // Prev and next stay disabled until playThread starts the new audio, so a tap cannot
        // change mVtEngineState while a run is being prepared.
        mPlayPrev.setEnabled(false);
        mPlayNext.setEnabled(false);
        try { // 인/디코딩, 지금 쓰고있는 State 변경(인코딩)
            // Round trip through EUC-KR: characters that charset cannot encode come back replaced.
            // An unsupported charset lands in the catch below, which closes the panel.
            String tmp = new String(ttsString.getBytes("euc-kr"), "euc-kr");
            Log.i(LOGTAG, "set tts string  = " + tmp);

            if(TextUtils.isEmpty(tmp)){
                // An empty sentence leaves the run queue as it was and asks the reader for the
                // next one.
                mEpubView.GetNextSentenceForTTS(); // 빈 문자열일 때 다음 문장으로 넘어감.
            }
            else {

                if (!ttsStringList.isEmpty()) {
                    ttsStringList.clear();
                }

                if(mTts_SETTING.isChineseCharacterExclude()){
                    // Strips CJK radicals, strokes, enclosed characters and ideographs; a sentence
                    // made only of these becomes empty and is still queued as an empty run.
                    tmp = tmp.replaceAll("[\\u2E80-\\u2EFF\\u31C0-\\u31EF\\u3200-\\u32FF\\u3400-\\u4DBF\\u4E00-\\u9FBF\\uF900-\\uFAFF]", "");
                }

                if(mTts_SETTING.isAutoChange()){
                    splitString(tmp);
                }
                else{
                    // Without auto change the whole sentence is one run tagged with the settings'
                    // language.
                    ttsStringList.offer(new TTSData(tmp, mTts_SETTING.isEnglish()));
                }

                // Storing LICENSE_SUCCESS first makes the dispatch take its default branch, which
                // polls the first run.
                mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
            Toast.makeText(getActivity(), R.string.tts_error_encoding, Toast.LENGTH_SHORT).show();
            removeFragment(this);
        }
    }

    /**
     * 언어별로 문장 나눔 함수
     *
     * @param targetString
     */
    private void splitString(String targetString) { // 문장 나누는 함수
        // null until the first letter; digits, spaces and punctuation never set it, so they join
        // whichever run they sit in.
        Boolean currentEng = null; // 문자열의 언어
        StringBuilder builder = new StringBuilder(); // 문자열 조합
        Boolean tmpEng = false; // 기본 언어(한글)

        // Example: "Hello 세계!" gives run "Hello " as English, then the recursion gives "세계!" as
        // non-English.
        for (int i = 0; i < targetString.length(); i++) { // Sentence 전부를 loop
            char tmpChar = targetString.charAt(i);
            // Cased letters of any script count as English here, and OTHER_LETTER covers Hangul as
            // well as CJK and other uncased scripts.
            if (Character.getType(tmpChar) == Character.UPPERCASE_LETTER || Character.getType(tmpChar) == Character.LOWERCASE_LETTER) { // 영어문자
                if (currentEng != null && !currentEng) { // 이전 글자가 한글일 때
                    ttsStringList.offer(new TTSData(builder.toString(), currentEng)); // 지금까지 모은 같은 언어 데이터를 ttslist에 넣어줌
                    // The remainder is split afresh, adding one recursion level per language
                    // switch, so stack depth grows with the number of switches.
                    splitString(targetString.substring(i, targetString.length())); // 현재 글자부터 나머지 문자열을 다시 나눔.
                    return;
                } else { // 첫 글자이거나 이전 글자도 영어일 때
                    builder.append(tmpChar); // 문자열 한글자씩 붙여주는 곳
                    currentEng = true;
                }
            } else if (Character.getType(tmpChar) == Character.OTHER_LETTER) { // 한글
                if (currentEng != null && currentEng) { // 이전 글자가 영어일 때
                    ttsStringList.offer(new TTSData(builder.toString(), currentEng));
                    splitString(targetString.substring(i, targetString.length()));
                    return;
                } else {
                    builder.append(tmpChar);
                    currentEng = tmpEng;
                }
            } else { // 숫자, 공백, 문장부호 등은 언어 변경 없이 붙임
                builder.append(tmpChar);
            }
        }

        // A run of only digits, spaces or punctuation has no language and falls back to
        // non-English; "123." is queued with isEnglish false.
        ttsStringList.offer(new TTSData(builder.toString(), currentEng != null ? currentEng : tmpEng));

    }

    /**
     * One run of text plus the language flag that picks its speaker.
     */
    class TTSData {
        String ttsString;
        boolean isEnglish;

        public TTSData(String ttsString, boolean isEnglish) {
            this.ttsString = ttsString;
            this.isEnglish = isEnglish;
        }
    }

    private int getCurrentSpeakeType(TTSData ttsData) {

        // Overwritten on both paths; with auto change on, the run's flag picks the English or
        // Korean speaker, otherwise the general speaker applies regardless of the flag.
        int speakerType = mTts_SETTING.getSpeakerType();

        if(mTts_SETTING.isAutoChange()) {
            if (ttsData.isEnglish) {
                speakerType = mTts_SETTING.getSpeakerTypeEn();
            } else {
                speakerType = mTts_SETTING.getSpeakerTypeKor();
            }
        }
        else{
            speakerType = mTts_SETTING.getSpeakerType();
        }


        return speakerType;
    }

    /**
     * @param state function : TTS 엔진 상태 Listener
     */
    public void setVtEngineState(EngineState state) {

        // Each call runs one step, and steps call back in for the next, so LICENSE_SUCCESS, LOADED
        // and MAKE_FILE can run in one main-thread call stack up to starting the playback thread.
        Log.d(LOGTAG, "setvtenginstat : " + state);

        switch (state) {
            case VT_ENGINE_START: // 상태설정
                /**
                 * 음성 라이센스 존재 유무 파악 (해당 기기에 맞는 라이센스 유무)
                 */
                vtCheckLisense();
                break;

            case VT_ENGINE_LICENSE_SUCCESS:

                if(mVtEngineState == EngineState.VT_ENGINE_START){
                    if(startTTS != null){
                        // No sentence is loaded on this branch; loading waits until setTTSString
                        // stores LICENSE_SUCCESS.
                        startTTS.start(mTts_SETTING.getSelectionMode());
                    }
                    break;
                }
                else if (mVtEngineState == EngineState.VT_ENGINE_VELUE_CHANGE) {
                    // After a settings change currentTtsData is reloaded unchanged; mVtEngineState
                    // stays VELUE_CHANGE until vtFile succeeds.
                    if (vtLoadTTS() != 0) {
                        Toast.makeText(getActivity(), R.string.tts_error_load, Toast.LENGTH_SHORT).show();
                        removeFragment(this);
                        break;
                    }
                    setVtEngineState(EngineState.VT_ENGINE_LOADED);
                    break;
                } else if (mVtEngineState == EngineState.VT_ENGINE_NEXT) {
                    // Next or prev asks the reader for the adjacent sentence and loads nothing
                    // here.
                    mEpubView.GetNextSentenceForTTS();
                    break;
                } else if (mVtEngineState == EngineState.VT_ENGINE_PREV) {
                    mEpubView.GetPrevSentenceForTTS();
                    break;
                } else {

                    // Normal end of a run, or the first run of a sentence: take the next queued
                    // run; an empty queue means the sentence is done, so the reader is asked for
                    // the next one.
                    if (ttsStringList != null) {
                        TTSData tmpTtsData = ttsStringList.poll();
                        if(tmpTtsData == null) {
                            mEpubView.GetNextSentenceForTTS();
                            break;
                        }

                        currentTtsData = tmpTtsData;
                    }
                }

                /**
                 * 음성 합성 엔진 초기화 (사전 설정)
                 */
                if (vtLoadTTS() != 0) {
                    // Any nonzero vtLoadTTS result, including the -100 it returns after an
                    // exception, closes the panel.
                    Toast.makeText(getActivity(), R.string.tts_error_load, Toast.LENGTH_SHORT).show();
                    removeFragment(this);
                } else {
                    setVtEngineState(EngineState.VT_ENGINE_LOADED);
                }

                break;
            case VT_ENGINE_LOADED: // 파일 만들기

                try{
                    // The bracket setting is passed as 1 or 0; a failure is only logged and
                    // synthesis still proceeds.
                    vt.vtSetParenthesisCharNumber(getCurrentSpeakeType(currentTtsData), mTts_SETTING.isBracket() ? 1 : 0);
                } catch (Exception e){
                    Log.e(LOGTAG, e.toString());
                }

                /**
                 * 음성 파일 생성
                 */
                int tmp = vtFile();
                // On 1, MAKE_FILE is stored before dispatch so the prev/next buttons and vtPlay's
                // loop see it. On -4, storing LICENSE_SUCCESS makes the default branch skip to the
                // next run or sentence. Any other value, including -100, closes the panel.
                if (1 == tmp) {
                    mVtEngineState = EngineState.VT_ENGINE_MAKE_FILE;
                    setVtEngineState(EngineState.VT_ENGINE_MAKE_FILE);
                } else if (-4 == tmp) {
                    mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                } else {
                    Toast.makeText(getActivity(), R.string.tts_error_file, Toast.LENGTH_SHORT).show();
                    removeFragment(this);
                }
                break;

            case VT_ENGINE_MAKE_FILE: //만들어진 음성 파일 재생, Thread

                /**
                 * 음성 파일 재생
                 */
                playThread();
                break;

            case VT_ENGINE_VELUE_CHANGE:

                // Only recorded; the playing track ends and its completion post acts on it.
                mVtEngineState = EngineState.VT_ENGINE_VELUE_CHANGE;
                break;
            case VT_ENGINE_STOP:
                mVtEngineState = EngineState.VT_ENGINE_STOP;
                break;
        }
    }

    /**
     * void
     * function : 음성 라이센스 존재 유무 파악 (해당 기기에 맞는 라이센스 유무)
     */
    private void vtCheckLisense() {
        Log.d(LOGTAG, "vtlisense");
        try {
            // License reported present but the verification file is missing: the license is reset
            // and START runs again, recursing through this method.
            if (vt.vtIsLicenseExist(mLicensePath)) {//하나하나 체크
                File f = new File(mLicensePath + LICENSE_NAME);
                if (!f.exists()) {
                    vt.vtResetLicense();
                    setVtEngineState(EngineState.VT_ENGINE_START);
                } else {
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                }
            } else {
                File f = new File(mLicensePath);
                if (!f.exists()) {
                    f.mkdirs();
                }

                // Without a network the dialog is shown and the panel closes; otherwise the
                // download runs asynchronously and reports through mHandler codes 101 or 103.
                if (!NetworkUtil.isNetworkStat(context)) {
                    showNetworkDialog(getActivity(), getString(R.string.need_to_wifi_for_tts_license));
                    removeFragment(this);
                } else {
                    //라이센스 파일이 없음, 온라인으로 다운 받아야 함
                    vt.vtLicenseDownload(CD_KEY, mLicensePath);
                }
            }
        } catch (Resources.NotFoundException e) {
            // Only missing-resource errors are caught here; other exceptions from the calls above
            // propagate to the caller.
            Log.e(LOGTAG, e.toString());
        }
    }

    /**
     * @return function : 음성 합성 엔진 초기화 (사전 설정)
     */
    private synchronized int vtLoadTTS() {
        // Callers treat 0 as success; -100 stays if anything throws, including a null
        // currentTtsData.
        Log.d(LOGTAG, "vtload");
        int nRet = -100;
        int nErrorCode = -100;
        try {
            Log.d(LOGTAG, "currentTTSData = " + currentTtsData.ttsString + "currentSPeakerType = " + getCurrentSpeakeType(currentTtsData));
            nErrorCode = vt.vtLOADTTSEXT(mTtsDbPath, getCurrentSpeakeType(currentTtsData), mLicensePath); //라이센스 있는지 확인
            Log.d(LOGTAG, "vtLoadTTS() : vtLOADTTS : " + nErrorCode);
            Log.d(LOGTAG, "vtLoadTTS() : VT Engine Version : " + vt.vtGetVersion(getCurrentSpeakeType(currentTtsData))); //음성엔진 확인
            nRet = nErrorCode;
        } catch (Exception e) {
            Log.e(LOGTAG, "vtLoadTTS() : Exception : " + e.toString());
            e.printStackTrace();
        }

        return nRet;
    }


    /**
     * @return function : 음성 파일 생성
     */
    private synchronized int vtFile() {
        Log.d(LOGTAG, "vtfile");
        int nFileRet = -100;
        try {
            // The same path is used for every run, so each synthesis overwrites the previous file;
            // vtPlay reads it through this field.
            ttsFileName = mLicensePath + "tts.pcm";

            // Pitch and speed are scaled by 100 and truncated, so a speed of 1.5 is passed as 150.
            nFileRet = vt.vtTextToFile(getCurrentSpeakeType(currentTtsData)
                    , 0
                    , currentTtsData.ttsString
                    , ttsFileName
                    , (int) (mTts_SETTING.getPitch() * 100)
                    , (int) (mTts_SETTING.getSpeed() * 100)
                    , 200
                    , -1
                    , -1
            );
            //전달 텍스트를 음성 파일로 변환 변환된 음성 파일은 AudioTrack을 통해 재생시킬 수 있다.


            Log.d(LOGTAG, "vtFile() : vtTextToFile Return Value : " + nFileRet); //파일 잘 만들어졌는지 확인 1:파일 제대로 만들어진 것
        } catch (VwException e) {
            // Only VwException is caught, leaving -100 as the result, which the LOADED step treats
            // as failure.
            Log.e(LOGTAG, "vtFile() : IOException : " + e.toString());
            e.printStackTrace();
        }

        return nFileRet;
    }

    /**
     * play Threat 생성
     */
    private synchronized void playThread() {
        // Runs on the main thread from the MAKE_FILE dispatch, so prev and next become usable only
        // once a file exists.
        mPlayPrev.setEnabled(true);
        mPlayNext.setEnabled(true);
        // playThread로 음성파일을 읽고 재생
        Thread playThread = new Thread() {
            public void run() {
                vtPlay();
            }
        };
        playThread.start();
    }

    /**
     * Play Thread run method
     */
    private void vtPlay() {
        // Holding the fragment's monitor keeps the synchronized methods (setTTSString, vtLoadTTS,
        // vtFile, playThread) out while the file is read and the track set up; wait below releases
        // it between polls.
        synchronized (this) {
            Log.d(LOGTAG, "vtpaly");
            try {

                File file = new File(ttsFileName);
                InputStream in = new FileInputStream(file);

                // The whole file is held in memory, its length cast to int.
                byte[] data = new byte[(int) file.length()];

                int offset = 0;
                int numRead = 0;

                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends.
                while (offset < data.length && (numRead = in.read(data, offset, data.length - offset)) >= 0) {
                    offset += numRead;
                }

                // On a short read this returns before the completion post below, so no next step
                // is dispatched from this thread.
                if (offset < data.length) {
                    Log.e(LOGTAG, "vtPlay() : Could not completely read file  : " + file.getName());  //File readable but failed because of InputStream
                    in.close();
                    return;
                }

                in.close();

                // 16 kHz mono 16-bit track in static mode, sized to the file; static mode needs
                // the write below before play.
                ttsAudio = new AudioTrack(AudioManager.STREAM_MUSIC,
                        16000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, (int) file.length(), AudioTrack.MODE_STATIC);

                ttsAudio.write(data, 0, (int) file.length());
                // A selected button means playing; otherwise the track waits paused until the play
                // tap resumes it.
                if (mPlayStop.isSelected()) {
                    ttsAudio.play();
                } else {
                    ttsAudio.pause();
                }

                while (ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING || ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {

                    // Head position counts frames and mono 16-bit uses 2 bytes per frame, so ×2
                    // gives bytes played. Example: a 32000-byte file is 16000 frames, one second
                    // at 16 kHz, and the loop ends when the head reaches 16000. Next, prev, a
                    // settings change or stop end it early.
                    if ((ttsAudio.getPlaybackHeadPosition() * 2) >= data.length || mVtEngineState != EngineState.VT_ENGINE_MAKE_FILE) {
                        break;
                    }

                    synchronized (this) {
                        try {
                            // Nothing in this class calls notify, so this acts as a 100 ms poll;
                            // it also briefly frees the monitor for main-thread calls.
                            wait(100);
                        } catch (Exception e) {
                        }
                    }
                }

                Log.d(LOGTAG, "stop");
                // Each run gets a new track, so this one is stopped and released here.
                ttsAudio.stop();
                ttsAudio.release();
            } catch (FileNotFoundException e) {
                Log.e(LOGTAG, e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(LOGTAG, e.toString());
                e.printStackTrace();
            } catch (Exception e){
                Log.e(LOGTAG, e.toString());
                e.printStackTrace();
            }

            // Hands completion to mHandler; unless stopped, LICENSE_SUCCESS then picks a branch
            // from mVtEngineState. It also runs after the exceptions caught above.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mVtEngineState != EngineState.VT_ENGINE_STOP) {
                        setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * Called with the current selection mode once the license is confirmed.
     */
    public interface IStartTTS{
        public void start(String selectionMode);
    }

    /**
     * TTS engine Message receive Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built without a Looper argument binds to the thread that constructs the
            // fragment; license results and vtPlay's completion posts run there.
            switch (msg.what) {
                case 101://download fail
                    Toast.makeText(context, "라이선스 다운로드 오류", Toast.LENGTH_SHORT).show();
                    removeFragment(CremaEPUBTTSFragment.this);
                    break;
                case 103://download completed
                    // Download finished, so the license check runs again.
                    setVtEngineState(EngineState.VT_ENGINE_START);
                    break;
            }
        }
    };

    /**
     * One listener serves every control, dispatched by view id.
     */
    View.OnClickListener TTS_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_tts_end_area) { // TTS 종료
                popBackStack();
            } else if (id == R.id.btn_sound_control) {
                btnSoundControl.setSelected(!btnSoundControl.isSelected());
                if(btnSoundControl.isSelected()){
                    rlSoundControlSeekbar.setVisibility(View.VISIBLE);
                } else {
                    rlSoundControlSeekbar.setVisibility(View.GONE);
                }
            } else if (id == R.id.iv_tts_vol_minus) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            } else if (id == R.id.iv_tts_vol_plus) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            } else if (id == R.id.ll_tts_setting_area) {
                showSettingDialog();
            } else if (id == R.id.ll_tts_page_area) {
                showSpeakerListeningPage();
            } else if (id == R.id.iv_tts_play) {
                // The selected flag is the play/pause state; vtPlay also reads it when a new track
                // starts.
                mPlayStop.setSelected(!mPlayStop.isSelected());
                if (mPlayStop.isSelected()) {
                    // Resumes only a paused track; before the first track exists only the flag
                    // flips.
                    if (ttsAudio != null && ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        if (Utils.isSound || Utils.isCartaPlus || Utils.isLine){
                            // When Utils.isSound, isCartaPlus or isLine is set, the static buffer
                            // is rewound first, so the run restarts from its beginning.
                            ttsAudio.reloadStaticData();
                        }
                        ttsAudio.play();
                        // Focus is requested again because a focus loss may have caused the pause.
                        audioManager.requestAudioFocus(CremaEPUBTTSFragment.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mediaSession != null && !mediaSession.isActive()) {
                            mediaSession.setActive(true);
                        }
                    }
                } else {
                    if (ttsAudio != null && ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        ttsAudio.pause();
                    }
                }
            } else if (id == R.id.imageButton_tts_next) {
                // Acts only while a track exists (MAKE_FILE); disabling the button ignores repeat
                // taps, and the stored state ends vtPlay's loop, whose completion post asks the
                // reader for the adjacent sentence.
                if (mVtEngineState == EngineState.VT_ENGINE_MAKE_FILE) {
                    mPlayNext.setEnabled(false);
                    mVtEngineState = EngineState.VT_ENGINE_NEXT;
                }
            } else if (id == R.id.imageButton_tts_prev) {
                if (mVtEngineState == EngineState.VT_ENGINE_MAKE_FILE) {
                    mPlayPrev.setEnabled(false);
                    mVtEngineState = EngineState.VT_ENGINE_PREV;
                }
            }
        }
    };

    private BroadcastReceiver TTSBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {

                // Phone-state broadcasts are expected to carry the "state" extra; a missing one
                // would throw here.
                if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (mPlayStop.isSelected()) {
                        // Marks this pause as caused by the call so that idle can undo it.
                        isRinging = true;
                        mPlayStop.performClick();
                    }
                } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // Resumes only while the call's pause still holds; if the user already
                    // resumed, the flag stays set.
                    if (isRinging) {
                        if (!mPlayStop.isSelected()) {
                            isRinging = false;
                            mPlayStop.performClick();
                        }
                    }
                }
            } else if(intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")){
                // Audio becoming noisy, as when headphones are unplugged, pauses through the same
                // click path.
                if (mPlayStop.isSelected()) {
                    mPlayStop.performClick();
                }
            }
        }
    };

    // 음성 충돌 시 Audio Focus Call back
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only full loss acts; it flips the button flag directly without performClick, so focus is
        // not requested again until the user taps play.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (ttsAudio != null && ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    ttsAudio.pause();
                    mPlayStop.setSelected(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public boolean onKeyDown(KeyEvent event){
        // Keys go through the play button's click so every side effect applies; PAUSE and PLAY act
        // only when they would change state, PLAY_PAUSE toggles, and these three match any key
        // action while the headset hook needs ACTION_DOWN. Returns true when the key is used.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (mPlayStop.isSelected()) {
                mPlayStop.performClick();
            }

            return true;
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY){
            if (!mPlayStop.isSelected()) {
                mPlayStop.performClick();
            }
            return true;
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
            mPlayStop.performClick();
            return true;
        }
        else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK){
            mPlayStop.performClick();
            return true;
        }

        return false;
    }

    public void ttsNext(){
        // Enabled only from playThread until the next setTTSString or next/prev tap, so calls at
        // other times are ignored.
        if (mPlayNext.isEnabled()) {
            mPlayNext.performClick();
        }
    }

    public void ttsPrev(){
        // Same enabled window as ttsNext.
        if (mPlayPrev.isEnabled()) {
            mPlayPrev.performClick();
        }
    }

    /**
     * Empty; the fragment is volumeSeekBar's listener, so slider moves reach here and do nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
