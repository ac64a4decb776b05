package com.garvirio.crema.lunar.ui.fragment.mypage;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Notice message data, with its display mode and the date helpers used to decide when to show it.
 */
public class DataMessageInfo extends CremaJsonObject{
	public static final String APPNAMETYPE_ANDROID_3="android_3";
	public static final String APPNAMETYPE_ANDROID_4="android_4";
	public static final String APPNAMETYPE_IOS_3="ios_3";
	public static final String APPNAMETYPE_IOS_4="ios_4";
	public static final int DISPLAYTYPE_DAILY_ONE=2;
	public static final int DISPLAYTYPE_OLNY_ONE=1;
	public static final int DISPLAYTYPE_NONE=0;
	Date currentDate;
	Date pastDate;
	private String AppName;
	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	private String UpdateDate;
	private String Display;
	private String Title;
	private String Body;
	private String ButtonName;
	private String ButtonLink;

	public String getUpdateDate() {
		return UpdateDate;
	}

	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
	}

	public String getDisplay() {
		return Display;
	}

	public void setDisplay(String display) {
		Display = display;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getButtonName() {
		return ButtonName;
	}

	public void setButtonName(String buttonName) {
		ButtonName = buttonName;
	}

	public String getButtonLink() {
		return ButtonLink;
	}

	public void setButtonLink(String buttonLink) {
		ButtonLink = buttonLink;
	}

	/**
	 * Display must be non-null. Every value except "N", including unknown ones, counts as
	 * displayed.
	 */
	public boolean isDisplay() {
		// N Display가 아니면 모두 디스플레이형식
		return !Display.equals("N");
	}

	/**
	 * "O" maps to show once and "D" to once a day. "N" and any other value map to none.
	 */
	public int getDisplayType(){
		if(isDisplay()){
			if(Display.equals("O")){
				return DISPLAYTYPE_OLNY_ONE;
			}else if(Display.equals("D")){
				return DISPLAYTYPE_DAILY_ONE;
			}else{
				return DISPLAYTYPE_NONE;
			}
		}else{
			return DISPLAYTYPE_NONE;
		}
	}
	private Date getCurrentDateTime(){
		long now = System.currentTimeMillis();
		return new Date(now);
	}
	/**
	 * Both strings must match "yyyy-MM-dd HH:mm:ss", and an unparsable one gives false. True only
	 * when the notice is strictly later than the last check.
	 */
	private boolean isUpdateMessage(String noticeDate,String lastCheckDate){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date update;
		Date update2;
		boolean ret=false;
		try {
			update = format.parse(noticeDate);
			update2 = format.parse(lastCheckDate);
			ret= update.after(update2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Adds year, zero-based month and day rather than packing them. For example, year Y, month
	 * index 2 and day 5 give Y+7. Different dates can give the same value, such as month index 0
	 * with day 31 and month index 1 with day 30.
	 */
	public int getToday(){
		Calendar calendar = Calendar.getInstance();
		int today = 0;
        today += calendar.get(Calendar.YEAR);
        today += calendar.get(Calendar.MONTH);
        today += calendar.get(Calendar.DAY_OF_MONTH);
        return today;
	}
	/**
	 * viewDate is compared with getToday's sum. The result is true only when viewDate is smaller,
	 * and false when it is equal or larger.
	 */
	public boolean isDailyOne(int viewDate){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		try {
			int today = getToday();
			Log.e("Date","[isDailyOne] viewDate = "+viewDate+" today = "+today);
			if(viewDate != today){
				//오늘날이 아니고
				if(viewDate < today){
					//오늘 이전 날짜면 노티 보임
					Log.e("Date","[isDailyOne] 오늘 이전 ");
					return true;
				}else{
					//오늘 이후날짜? 여긴 와서는 안되는곳 오류다.
					Log.e("Date","[isDailyOne] 오늘 이후  ");
					return false;
				}
			}else{
				//오늘 날이면 노티 보여주면 안된다.
				Log.e("Date","[isDailyOne] 오늘");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns date1 minus date2 in days, with months 1-based. The length of each whole year
	 * between them is added or subtracted, then each date's day of year is applied. For example,
	 * Jan 1 of Y+1 against Dec 31 of a 365-day year Y gives 365 + 1 - 365 = 1.
	 */
	public int GetDifferenceOfDate(int arg_date1_yyyy,
								   int arg_date1_mm,
								   int arg_date1_dd,
								   int arg_date2_yyyy,
								   int arg_date2_mm,
								   int arg_date2_dd)
	{
		int nTotalDate = 0;
		int nYearFlag = 0;

		Calendar cal = Calendar.getInstance();

		// 일수를 구하려는 연도가 두개일경우에( 예를들면 2005년 ~ 2007년 ) 첫번째 년도가
		// 두번째 년도보다 클경우에는 두번째 년도에 12월 31일 까지 일수가 루틴내에서 구해지므로 cal 에
		// 지정된 년도를 1씩 높여가면서 일수를 더한다.

		// 서로 다른 년도 일때 루틴
		if( arg_date1_yyyy > arg_date2_yyyy )
		{
			nYearFlag = arg_date2_yyyy;
			while( nYearFlag < arg_date1_yyyy )
			{
				int nLastday;

				// 매 년의 12월 31일로 세팅한다.
				cal.set ( nYearFlag, 12, 0 );

				// 될 수 있으면 12월 31일에 대한 일수 즉 1년의 일수를 더한다.
				nLastday = cal.get ( Calendar.DAY_OF_YEAR );

				// 전체 일수에 더해준다.
				nTotalDate += nLastday;

				// 년을 1증가
				nYearFlag++;
			}
		}
		// 서로 다른 년도이면서 첫번째 인자 연도가 두번째 인자 연도 보다 작을경우
		else if( arg_date1_yyyy < arg_date2_yyyy )
		{
			nYearFlag = arg_date1_yyyy;
			while( nYearFlag < arg_date2_yyyy )
			{
				int nLastday;

				// 매 년의 12월 31일로 세팅한다.
				cal.set ( nYearFlag, 12, 0 );

				// 1년의 일수를 구한다.
				nLastday = cal.get ( Calendar.DAY_OF_YEAR );

				// 전체 일수에서 빼준다.
				nTotalDate -= nLastday;

				// 년을 1증가
				nYearFlag++;
			}

		}

		cal.set(arg_date1_yyyy, arg_date1_mm-1, arg_date1_dd);
		nTotalDate += cal.get(Calendar.DAY_OF_YEAR);

		cal.set(arg_date2_yyyy, arg_date2_mm-1, arg_date2_dd);
		nTotalDate -= cal.get(Calendar.DAY_OF_YEAR);

		return nTotalDate;
	}

	/**
	 * Days from end to begin, both "yyyy-MM-dd", positive when begin is later. A bad string throws
	 * ParseException. The parsed dates are kept in currentDate and pastDate. The division
	 * truncates, so a span one hour short of a day counts as 0.
	 */
	public long diffOfDate(String begin, String end) throws Exception
	{

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = formatter.parse(begin);
		pastDate = formatter.parse(end);

		long diff = currentDate.getTime() - pastDate.getTime();

		return diff / (24 * 60 * 60 * 1000);
	}

}
