package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Process-wide singleton over one SharedPreferences file named after the package, opened in
 * private mode.
 */
public class Yes24PrefrenceManager
{
	private static Yes24PrefrenceManager instance	= null;

	private Context context							= null;
	private SharedPreferences preferences			= null;
	/**
	 * A single editor shared by all setters, each of which commits synchronously and ignores the
	 * result of commit.
	 */
	private SharedPreferences.Editor editor			= null;

	public static final String KEY_SCROLL_BRIGHT					= 	"KEY_SCROLL_BRIGHT";
	public static final String KEY_TOGGLE_SHELF_MY					= 	"KEY_TOGGLE_SHELF_MY";
	public static final String KEY_LIST_TYPE = 					 		"KEY_LIST_TYPE";
	public static final String KEY_LIST_ORDERING = 					 	"KEY_LIST_ORDERING";
	public static final String KEY_LIST_VIEW_MODE = 					"KEY_LIST_VIEW_MODE"; 
	public static final String KEY_DATA_POPUP					=	    "KEY_DATA_POPUP";
	public static final String KEY_NOT_LOGIN_FROM_SETUP_WIZARD		=	"KEY_NOT_LOGIN_FROM_SETUP_WIZARD";
	public static final String KEY_LAST_APP_VERSION					=	"KEY_LAST_APP_VERSION";
	public static final String KEY_GUIDE_PURCHASE					=	"KEY_GUIDE_PURCHASE";
	public static final String KEY_GUIDE_SHELF						=	"KEY_GUIDE_SHELF";
	public static final String KEY_GUIDE_FREE_EBOOK					=	"KEY_GUIDE_FREE_EBOOK";
	public static final String KEY_GUIDE_MYPAGE					    =	"KEY_GUIDE_MYPAGE";
	

	
	public static final String KEY_FULL_SCREEN						=	"KEY_FULL_SCREEN";
	public static final String KEY_PDF_DRAWING_MODE					=	"KEY_PDF_DRAWING_MODE";
	public static final String KEY_PDF_DRAWING_POPUP				=	"KEY_PDF_DRAWING_POPUP";
	public static final String KEY_PDF_DRAWING_WIDTH				=	"KEY_PDF_DRAWING_WIDTH";
	public static final String KEY_PDF_DRAWING_COLOR				=	"KEY_PDF_DRAWING_COLOR";
	public static final String KEY_PDF_DRAWING_OPACITY				=	"KEY_PDF_DRAWING_OPACITY";

	public static final String KEY_NOTI_SETTING 					= 					"KEY_NOTI_SETTING";
	public static final String KEY_BOOK_CLUB_INFORMATION_VISIBLE  = 					"KEY_BOOK_CLUB_INFORMATION_VISIBLE";
	public static final String KEY_BOOK_CLUB_USER_INFO_USEYN 	 =  					"KEY_BOOK_CLUB_USER_INFO_USEYN";
	public static final String KEY_BOOK_CLUB_USER_INFO_GOODS_NAME   = 					"KEY_BOOK_CLUB_USER_INFO_GOODS_NAME";
	public static final String KEY_BOOK_CLUB_USER_INFO_END_DATE     = 					"KEY_BOOK_CLUB_USER_INFO_END_DATE";
	public static final String KEY_BOOK_CLUB_USER_SELECTED		     = 					"KEY_BOOK_CLUB_USER_SELECTED";
	public static final String KEY_BOOK_CLUB_LIST_ORDERING              ="KEY_BOOK_CLUB_LIST_ORDERING";	// 북클럽 정렬

	// 구매리스트 체크용 키
	public static final String KEY_PURCHASE_LIST_FILE_SUB_TYPE              	=	"KEY_PURCHASE_LIST_FILE_SUB_TYPE";
	public static final String KEY_PURCHASE_LIST_DOWNLOADED					=	"KEY_PURCHASE_LIST_DOWNLOADED";

	/**
	 * Stored under "KEY_BOOK_CLUB_FILE_TYPE_2", not the constant's name; changing this string
	 * makes values stored under the old key unreadable.
	 */
	public static final String KEY_BOOK_CLUB_FILE_TYPE                  =	 "KEY_BOOK_CLUB_FILE_TYPE_2";

	public static final String KEY_BOOKCLUB_SERIES_META_ERROR         =  "KEY_BOOKCLUB_SERIES_META_ERROR";
	public static final String KEY_DELETE_RENT_EXPIRE				 ="KEY_DELETE_RENT_EXPIRE";  // 기간만료 대여도서 삭제여부



