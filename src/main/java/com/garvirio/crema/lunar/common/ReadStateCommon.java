/*
 * Builds a label for one of a book's dates plus the time elapsed since that date. requestType
 * selects both the BookInfo field and the label string. A date that is blank or fails to parse
 * returns the label alone.
 */
package com.garvirio.crema.lunar.common;

import android.content.Context;

import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadStateCommon {
	Context mContext;
	
	
	public ReadStateCommon(Context context) {
		mContext = context;
	}
	
	/*
	 * CHECK 마지막열람일, 구매일, 완독일
	 * */
	public String getReadStatePresentDate(BookInfo book, int requestType) {
		// Read before parsing so the elapsed time is measured against a single instant.
		long nowTimeMillies = System.currentTimeMillis();
		
		String requestedDate = "";
		String commaLeftTxt = "";
		Date yy_mm_dd_HH_Mm_Ss = null;
		Date datEnd = null;
		
		try{
			String fromformat = "yyyy-MM-dd HH:mm:ss";
			// 1 selects the order date, 2 the last read date and 3 the finish date. Any other
			// value leaves both date and label empty, so the result is "".
			if(requestType == 2){
				requestedDate = book.lastReadDate;
			}else if(requestType == 1){
				requestedDate = book.orderDate;
			}else if(requestType == 3){
				requestedDate = book.finishReadDate;
			}
			// The date must match "yyyy-MM-dd HH:mm:ss" and is read in the default time zone.
			if(!(requestedDate == null || requestedDate.replace(" ", "").equals(""))){
				yy_mm_dd_HH_Mm_Ss = new SimpleDateFormat(fromformat).parse(requestedDate);
			}
		}catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(!(requestedDate == null || requestedDate.replace(" ", "").equals("")) && yy_mm_dd_HH_Mm_Ss != null){
			datEnd = yy_mm_dd_HH_Mm_Ss;
			// This is now minus the date, so past dates stay positive. Example: 1 day 2 h 30 min ago
			// gives 95400 s, shown as "1<days> 2:30". Minutes are not zero-padded.
			long diffInSeconds = (nowTimeMillies - datEnd.getTime()) / 1000;
			
			long diff[] = new long[] { 0, 0, 0, 0 };
			diff[0] = (diffInSeconds / (24 * 60 * 60)) ; // days
			diff[1] = (diffInSeconds / (60 * 60)) % 24; // hours
			diff[2] = (diffInSeconds / (60)) % 60; // min

			commaLeftTxt = (int)diff[0] + mContext.getString(R.string.days) + " " + diff[1] + ":" + diff[2] ;
		}
		
		// The label is chosen by the same requestType mapping as the date field.
		String checkDate = "";
		if(requestType == 2){
			checkDate = mContext.getString(R.string.recently_reading_finish_date);
		}else if(requestType == 1){
			checkDate = mContext.getString(R.string.buyDate_10);
		}else if(requestType == 3){
			checkDate = mContext.getString(R.string.read_finish_date);
		}
		return checkDate + commaLeftTxt;
	}

}
