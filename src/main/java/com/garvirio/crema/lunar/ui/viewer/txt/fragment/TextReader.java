/*
 * Shows a plain text file in a scrolling TextView and splits it into pages, each a whole number of
 * line heights tall. A caller first supplies the path, text size, listener and start page through
 * LoadFile, changeLoadFile or reSetPage. The PageCalAsync task is started on first layout or by
 * reCalPageAll. It reads the file in chunks off the main thread, appends each chunk through
 * mHandler, and when done counts the pages and scrolls to the current one. Page turns change only
 * mPageCurrent and the scroll offset, and onDraw paints over the strip below the current page.
 */
package com.garvirio.crema.lunar.ui.viewer.txt.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garvirio.crema.module.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class TextReader extends TextView{
	/**
	 * Code passed to onError when the path is null or does not name a regular file.
	 */
	public static final int Error_01_NOFILE = 0; 
	
	private int mPageTotal = 0; //전체 페이지 
	private int mPageCurrent = 0; //현재 페이지 
	private Paint mPaint = new Paint(); 
	/**
	 * Page height in pixels: the view height rounded down to whole lines. It is set in
	 * onPostExecute and stays zero until then.
	 */
	private float mMaxlineHeight = 0;
	private float mLineSpacing = (float)2.0; //라인 간격 
	private File mTextFilePath;
	private Handler mHandler = new Handler();
	private StringBuilder mContentText; //텍스트 내용 	
	private PageCalAsync mPageCalAsync;
	/**
	 * First line of the page shown before a text size change; onPostExecute turns it back into a
	 * page number under the new line height.
	 */
	private int mLastPageLine = 0;
	
	/**
	 * A no-op default, so callbacks made before a listener is supplied still have a target.
	 */
	private onTextReaderListiner mReaderListiner = new onTextReaderListiner() {

		@Override
		public void onStartLoading() {
			
		}

		@Override
		public void onLoadCalc(int current, int total) { }

		@Override
		public void onEndLoading() { }

		@Override
		public void onError(int errorcode) { }

		@Override
		public void onPagechanged(int cp) {	}
	};
	
	public TextReader(Context context) {
		super(context);
		Init();	
	}
	
	public TextReader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);				
		Init();
	}
	
	public TextReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}
	
	
	private void Init() {
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);

		
		// setLineSpacing takes an extra amount and a multiplier, so each line is doubled in height
		// and gets 2 extra pixels.
		setLineSpacing(mLineSpacing, mLineSpacing);
		
		//스크롤 기능 추가 
		setMovementMethod(ScrollingMovementMethod.getInstance());
		setMovementMethod(LinkMovementMethod.getInstance());
		setAutoLinkMask(Linkify.WEB_URLS);
	}
	
	
	//외부에서 텍스트 파일 로딩 
	public void LoadFile(String filePath, float fTextSize, onTextReaderListiner readerLiniter, String strCurentPage) {
		
		// Errors reach the listener held before this call, because readerLiniter is stored only at
		// the end.
		if(filePath == null) {
			mReaderListiner.onError(Error_01_NOFILE);
			return ;
		}
		
		mTextFilePath = new File(filePath); 
		if(mTextFilePath.isFile() != true) {
			mReaderListiner.onError(Error_01_NOFILE);
			return ;
		}
		
		// An empty or non-numeric page string keeps the previous mPageCurrent.
		if(!TextUtils.isEmpty(strCurentPage)) {
			try {
				mPageCurrent = Integer.parseInt(strCurentPage);
			} catch (Exception e) { }
		}
		
		// Reading does not start here; the task begins on first layout or via reCalPageAll and
		// reads the mTextFilePath set above.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, fTextSize);
		mReaderListiner = readerLiniter;
	}
	
	
	public void changeLoadFile(String filePath, float fTextSize, onTextReaderListiner readerLiniter, String strCurentPage)
	{
		LoadFile(filePath, fTextSize, readerLiniter, strCurentPage);
		// The new file is read afresh: the old file's text and line position are dropped.
		mContentText = null;
		mLastPageLine = 0;
		setText("");
		reCalPageAll();
	}
	
	public void reSetPage(String filePath, float fTextSize, onTextReaderListiner readerLiniter, String strCurentPage)
	{
		if(mPageCurrent != 0) {
			mLastPageLine = (int) (((mMaxlineHeight / getLineHeight()) - ((mMaxlineHeight % getLineHeight()) > 0 ? 1 : 0)) * mPageCurrent);
		}
		
		// When text is cached, only the size changes and the existing text is laid out again;
		// otherwise the file is set up to be read afresh.
		if(mContentText == null) {
			LoadFile(filePath, fTextSize, readerLiniter, strCurentPage);
			// The file is read afresh: text that a task still reading has shown is dropped.
			setText("");
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, fTextSize);
		}

		reCalPageAll();
	}
	
	
	//특정 페이지로 이동 
	public void gotoPage(int gotoPage) {
		GotoPageScroll(gotoPage);
		invalidate();
		mReaderListiner.onPagechanged(mPageCurrent);
	}

	
	//페이지 이동 모드 
	public void GotoPageScroll(int CurrentPage) {
		mPageCurrent = CurrentPage;
		
		Log.i("reader", "X:" + getScrollX() + "\tY:" + getScrollY());
		// The page count is recomputed from the current layout: 100 lines of 48 px over 960 px
		// pages gives 5.
		mPageTotal = (int) ((getLineCount() * getLineHeight()) / mMaxlineHeight);
		
		if(mPageCurrent == 0) {
			scrollTo(0, 0);	
		} else {
			// Pages start at multiples of the page height, so page 2 of 960 px pages scrolls to y
			// 1920.
			scrollTo(0,  (int) (mMaxlineHeight * mPageCurrent));
		}
		
		invalidate();
	}
	
	
	//왼쪽으로 페이지 이동 
	public int LeftToRight() {
		
		if(mPageCurrent -1 <= 0) {
			mPageCurrent = 0;
		} else {
			mPageCurrent--;
		}
		
		GotoPageScroll(mPageCurrent);
		mReaderListiner.onPagechanged(mPageCurrent);		
		return mPageCurrent;
	}
	
	//오른쪽으로 페이지 이동 
	public int RightToLeft() {
		
		// Forward turns stop at mPageTotal, the same upper limit onPostExecute applies.
		if(mPageCurrent + 1 >= mPageTotal) {
			mPageCurrent = mPageTotal;
		} else {
			mPageCurrent++;
		}
		
		GotoPageScroll(mPageCurrent);
		mReaderListiner.onPagechanged(mPageCurrent);
		return mPageCurrent;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.i("reader","onLayout ="+changed+ " left:"+ left+ " top:"+ top +" right:"+ right +" bottom:"+bottom);
		
		// Only the first layout starts a read; later layouts keep the existing task.
		if (mPageCalAsync == null) {
			mPageCalAsync = new PageCalAsync();
			mPageCalAsync.execute();
		}
	}
	
	
	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
	 * sets the page count and position.
	 */
	public void reCalPageAll() {
		// A task still running is cancelled, so only the new one appends text and counts pages.
		if (mPageCalAsync != null) {
			mPageCalAsync.cancel(false);
		}
		mPageCalAsync = new PageCalAsync();
		mPageCalAsync.execute();
	}
	

	class PageCalAsync extends AsyncTask<Object, Integer, StringBuilder> {

		@Override
		protected StringBuilder doInBackground(Object... params) {
			
			// Cached text is returned without opening the file or appending, so a rerun only
			// recounts pages over text already in the view.
			if(mContentText != null) {
				return mContentText;
			}
			
			InputStreamReader in;
			
			try {					
				String [ ] encoding = {
					    "KSC5601", "windows-1253", "ISO-8859-7", "ISO-2022-kr",
					    "EUC-KR", "UTF-8"
					};
				
				CharsetDetector cd = new CharsetDetector( );
				// The detector is given the file and the candidate names, and its result passes
				// through getCherSet before the reader is opened.
				Charset charSet = cd.detectCharset(mTextFilePath, encoding );
				FileInputStream fis = new FileInputStream(mTextFilePath);
				Log.i("Reader", "CharSet + " + charSet.displayName());
				Log.i("Reader", "CharSet + " + charSet.name());
				Log.i("Reader", "CharSet + " + charSet.displayName(Locale.KOREA));				
				Log.i("Reader", "CharSet + " + getCherSet(charSet.displayName()));
				
				in = new InputStreamReader(fis, getCherSet(charSet.displayName()));			
				BufferedReader bufferRead = new BufferedReader(in);	
				
				// Because the timer starts 2000 ms ahead, the first progress report comes after
				// about 3.5 s of reading and later ones at most every 1.5 s.
				long startTime = System.currentTimeMillis() + 2000;
				
				char [ ] cbuf = new char [ 10000 ];
				StringBuilder contentText = new StringBuilder();
				
				// Progress is measured on the raw byte stream. With 1,000,000 bytes in total and
				// 250,000 still available, it reports 100 - 25 = 75.
				int total=fis.available();
				int len = 0;
				while( !isCancelled() && (len = bufferRead.read(cbuf)) >= 0 ) {
				    final String chunk = new String(cbuf, 0, len);
				    contentText.append(new String(cbuf, 0, len));
				    
					if(System.currentTimeMillis() - startTime > 1500) {
						publishProgress(new Integer [ ] {100 - (int)(((float)fis.available()/total)*100)});
						startTime = System.currentTimeMillis();						
		    		}
					
				    // Each chunk is posted to mHandler, which belongs to the thread that built the
				    // view. A chunk that arrives after cancellation is dropped.
				    mHandler.post(new Runnable() {
				        @Override
				        public void run() {
				            if (!isCancelled()) append(chunk);
				        }
				    });
				    
				}
				
				publishProgress(new Integer [ ] {100});
				
								
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					
				}
				
				bufferRead.close();
				return contentText;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException yields null, which onPostExecute does not cache, so a later run reads
			// the file again.
			return null;
		}

		@Override
		protected void onPostExecute(StringBuilder result) {
			super.onPostExecute(result);

			// Only the first complete result is kept; results from later runs do not replace it.
			if(mContentText == null)
				mContentText = result;
			
			//페이지 개수 세팅하기 		

			float totalLineHeight = ((float)(getLineCount() * getLineHeight()));

			// 뷰의 최대 높이 
			mMaxlineHeight = (float) (((int)((float)(getHeight()/getLineHeight())) * getLineHeight()));
			
			// 페이지 개수 구함  
			mPageTotal = (int) (totalLineHeight/mMaxlineHeight);
			
			if(mLastPageLine != 0) {
				int incompleteLine = ((getHeight() % getLineHeight()) > 0 ? 1 : 0);
				int maxLineperPage = (int) (getHeight() / getLineHeight()) - incompleteLine;
				mPageCurrent = mLastPageLine / maxLineperPage;
			}
			
			if (mPageCurrent >= mPageTotal) {
				mPageCurrent = mPageTotal;
			}
			
			GotoPageScroll(mPageCurrent);
			mReaderListiner.onEndLoading();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mReaderListiner.onLoadCalc(values[0], 100);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mReaderListiner.onStartLoading();
		}
	}

	public int getPageTotal() {
		return mPageTotal;
	}
	
	public int getPageCurrent() {
		return mPageCurrent;
	}
	
	/**
	 * Any name containing WINDOWS, in any case, becomes MS949, except windows-1253, which the
	 * second check turns into UTF-8. Other names pass through unchanged; a null name throws inside
	 * the try and null is returned.
	 */
	public static String getCherSet ( String charset ) {
		String result = charset;
		try {	
			if( charset.toUpperCase().indexOf("WINDOWS") >= 0) {
				result = "MS949";
			}			
			
			if (charset.equalsIgnoreCase("windows-1253")) {
				result = "UTF-8";
			}
			
		    } catch (Exception e) { 
		    	e.printStackTrace();
		    } 
			return result;
		}
	
	
	public interface onTextReaderListiner{
		public void onStartLoading();
		public void onLoadCalc(int current, int total);
		public void onEndLoading();
		public void onError(int errorcode);
		public void onPagechanged(int cp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setStrokeWidth(1);
		mPaint.setColor(Color.WHITE);
		// In scrolled content coordinates, this spans from one pixel above the next page's top to
		// that page's end. It whitens any part of the following lines that shows below the
		// whole-line page height; for page 0 of 960 px pages it covers y 959 to 1920.
		Rect lineHeight = new Rect(	0,(int)(mMaxlineHeight * (mPageCurrent + 1)) -1, 
									getWidth(),(int)(mMaxlineHeight * (mPageCurrent + 1 ) + mMaxlineHeight));  


		canvas.drawRect(lineHeight, mPaint );


	}
	

	
}