	/**
	 * The stored key string must stay exactly as written, or the first-run flag already saved on
	 * devices is no longer found.
	 */
	protected static final String CREMA_FIRST_EXECUTE = "crema_first_exectue";

	//메시지 Shared 데이터 키
	protected static final String KEY_MSG_APP_NAME    = "msg_app_name";
	protected static final String KEY_MSG_UPDATE_DATE = "msg_update_date";
	protected static final String KEY_MSG_DISPLAY     = "msg_display";
	protected static final String KEY_MSG_BODY        = "msg_body";
	protected static final String KEY_MSG_TITLE       = "msg_title";
	protected static final String KEY_MSG_BUTTON_NAME = "msg_button_name";
	protected static final String KEY_MSG_BUTTON_LINK = "msg_button_link";
	protected static final String KEY_MSG_VIEW_DATE   = "msg_view_date";

	/**
	 * Private 생성자
	 */
	private Yes24PrefrenceManager()
	{
		super();
	}

	/**
	 * Private 생성자
	 */
	private Yes24PrefrenceManager(Context context)
	{
		this.context = context;
		this.preferences = context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		this.editor = this.preferences.edit();
	}

	/**
	 * PreferenceManager 인스턴스 생성
	 * @param context - 컨텍스트
	 * @return {@link #Yes24PrefrenceManager}
	 */
	public static Yes24PrefrenceManager getInstance(final Context context)
	{
		// 기존 인스턴스 연결
		if(instance == null)
		{
			// Only the first caller's context is kept; contexts passed later are ignored.
			instance = new Yes24PrefrenceManager(context);
		}
		return instance;
	}

	/**
	 * 인테져 값 가져오기
	 * @param key - 저장 키값
	 * @return int
	 */
	public int getInt(final String key)
	{
		// Returns -1 when the key was never stored.
		return this.preferences.getInt(key, -1);
	}

	/**
	 * 인테져 값 가져오기
	 * @param key - 저장 키값
	 * @param defaultValue - 기본값
	 * @return int
	 */
	public int getInt(final String key, final int defaultValue)
	{
		return this.preferences.getInt(key, defaultValue);
	}

	/**
	 * 인테져 값 설정하기
	 * @param key - 저장 키값
	 * @param value - 저장값
	 */
	public void setInt(final String key, final int value)
	{
		this.editor.putInt(key, value);
		this.editor.commit();
	}

	/**
	 * 부울린 값 가져오기
	 * @param key - 저장 키값
	 * @return boolean
	 */
	public boolean getBoolean(final String key)
	{
		// Returns false when the key was never stored.
		return this.preferences.getBoolean(key, false);
	}

	/**
	 * 부울린 값 가져오기
	 * @param key - 저장 키값
	 * @param defaultValue - 기본값
	 * @return boolean
	 */
	public boolean getBoolean(final String key, final boolean defaultValue)
	{
		return this.preferences.getBoolean(key, defaultValue);
	}

	/**
	 * 부울린 값 설정하기
	 * @param key - 저장 키값
	 * @param value - 저장값
	 */
	public void setBoolean(final String key, final boolean value)
	{
		this.editor.putBoolean(key, value);
		this.editor.commit();
	}

	/**
	 * 스트링 값 가져오기
	 * @param key - 저장 키값
	 * @return 문자열
	 */
	public String getString(final String key)
	{
		// Returns null when the key was never stored.
		return this.preferences.getString(key, null);
	}

	/**
	 * 스트링 값 가져오기
	 * @param key - 저장 키값
	 * @param defaultValue - 기본값
	 * @return 문자열
	 */
	public String getString(final String key, final String defaultValue)
	{
		return this.preferences.getString(key, defaultValue);
	}

	/**
	 * 문자열 값 설정하기
	 * @param key - 저장 키값
	 * @param value - 저장값
	 */
	public void setString(final String key, final String value)
	{
		this.editor.putString(key, value);
		this.editor.commit();
	}

