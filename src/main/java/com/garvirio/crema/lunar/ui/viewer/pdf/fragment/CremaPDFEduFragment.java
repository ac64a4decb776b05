/*
 * Runs the audio panel for educational PDF content on top of a PDFView taken from the host
 * activity. It wires play/pause, 5-second seeks, A-B repeat, volume, continuous-play toggling and
 * a page seek bar to the viewer's media calls. setPlayButtonState is the central sync point:
 * activation, play-state callbacks and clicks all call it, and it switches between the activity's
 * top menu and the fragment's own top bar depending on whether media is playing, paused or idle.
 * setAudioTime starts a polling thread that mirrors the playback position and enforces the repeat
 * range held in startPosition and endPosition. onCreateView must run first because it finds every
 * view the other methods use.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kr.co.evvitia.comm.MediaButtonIntentReceiver;
import kr.co.evvitia.comm.TTSPlayer;

import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.ThreadUtil;

/**
 * Serves as PDFView's media-state listener, as the click and seek-bar listener for its own
 * controls, and as a TTSPlayer callback target; hardware media-button play and pause both end up
 * in playTTS.
 */
public class CremaPDFEduFragment extends CremaFragment implements View.OnClickListener, PDFView.MediaPlayStateListener, SeekBar.OnSeekBarChangeListener, TTSPlayer.TTSPlayerImpl {

	public static String FRAGMENT_ID = CremaPDFTTSFragment.class.getSimpleName();

	AudioManager mAudioManager;
	ComponentName mMediaButtonReceiver;

	/**
	 * The repeat range is stored in the same millisecond units as sbAudioTime progress, and -1
	 * means unset. The polling thread in setAudioTime only jumps back while endPosition is above
	 * -1, so repeat takes effect once the end point is set.
	 */
	private int startPosition;
	private int endPosition;
	private PDFView pdfViewer;
	
	private LinearLayout ll_audio_repeat;
	private StateImageView ivAudioRepeat;
	private ImageView ivAudioList;
	private ImageView ivAudioPre;
	private ImageView ivAudioPlay;
	private ImageView ivAudioNext;
	/**
	 * Filled in from outside this class; while it is null, the list button does nothing.
	 */
	public PlayableMediaInfo[] audioDatas;
	
	public boolean fromUserTouch;
	
	private FrameLayout flAudioPlayer;
	private SeekBar sbAudioTime;
	private TextView tvAudioCurrentTime;
	private TextView tvAudioTotalTime;

	
	private BookInfo bookInfo;
	
	private TextView textTitle;
	private HashMap<Integer, String> outlineMap = new HashMap<Integer, String>();
	
	ViewGroup layoutTopMenu;
	private LinearLayout ll_edupdf_tts_top_menu;
	public TextView btnClose;
	
	/**
	 * Static, so it is shared by every instance. It is set true only after onCreateView finds a
	 * selected book, and cleared on close and in onDestroyView.
	 */
	public static boolean isVisible = false;
	
	NotificationManager mNotificationManager;
	
	PowerManager.WakeLock mWakeLock;

	private TextView tv_continuous;
	
	/**
	 * setPlayButtonState sets it true while media is playing or paused and false when idle; the
	 * play handler uses it to decide whether to show the start hint toast.
	 */
	boolean isIbPlayEnabled = false;
	private boolean isActive;
	/**
	 * 0 keeps the audio player frame hidden and 1 shows it. It must be set before onCreateView,
	 * which reads it through setSubMenuVisible.
	 */
	private int subMenuVisibleType;
	
	
	/**
	 * A value in dp, converted to pixels by CommonLogic.dpToPixel and used as the top margin of
	 * the activity's floating chapter title.
	 */
	private final int FLOAT_CHAPTER_HEIGHT = 545;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		isWakeFromSleepCartaPlus =false;
		bookInfo = CremaBookManager.getInstance().getSelectedBook();
		if(bookInfo!=null)
		{
			if (bookInfo.contentsType!=null&&bookInfo.contentsType.equals("PDF_EDU")&&bookInfo.contentsSubType!=null)
			{
				if (bookInfo.contentsSubType.equals("2"))
				{
				}
			}
		}
		
