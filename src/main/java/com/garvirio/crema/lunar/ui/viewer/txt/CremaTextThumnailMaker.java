/*
 * Renders the first characters of a text file, with spaces and line breaks stripped, one per
 * square cell on a white bitmap, then saves the bitmap to another file. The context is stored
 * before any DPtoPX call, since that conversion reads display metrics from it.
 */
package com.garvirio.crema.lunar.ui.viewer.txt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.TypedValue;

import com.garvirio.crema.lunar.ui.viewer.txt.fragment.CharsetDetector;
import com.garvirio.crema.lunar.ui.viewer.txt.fragment.TextReader;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.graphics.BitmapUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class CremaTextThumnailMaker {

	private Context mContext;

	public CremaTextThumnailMaker() {
		
	}

	public void getTextThumnailArt(Context mContext, int w, int h, File targetFile, File saveFile) {
		// A missing source file or a read failure returns without saving anything.
		if (!targetFile.exists()) {
			return;
		}
		this.mContext = mContext;

		String WordThum;
		
		try {
			WordThum = getThumWord(targetFile);
			Log.i("park", "WordThum = " + WordThum);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		float WIDTH = DPtoPX(w);
		float HEIGHT = DPtoPX(h);
		float DOT = DPtoPX(10);
		float WORDTITLE = DPtoPX(20);
		
		Paint mPaint = new Paint();
		mPaint.setTextSize(WORDTITLE);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Bitmap mBitmap = Bitmap.createBitmap((int) WIDTH, (int) HEIGHT, Bitmap.Config.ARGB_4444);
		Canvas mCanvas = new Canvas(mBitmap);
		mPaint.setColor(0xFFFFFFFF); // white background
		// The background is drawn while the paint keeps its default fill style; the loop switches
		// it to STROKE only for the glyphs.
		mCanvas.drawRect(0, 0, WIDTH, HEIGHT, mPaint);
		// Cells are 20dp squares within a 10dp margin. At density 1 with w=100 and h=150, that
		// gives 4 columns (90/20) and 7 rows (140/20), with the grid starting at (10, 5) and the
		// first baseline at y=25.
		int square_x = (int) ((WIDTH - DOT) / WORDTITLE);
		int square_y = (int) ((HEIGHT - DOT) / WORDTITLE);
		float pen_x = (WIDTH - DOT) % WORDTITLE;
		int pen_y = (int) ((HEIGHT - DOT) % WORDTITLE);
		float square_start_x = (pen_x + DOT) / 2;
		float square_start_y = (pen_y + DOT) / 2;
		float text_x = square_start_x;
		float text_y = square_start_y + WORDTITLE;
		int WordCnt = 0;
		for (int i = 0; i < square_y; i++) {
			text_x = square_start_x;
			for (int j = 0; j < square_x; j++) {
				mPaint.setStyle(Paint.Style.STROKE); // brush style
				mPaint.setColor(0xFF000000); // text color
				// Cells past the end of the text draw an empty string.
				mCanvas.drawText((WordCnt < WordThum.length()) ? WordThum.substring(WordCnt, WordCnt + 1) : "", text_x + WORDTITLE / 2,
						text_y, mPaint);
				
				text_x += WORDTITLE;
				WordCnt++;
			}
			text_y += WORDTITLE;
		}
		
		BitmapUtil.BitmapSaveToFileCach(mContext, Uri.fromFile(saveFile), mBitmap, 50);
	}

	private float DPtoPX(int Dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Dp, mContext.getResources().getDisplayMetrics());
	}

	private String getThumWord(File mFile) throws Exception {
		String[] HANGUL = new String[] {
				/* Korean CP949 */ "KSC5601",
				/* Greek */ "windows-1253", "ISO-8859-7",
				/* Hangul */ "ISO-2022-kr", "EUC-KR",
				/* Unicode */ "UTF-8", };

		Charset charSet = new CharsetDetector().detectCharset(mFile, HANGUL);

		FileInputStream inputStream = new FileInputStream(mFile);
		// When no charset matches, as for an empty file, charSet is null and this line throws, so
		// the caller writes no thumbnail.
		InputStreamReader isr = new InputStreamReader(inputStream, TextReader.getCherSet(charSet.displayName()));
		BufferedReader br = new BufferedReader(isr);
		int buffSize = 2000;
		char[] get = new char[buffSize];
		StringBuilder buff = new StringBuilder();
		int cnt;
		inputStream.available();
		
		// Read until more than 40 characters (without spaces and line breaks) are collected
		while ((cnt = br.read(get)) >= 0) {
			buff.append(new String(get, 0, cnt).replaceAll(" ", "").replaceAll("\r\n|\n|\r", "")); 
			// The length is checked only after a whole chunk of up to 2000 chars, so the result
			// can be far longer than 40 characters.
			if(buff.length()> 40){
				break;
			}
		}
		
		br.close();

		return buff.toString();
	}

}