	/**
	 * Shared 데이터 저장
	 * @param messageInfo - 저장할 메시지 정보
	 */
	public void saveMessageSharedData(DataMessageInfo messageInfo) {
		// A null message is ignored, and nothing is written.
		if(messageInfo==null){
			return;
		}

		// 스트링 저장
		this.editor.putString(KEY_MSG_APP_NAME, messageInfo.getAppName());
		this.editor.putString(KEY_MSG_UPDATE_DATE, messageInfo.getUpdateDate());
		this.editor.putString(KEY_MSG_BODY, messageInfo.getBody());
		this.editor.putString(KEY_MSG_TITLE, messageInfo.getTitle());
		this.editor.putString(KEY_MSG_DISPLAY, messageInfo.getDisplay());
		this.editor.putString(KEY_MSG_BUTTON_NAME, messageInfo.getButtonName());
		this.editor.putString(KEY_MSG_BUTTON_LINK, messageInfo.getButtonLink());
		this.editor.commit();
	}


	/**
	 * Shared 데이터가 변경여부 체크
	 * @return true:변경내역있음, false:변경내역 없음(메시지 받은 내역 있음)
	 */
	public boolean isUpdateMessageSharedData(DataMessageInfo compareInfo){
		// compareInfo and its compared fields must be non-null, since each is dereferenced; the
		// app name is not part of the comparison.
		DataMessageInfo messageInfo = getMessageSharedData();

		// 본문은 \r 을 제외하고 비교
		String bodyCompare    = compareInfo.getBody().replaceAll("\r", "");
		String bodyOriginal = messageInfo.getBody().replaceAll("\r", "");

		if(!messageInfo.getUpdateDate().equals(compareInfo.getUpdateDate())
				|| !bodyOriginal.equals(bodyCompare)
				|| !messageInfo.getTitle().equals(compareInfo.getTitle())
				|| !messageInfo.getDisplay().equals(compareInfo.getDisplay())
				|| !messageInfo.getButtonName().equals(compareInfo.getButtonName())
				|| !messageInfo.getButtonLink().equals(compareInfo.getButtonLink())
				){

			return true;
		}else{
			return false;
		}
	}


	/**
	 * Shared 저장 데이터 조회
	 * @return 저장된 메시지 정보
	 */
	public DataMessageInfo getMessageSharedData(){
		// Fields never saved come back as fixed defaults, so a first comparison against a real
		// message normally reports a change.
		DataMessageInfo messageInfo = new DataMessageInfo();
		messageInfo.setAppName(this.preferences.getString(KEY_MSG_APP_NAME, "TEST"));
		messageInfo.setUpdateDate(this.preferences.getString(KEY_MSG_UPDATE_DATE, "2000-01-01"));
		messageInfo.setDisplay(this.preferences.getString(KEY_MSG_DISPLAY, "N"));
		messageInfo.setTitle(this.preferences.getString(KEY_MSG_TITLE, ""));
		messageInfo.setBody(this.preferences.getString(KEY_MSG_BODY, ""));
		messageInfo.setButtonName(this.preferences.getString(KEY_MSG_BUTTON_NAME, ""));
		messageInfo.setButtonLink(this.preferences.getString(KEY_MSG_BUTTON_LINK, ""));
		return messageInfo;
	}

	/**
	 * 최초 실행 설정
	 * @param value - 저장값
	 */
	public void setFirstExecute(boolean value)
	{
		this.editor.putBoolean(CREMA_FIRST_EXECUTE, value);
		this.editor.commit();
	}

	/**
	 * 최초 실행 상태 조회
	 */
	public boolean isFirstExecute()
	{
		// Reports true until setFirstExecute stores another value.
		return this.preferences.getBoolean(CREMA_FIRST_EXECUTE, true);
	}


	/**
	 * 메시지 수신 설정한 날자
	 * @return 날자
	 */
	public int getMessageViewDate(){
		Calendar calendar = Calendar.getInstance();

		// 하루전
		calendar.add(Calendar.DATE, -1);

		int lastDate = calendar.get(Calendar.DATE);
		int lastMonth = calendar.get(Calendar.MONTH);
		int lastYear = calendar.get(Calendar.YEAR);
		// Returns 1000 when no view date has been stored; only the stored value is returned, and
		// the computed date is not used.
		return this.preferences.getInt(KEY_MSG_VIEW_DATE, 1000);
	}

	/**
	 * 메시지 수신 설정한 날자 설정하기
	 * @param lastViewDate - 수신한 날자
	 */
	public void setMessageViewDate(int lastViewDate){
		this.editor.putInt(KEY_MSG_VIEW_DATE, lastViewDate);
		this.editor.commit();
	}

}