		// Looked up in the activity rather than in rootView, so the host layout must contain
		// pdf_viewer.
		pdfViewer = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
		
		View rootView = inflater.inflate(R.layout.fragment_crema_pdfedu, container, false);
		
		btnClose = (TextView) rootView.findViewById(com.radaee.viewlib.R.id.btn_close);
		btnClose.setOnClickListener(this);
		
		isVisible = false;
		

		// With no selected book, the close path runs (it calls pdfViewer.mediaStop) and the method
		// returns early, leaving every later view field unset.
		if (bookInfo == null )
		{
			btnClose.performClick();
			return rootView;
		}
		else
		{
			isVisible = true;
		}
		
		// The partial wake lock keeps the CPU running with the screen off; acquireWakeLock takes
		// it only when paused media is resumed.
		mWakeLock = ((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TTSPlayer");
		mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
		mMediaButtonReceiver = new ComponentName(this.getActivity(), MediaButtonIntentReceiver.class);
		// Routes hardware media buttons to MediaButtonIntentReceiver. finishTTS unregisters it,
		// and onResume registers it again only when isWakeFromSleepCartaPlus is set.
		mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
		
		tv_continuous = (TextView)rootView.findViewById(R.id.tv_continuous);
		tv_continuous.setOnClickListener(this);
		
		isIbPlayEnabled = false;
		

		ivAudioList = (ImageView)rootView.findViewById(R.id.iv_audio_list);
		ivAudioList.setOnClickListener(this);
		
		textTitle = (TextView) rootView.findViewById(R.id.text_title);
		textTitle.setText(bookInfo.title);
		
		layoutTopMenu = (ViewGroup) getActivity().findViewById(R.id.layout_top_menu);
		ll_edupdf_tts_top_menu = (LinearLayout)rootView.findViewById(R.id.ll_edupdf_tts_top_menu);
		
		ll_edupdf_tts_top_menu.setVisibility(View.GONE);
		

		seekBarPage = (SeekBar)rootView.findViewById(R.id.seekbar_page);
		seekBarPage.setOnSeekBarChangeListener(this);

		textCurrentPage = (TextView) rootView.findViewById(R.id.tv_current_page);
		textTotalPage = (TextView) rootView.findViewById(R.id.tv_total_page);

		flAudioPlayer = (FrameLayout) rootView.findViewById(R.id.fl_audio_player);
		flAudioPlayer.setVisibility(View.GONE);
		
		// Passing flAudioPlayer as the root attaches the player layout to the frame and returns
		// the frame, so the lookups below search inside it.
		View view = inflater.inflate(R.layout.popupwindow_pdf_audio_play, flAudioPlayer);
		
		sbAudioTime = (SeekBar)view.findViewById(R.id.sb_audio_time);
		sbAudioTime.setOnSeekBarChangeListener(this);
		tvAudioCurrentTime = (TextView)view.findViewById(R.id.tv_audio_current_time);
		tvAudioTotalTime = (TextView)view.findViewById(R.id.tv_audio_total_time);
		ll_audio_repeat = (LinearLayout)view.findViewById(R.id.ll_audio_repeat);
		ll_audio_repeat.setOnClickListener(this);
		ivAudioRepeat = (StateImageView)view.findViewById(R.id.iv_audio_repeat);
		ivAudioRepeat.setImageList(R.array.autio_repeat_image);
		ivAudioRepeat.setState(0);
		
		ivAudioPre = (ImageView)view.findViewById(R.id.iv_audio_pre);
		ivAudioPre.setOnClickListener(this);
		ivAudioPlay = (ImageView)view.findViewById(R.id.iv_audio_play);
		ivAudioPlay.setOnClickListener(this);
		ivAudioNext = (ImageView)view.findViewById(R.id.iv_audio_next);
		ivAudioNext.setOnClickListener(this);
		
		// -1 marks both repeat points as unset until the user taps the repeat control.
		startPosition = -1;
		endPosition = -1;

		view.findViewById(R.id.iv_tts_vol_plus2).setOnClickListener(this);
		view.findViewById(R.id.iv_tts_vol_minus2).setOnClickListener(this);

		LinearLayout layout_chapter_float_title = (LinearLayout) getActivity().findViewById(R.id.layout_chapter_float_title);
		
		CommonLogic commonLogic = new CommonLogic(getActivity());
		RelativeLayout.LayoutParams paramsFl = (RelativeLayout.LayoutParams) layout_chapter_float_title.getLayoutParams();
		paramsFl.setMargins(0, commonLogic.dpToPixel(FLOAT_CHAPTER_HEIGHT) , 0, 0);
		layout_chapter_float_title.setLayoutParams(paramsFl);
		
		// Runs before setSubMenuVisible so the top bars and the enabled state of tv_continuous
		// reflect current media state before that method may click tv_continuous.
		setPlayButtonState();
		
		

		setSubMenuVisible();
		
		
		return rootView;
	}	
	public void setSubMenuVisibleType(int subMenuVisibleType) {
		this.subMenuVisibleType = subMenuVisibleType;
	}
	/**
	 * In mode 0 it clears the selection and then clicks. The click toggles tv_continuous to
	 * selected and turns on the viewer's continuous play mode, unless media is already playing;
	 * then only a toast shows and it stays unselected. Any value other than 0 or 1 only hides the
	 * player.
	 */
	private void setSubMenuVisible()
	{
		flAudioPlayer.setVisibility(View.GONE);
		if (subMenuVisibleType == 0) { //연속듣기
			tv_continuous.setSelected(false);
			tv_continuous.performClick();
			ivAudioList.setVisibility(View.GONE);
		} else if (subMenuVisibleType == 1) { //오디오
			tv_continuous.setSelected(false);
			ivAudioList.setVisibility(View.VISIBLE);
			flAudioPlayer.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Resets the repeat points, resyncs the buttons and starts a new polling thread through
	 * setAudioTime. It also registers a callback so the buttons resync when continuous playback
	 * completes.
	 */
	public void setActiveAudioSetting()
	{
		startPosition = -1;
		endPosition = -1;
		setPlayButtonState();
		setAudioTime();
		
		pdfViewer.setContinuousAudioPlayCompleted(new Runnable() {
			public void run() {
				Log.i("yes24","continuous completed");
				setPlayButtonState();
			}
		});

	}
	/**
	 * Each row shows the media's destination URI with every ".mp3" removed, plus its page with a
	 * "p" suffix. For example, "lesson1.mp3" on page 12 shows "lesson1" and "12p".
	 */
	class AudioListAdapter extends ArrayAdapter<PlayableMediaInfo>{

		public AudioListAdapter(Context context, int textViewResourceId,
				PlayableMediaInfo[] data) {
			super(context, textViewResourceId, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when none is recycled; recycled rows reuse the holder stored in
			// their tag, so findViewById runs once per row view.
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.audio_list_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
				viewHolder.tvPage = (TextView)convertView.findViewById(R.id.tv_page);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			PlayableMediaInfo data = getItem(position);
			viewHolder.tvTitle.setText(data.getDestURI().replace(".mp3", ""));
			viewHolder.tvPage.setText(data.getPage() + "p");
			

			
			return convertView;
		}
		
		
		
		
		class ViewHolder{
			TextView tvTitle;
			TextView tvPage;
		}
		
	}

@Override
public void onResume() {
	super.onResume();

	// The flag is set by changeScreenOffCall and cleared here first, so the receiver is registered
	// again once per screen-off call.
	if(isWakeFromSleepCartaPlus)
	{
		isWakeFromSleepCartaPlus=false;
		mAudioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
		mMediaButtonReceiver = new ComponentName(this.getActivity(), MediaButtonIntentReceiver.class);
		mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
	}
	
	// Returning false means touches on the root view are never consumed and pass on to other
	// handlers.
	getView().setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		return false;
		}
	});
}

/**
 * The null checks cover an early return from onCreateView, where ivAudioPlay, tv_continuous and
 * flAudioPlayer were never assigned.
 */
@Override
public void onDestroyView() {
	super.onDestroyView();
	if (ivAudioPlay != null)
		ivAudioPlay.setSelected(false);
	isVisible = false;
	// Uses id 99, the same id acquireWakeLock shows, so a notification left by a held wake lock is
	// removed.
	hideNotification(99);
	if (tv_continuous != null)
		tv_continuous.setEnabled(true);
	if (pdfViewer!=null && pdfViewer.isMediaActivated())
	{
		Log.v("qq","qq mediaStop 1");
		pdfViewer.mediaStop() ;
	}
	if (flAudioPlayer != null)
		flAudioPlayer.removeAllViews();
}
boolean isWakeFromSleepCartaPlus = false;

@Override
public void onClick(View v) {
	switch(v.getId())
	{	case com.radaee.viewlib.R.id.btn_close:
			Log.v("qq","qq CremaPDFEduFragment btn_close" );
			if (layoutTopMenu != null)
				layoutTopMenu.setVisibility(View.VISIBLE);
			if (ll_edupdf_tts_top_menu != null)
				ll_edupdf_tts_top_menu.setVisibility(View.GONE);
			
			Log.v("qq","qq mediaStop 2");
			pdfViewer.mediaStop();

			if (ivAudioPlay != null)
				ivAudioPlay.setSelected(false);
			
			isVisible = false;

			break;
			
		case R.id.iv_audio_list:
			Log.v("qq","qq audioDatas:"+audioDatas);
			if(audioDatas != null){
				PDFAudioListDialog pdfAudioListDialog = new PDFAudioListDialog(getActivity(), audioDatas, pdfViewer);
				pdfAudioListDialog.show();
			}
			break;
			
		case R.id.tv_continuous:
			// Continuous mode can't be toggled during playback; the user must stop playback first.
			if (pdfViewer.isMediaActivatedAsPlaying())
			{
				Toast.makeText(getActivity(), "플레이를 정지 시킨 후 이용해주세요.", Toast.LENGTH_SHORT).show();
				return ;
			}
			Log.v("qq","Qq llCheckContinous.isSelected1:"+tv_continuous.isSelected() );
			tv_continuous.setSelected( !tv_continuous.isSelected());
			pdfViewer.setContinuousAudioPlayMode(tv_continuous.isSelected());
			break;
			
		case R.id.ll_audio_repeat:
			
			// Each tap advances the state by one. Example: a tap at progress 12000 sets start to
			// 12000, and a second tap at 30000 sets end to 30000 and marks it as secondary
			// progress. The polling thread then seeks back to 12000 whenever the position passes
			// 30000.
			ivAudioRepeat.setState(ivAudioRepeat.getState() + 1);
			
			// 0: repeat off, 1: start point set, 2: end point set
			switch(ivAudioRepeat.getState())
			{
			case 0:
				startPosition = -1;
				endPosition = -1;
				sbAudioTime.setSecondaryProgress(0);
				break;
			case 1:
				startPosition = sbAudioTime.getProgress();
				break;
			case 2:
				endPosition = sbAudioTime.getProgress();
				sbAudioTime.setSecondaryProgress(sbAudioTime.getProgress());
				break;
			}
			
			break;
		case R.id.iv_audio_play:
			
			// This branch only pauses or resumes media the viewer has already activated; from
			// idle, the only effect is the hint toast.
			if (bookInfo.contentsType.equals("PDF_EDU") && !pdfViewer.isMediaActivatedAsPlaying() && !isIbPlayEnabled ) {
				 Toast.makeText(getActivity(), R.string.msg_edu_pdf_start, Toast.LENGTH_SHORT).show();
			}
			if (pdfViewer.isMediaActivatedAsPlaying())
			{
				pdfViewer.mediaPause() ;
			}
			else if (pdfViewer.isMediaActivatedAsPausing())
			{
				// The wake lock is taken only when resuming, and released again through stopTTS.
				acquireWakeLock();
				pdfViewer.mediaResume();
			}

			setPlayButtonState();
			Log.v("qq","qq 으아하하하  playing?"+pdfViewer.isMediaActivatedAsPlaying() +" / pause:"+pdfViewer.isMediaActivatedAsPausing() +"/ isIbPlayEnabled:"+isIbPlayEnabled + " << 미디어 실행 퍼즈 등 동작직전 후상태" );
			break;
			
		case R.id.iv_audio_pre:
			
			// Steps back 5000 ms and clamps at zero, so progress 3200 gives -1800, which becomes
			// 0.
			int seekPosition = sbAudioTime.getProgress() - 5000;
			if(seekPosition < 0){
				seekPosition = 0;
			}
			pdfViewer.mediaSeekTo(seekPosition);
			break;
			
		case R.id.iv_audio_next:
			
			// Steps forward 5000 ms and clamps to one below the duration. With a duration of 60000
			// and progress 57000, the sum 62000 becomes 59999.
			seekPosition = sbAudioTime.getProgress() + 5000;
			if(seekPosition >= pdfViewer.getMediaDuration()){
				seekPosition = pdfViewer.getMediaDuration() - 1;
			}
			pdfViewer.mediaSeekTo(seekPosition);
			break;

		// Each pair of ids shares a handler that changes STREAM_MUSIC volume by one step and shows
		// the system volume UI.
		case R.id.iv_tts_vol_plus2:
		case R.id.iv_tts_vol_plus:
			AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case R.id.iv_tts_vol_minus2:
		case R.id.iv_tts_vol_minus:
			AudioManager audio2 = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			audio2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		
	}
	
}




	private void playAudioPage(int index){

		// In double-page mode the index is ignored and the current page is used: page 4 gives
		// ceil(2.0)*2-1 = 3, and page 5 gives ceil(2.5)*2-1 = 5, so an odd page is always chosen.
		if(pdfViewer.isDoublePageViewing()){
			// start from the left page of the current spread
			int leftPage = (int) (Math.ceil(pdfViewer.getPage() / 2.0) * 2) - 1;
			pdfViewer.playFirstAudioFromPage(leftPage);
			
		}else{
			pdfViewer.playFirstAudioFromPage(index);
		}
		
	}
	
	public void changePage() {
		
			Log.i("yes24","CremaPDFEduFragment changepage page = "+pdfViewer.getPage() +" /isActive:" +isActive);
			boolean test = isActive;
			setPageInfo();
	}

	private SeekBar seekBarPage;
	public TextView textCurrentPage;
	public TextView textTotalPage;
	
	public void onOpenCompleted()
	{
		setPageInfo();
		
	}
	
	/**
	 * Shows 1-based page numbers on a 0-based seek bar, so page 7 of 20 gives max 19 and progress
	 * 6. Progress is set again after setMax because SeekBar clamps progress to the max in effect
	 * when it is set.
	 */
	public void setPageInfo()
	{
			if(pdfViewer!=null)
			{
				Log.v("qq","qq CremaPDFEduFragment setPageInfo pdfViewer getPage:"+pdfViewer.getPage()+"/ getPageCount() :" + pdfViewer.getPageCount() +"getfd:"+pdfViewer.getPageLabel() );
				textCurrentPage.setText(String.format("%d", pdfViewer.getPage()));
				textTotalPage.setText(String.format("%d", pdfViewer.getPageCount()));
				seekBarPage.setProgress(pdfViewer.getPage() - 1);

				seekBarPage.setMax(pdfViewer.getPageCount() - 1);
				seekBarPage.setProgress(pdfViewer.getPage() - 1);
			}

		
	}

	@Override
	public void onActivate(boolean fromUserTouch) {
		Log.i("yes24","CremaPDFEduFragment onActivate getMediaDuration = " + pdfViewer.getMediaDuration());
		isActive = true;
		this.fromUserTouch = fromUserTouch;
		setPlayButtonState();
		setActiveAudioSetting();
	}

	@Override
	public void onDeactivate() {
		Log.i("yes24","CremaPDFEduFragment onDeactivate fromUserTouch="+fromUserTouch);
		Log.i("yes24","CremaPDFEduFragment onDeactivate getMediaDuration = " + pdfViewer.getMediaDuration());
		Log.i("yes24","CremaPDFEduFragment onDeactivate getReservedAsNextMultimedia="+pdfViewer.getReservedAsNextMultimedia());
		flAudioPlayer.setVisibility(View.GONE);
		isActive = false;
		if (!pdfViewer.isContinuousAudioPlayMode())
		{
			setPlayButtonState();
		}
		
		finishTTS();
	}

	@Override
	public void onPlayStateChanged() {
		setPlayButtonState();
	}

	
	/**
	 * Formats milliseconds as hh:mm:ss, with hours wrapped modulo 24; for example, 3725000 ms
	 * shows "01:02:05". Each call starts another polling thread.
	 */
	private void setAudioTime(){

		if(subMenuVisibleType == 0){
			flAudioPlayer.setVisibility(View.GONE);
		}else{
			flAudioPlayer.setVisibility(View.VISIBLE);
		}
		sbAudioTime.setMax(pdfViewer.getMediaDuration());
		tvAudioTotalTime.setText(String.format("%02d:%02d:%02d", 
				TimeUnit.MILLISECONDS.toHours(pdfViewer.getMediaDuration()) % 24,
				TimeUnit.MILLISECONDS.toMinutes(pdfViewer.getMediaDuration()) % 60,
				TimeUnit.MILLISECONDS.toSeconds(pdfViewer.getMediaDuration()) % 60
		));
		new Thread(){
			
			@Override
			public void run() {
				// The thread polls every 500 ms and exits once media is no longer activated, so a
				// repeat jump can happen up to about half a second after the end point.
				while(pdfViewer.isMediaActivated()){
					ThreadUtil.sleepQuietly(500);
					
					// loop back to the repeat start point once the end point is passed
					if(endPosition > -1 && pdfViewer.getMediaCurrentPosition() > endPosition)
					{
						
						pdfViewer.mediaSeekTo(startPosition);
					}

					// When the fragment is detached, getActivity returns null and that tick's UI
					// update is skipped, but polling goes on.
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sbAudioTime.setProgress(pdfViewer.getMediaCurrentPosition());
								tvAudioCurrentTime.setText(String.format("%02d:%02d:%02d", 
												TimeUnit.MILLISECONDS.toHours(pdfViewer.getMediaCurrentPosition()) % 24,
												TimeUnit.MILLISECONDS.toMinutes(pdfViewer.getMediaCurrentPosition()) % 60,
												TimeUnit.MILLISECONDS.toSeconds(pdfViewer.getMediaCurrentPosition()) % 60
										));
							}
						});
					}
				}
			}
		}.start();
	}

	private void setPlayButtonState()
	{
		
		// The main fragment is found by tag and may be absent, so each use below is null-checked.
		CremaPDFMainFragment2 mainfragment = (CremaPDFMainFragment2) getActivity().getSupportFragmentManager().findFragmentByTag(CremaPDFMainFragment2.FRAGMENT_ID);
		// Playing hides the activity top menu, shows the fragment bar and greys out and disables
		// continuous toggling. Paused keeps the same bars but re-enables toggling. Idle restores
		// the activity menu and clears isIbPlayEnabled.
		if (pdfViewer.isMediaActivatedAsPlaying() )
		{
			isIbPlayEnabled = true;
		
			ivAudioPlay.setSelected(true);
		
			if(subMenuVisibleType == 0){
				flAudioPlayer.setVisibility(View.GONE);
			}else{
				flAudioPlayer.setVisibility(View.VISIBLE);
			}
			
			layoutTopMenu.setVisibility(View.GONE);
			ll_edupdf_tts_top_menu.setVisibility(View.VISIBLE);
			tv_continuous.setEnabled(false);
			tv_continuous.setTextColor(Color.parseColor("#c9c9c9"));
			if (mainfragment !=null&& mainfragment.btn_play!=null)
			mainfragment.btn_play.setSelected(true);
		}
		else if (pdfViewer.isMediaActivatedAsPausing())
		{
			isIbPlayEnabled = true;
			ivAudioPlay.setSelected(false);
		
			if(subMenuVisibleType == 0){
				flAudioPlayer.setVisibility(View.GONE);
			}else{
				flAudioPlayer.setVisibility(View.VISIBLE);
			}
			
			layoutTopMenu.setVisibility(View.GONE);
			ll_edupdf_tts_top_menu.setVisibility(View.VISIBLE);
			tv_continuous.setEnabled(true);
			tv_continuous.setTextColor(Color.parseColor("#000000"));
			if (mainfragment !=null&& mainfragment.btn_play!=null)
			mainfragment.btn_play.setSelected(false);
			Log.i("qq","CremaPDFEduFragment setPlayButtonState pdfViewer.isMediaActivatedAsPausing()");
		}
		else
		{
			layoutTopMenu.setVisibility(View.VISIBLE);
			ll_edupdf_tts_top_menu.setVisibility(View.GONE);
			tv_continuous.setEnabled(true);
			tv_continuous.setTextColor(Color.parseColor("#000000"));
			isIbPlayEnabled = false;
			Log.i("qq","CremaPDFEduFragment setPlayButtonState else popBackStack() 컨텐츠 실행 종료되면 여기 실행 && 처음 에듀피디에프 열었을때 초기화때도 실행 하하하");
			
			if (mainfragment !=null&& mainfragment.btn_play!=null)
			mainfragment.btn_play.setSelected(false);
		}
		
		if (tv_continuous.isSelected())
		{
			tv_continuous.isEnabled();
		}
		else
		{
			tv_continuous.isEnabled();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		switch(seekBar.getId())
		{
		case R.id.sb_audio_time:
			// Only user drags seek, so the polling thread's own setProgress calls don't feed back
			// into mediaSeekTo.
			if(fromUser)
			{
				pdfViewer.mediaSeekTo(progress);
			}
			break;
		case R.id.seekbar_page:
			if(outlineMap != null && outlineMap.size() > 0){
				String title = outlineMap.get(progress + 1);
			}
			break;
		
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	    if (seekBar.getId() == R.id.sb_audio_time)
	    {
			seekBar.setThumb(getResources().getDrawable(R.drawable.big_handle));
	    }
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The page bar changes page only when the drag is released, adding 1 to turn 0-based
		// progress into a page number.
		if (seekBar.getId() == R.id.sb_audio_time)
	    {
			seekBar.setThumb(getResources().getDrawable(R.drawable.small_handle));
	    }
		else
		{
			Log.i("yes24",""+seekBarPage.getProgress());
			pdfViewer.page(seekBar.getProgress()+1);
		}
		
	}

	
	@Override
	public void vtLicenseDownloaded()
	{
	}

	@Override
	public void vtPlayEnd()
	{
	}

	@Override
	public void vtPlayError(int errorCode) {
	}

	@Override
	public void vtVtPlayEnd() {
	}

	@Override
	public void vtMediaButtonPlay()
	{
		// Play and pause both map to the same click, which toggles between pause and resume
		// according to the viewer's current state.
		playTTS();
	}
	@Override
	public void vtMediaButtonPause()
	{
		playTTS();
	}

	@Override
	public void changeScreenOff()
	{
	}

	/**
	 * Toggles playback through the play button and sets the flag that makes onResume register the
	 * media-button receiver again.
	 */
	public void changeScreenOffCall()
	{
		ivAudioPlay.performClick();
		isWakeFromSleepCartaPlus=true;
	}
	
	
	
	/**
	 * Reflects the play button's selected state, which setPlayButtonState sets true only while
	 * media is playing.
	 */
	public boolean getTTSUiPlaying()
	{
		if(ivAudioPlay ==null) 
			return false;
		else
			return ivAudioPlay.isSelected();
		
	}
	
	public void playTTS()
	{
		ivAudioPlay.performClick();
	}
	
	/**
	 * While audio plays, a page turn seeks 5 seconds forward instead of leaving the position
	 * alone; onPreviousPage seeks 5 seconds back.
	 */
	public void onNextPage()
	{
		if (getTTSUiPlaying())
		{
			ivAudioNext.performClick();
		}
	}
	public void onPreviousPage()
	{
		if (getTTSUiPlaying())
		{
			ivAudioPre.performClick();
		}
	}

	public void stopTTS()
	{
		releaseWakeLock();
	}
	

	/**
	 * The isHeld check stops a second acquire, and notification 99 is shown only when the lock is
	 * actually taken; releaseWakeLock mirrors this.
	 */
	private void acquireWakeLock(){
		if(mWakeLock != null && !mWakeLock.isHeld()){
			mWakeLock.acquire();
			showNotification(99);
		}
	}
	
	private void releaseWakeLock(){
		if (mWakeLock != null && mWakeLock.isHeld()){
			mWakeLock.release();
			hideNotification(99);
		}
	}
	/**
	 * Releases the wake lock, unregisters the media-button receiver and clears the receiver field.
	 */
	public void finishTTS()
	{
		stopTTS();
		mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
		mMediaButtonReceiver = null;
	}
	

}
