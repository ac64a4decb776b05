/*
 * Keeps the state of a page-by-page image viewer. It gathers image paths from a directory, or
 * decodes one image file, and holds a current page index. It decodes the current page into bitmaps
 * shaped for the display mode. For DIRECTORY the constructor fills and sorts the page and
 * thumbnail lists. Callers then move with setIndex, setIncreaseIndex or setDecreaseIndex and call
 * LoadBitmap to rebuild what getBitmapData returns. Page bytes come from the listener's
 * getFileContent when it reports DRM, otherwise straight from the path. dismiss recycles the
 * bitmaps and sets both lists to null.
 */
package com.lanbevia.cpub.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lanbevia.common.BDBFileUtil;
import com.lanbevia.common.BDBZipInnerFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BDBImageController {

	/**
	 * May be null; when set and isDrm() is true, every page and thumbnail is decoded from the
	 * bytes it returns instead of from the file path.
	 */
	private IBDBCPubDrmHelper mListener 				= null;

	public enum SUPPORT_MODE
	{
		CPUB,
		ZIP,
		FILE,
		DIRECTORY
	}

	public enum DISPLAY_MODE
	{
		ONE_PAGE,
		TWO_PAGE,
		JOIN_PAGE
	};

	public enum ORIENTATION_MODE
	{
		RIGHT_TO_LEFT,
		LEFT_TO_RIGHT
	}

	private SUPPORT_MODE mSupportMode 					= SUPPORT_MODE.CPUB;
	private DISPLAY_MODE mDisplayMode 					= DISPLAY_MODE.TWO_PAGE;
	private ORIENTATION_MODE mOrientMode 				= ORIENTATION_MODE.RIGHT_TO_LEFT;

	/**
	 * Directory scanned for pages in DIRECTORY mode.
	 */
	private String RootPath 							= "";
	/**
	 * Single image decoded in FILE mode.
	 */
	private String FilePath 							= "";
	/**
	 * Zero-based position in mSortFileList; JOIN_PAGE keeps it even because each view pairs this
	 * page with the next.
	 */
	private int mCurrentIndex 							= 0;
	/**
	 * Used only in ONE_PAGE: 0 selects the left half of the current image, 1 the right half.
	 */
	private int mCurrentSubIndex 						= 0;
	/**
	 * Count of non-thumbnail files found, or 1 in FILE mode; navigation clamps mCurrentIndex
	 * against it.
	 */
	private int mTotal 									= 0;
	private int mOrgTotal 								= 0;
	private Bitmap mBitmapData 							= null;
	private Bitmap mBitmapLeft 							= null;
	private Bitmap mBitmapRight 						= null;

	/**
	 * Page entries sorted by path; each idx records the order the directory listing returned, not
	 * the sorted position.
	 */
	public List<BDBZipInnerFile> mSortFileList			= new ArrayList<BDBZipInnerFile>();
	public List<BDBZipInnerFile> mSortThumbFileList		= new ArrayList<BDBZipInnerFile>();

	/**
	 * Orders entries by locale collation of the full path, character by character, so "p10.jpg"
	 * sorts before "p2.jpg".
	 */
	private static final Comparator<BDBZipInnerFile> ImgZipComparator = new Comparator<BDBZipInnerFile>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(BDBZipInnerFile object1, BDBZipInnerFile object2) {
			return collator.compare(object1.Path, object2.Path);
		}
	};

	private static final Comparator<String> ImgComparator = new Comparator<String>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(String object1, String object2) {
			return collator.compare(object1, object2);
		}
	};

	/**
	 * When true, combineImages puts the second page on the left.
	 */
	private boolean isImageInverse = false;

	/**
	 * pageNo is one-based: 5 gives index 4, while 0 or a negative gives 0. In JOIN_PAGE an odd
	 * index drops to the even one below, so pageNo 4 gives index 2. For DIRECTORY a non-null
	 * listing then resets the index to 0, because the orientation is still its RIGHT_TO_LEFT
	 * default. CPUB and ZIP load nothing here and mTotal stays 0.
	 */
	public BDBImageController(Context context, String root, String file, SUPPORT_MODE mode, DISPLAY_MODE dispmode, int pageNo, IBDBCPubDrmHelper listener)
	{
		super();

		mListener 										= listener;

		RootPath 										= root;
		FilePath 										= file;
		mSupportMode 									= mode;
		mDisplayMode 									= dispmode;
		mCurrentIndex 									= pageNo-1>0?pageNo-1:0;

		if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
		{
			if(mCurrentIndex%2>0)
				mCurrentIndex								= mCurrentIndex-1;
		}

		if(mSupportMode == SUPPORT_MODE.FILE)
		{
			LoadSingleBitmap();

			mTotal 										= 1;
			mOrgTotal 									= 1;
		}
		else if(mSupportMode == SUPPORT_MODE.DIRECTORY)
			LoadFileListFromDir();
	}

	public void dismiss()
	{
		CleanBitmap();

		mSortFileList.clear();
		mSortFileList 									= null;
		mSortThumbFileList.clear();
		mSortThumbFileList 								= null;
	}

	public DISPLAY_MODE getDisplayMode() {
		return mDisplayMode;
	}

	public void setDisplayMode(DISPLAY_MODE mDisplayMode) {
		this.mDisplayMode 								= mDisplayMode;
	}

	/**
	 * The orientation is always stored, but the index is adjusted only when the display mode
	 * really changes. Existing bitmaps stay in the old layout until LoadBitmap runs again.
	 */
	public void SetOption(DISPLAY_MODE dispMode, ORIENTATION_MODE orient)
	{
		DISPLAY_MODE oldDisplayMode 					= mDisplayMode;
		mDisplayMode 									= dispMode;
		mOrientMode = orient;

		if(oldDisplayMode == mDisplayMode)
			return;

		// Entering JOIN_PAGE makes the index even (7 becomes 6); entering ONE_PAGE starts on the
		// left half.
		if (mTotal>0 && mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
		{
			if (mCurrentIndex % 2 > 0)
				mCurrentIndex = mCurrentIndex - 1;

			if (mCurrentIndex < 0)
				mCurrentIndex = 0;
		} else if (mTotal>0 && mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			mCurrentSubIndex = 0;
		else
		{
			if (mTotal > 0) {
				int count = mSortFileList.size();
			}
			if(oldDisplayMode == DISPLAY_MODE.ONE_PAGE)
				mCurrentSubIndex = 0;
			else if(oldDisplayMode == DISPLAY_MODE.JOIN_PAGE)
			{

			}
		}
	}

	public String getRootPath() {
		return RootPath;
	}

	public String getFilePath() {
		return FilePath;
	}

	public SUPPORT_MODE getSupportMode() {
		return mSupportMode;
	}

	public ORIENTATION_MODE getOrientMode() {
		return mOrientMode;
	}

	/**
	 * JOIN_PAGE rounds an odd index down to even. An index equal to mTotal becomes the last page:
	 * 10 of 10 gives 9. Negative values become 0.
	 */
	public void setIndex(int index)
	{
		if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
			mCurrentIndex 								= index;
		else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
		{
			mCurrentSubIndex = 0;
			mCurrentIndex 							= index;
		}
		else if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
		{
			if(index%2>0) mCurrentIndex = index-1;
			else mCurrentIndex 						= index;
		}

		if(mTotal == mCurrentIndex)
			mCurrentIndex 							= mCurrentIndex-1;
		if(mCurrentIndex<0)
			mCurrentIndex 							= 0;
	}

	/**
	 * Steps one view forward in reading order: right-to-left raises the index and left-to-right
	 * lowers it. ONE_PAGE walks through halves, from sub 0 to sub 1 of the same image, then to sub
	 * 0 of the next. At the end, ONE_PAGE steps back to the last image with sub 0 already reset.
	 */
	public void setIncreaseIndex()
	{
		if(mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT)
		{
			if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
				mCurrentIndex++;
			else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				if(mCurrentSubIndex == 1)
				{
					mCurrentSubIndex = 0;
					mCurrentIndex++;
				}
				else
					mCurrentSubIndex++;
			}
			else if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex+=2;
		}
		else//ORIENTATION_MODE.LEFT_TO_RIGHT
		{
			if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
				mCurrentIndex--;
			else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				if(mCurrentSubIndex == 0)
				{
					mCurrentSubIndex = 1;
					mCurrentIndex--;
				}
				else
					mCurrentSubIndex--;
			}
			else if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex-=2;
		}

		// Overshooting the end steps back by the same stride; with JOIN_PAGE and 5 pages, index 4
		// becomes 6 and then 4 again.
		if(mCurrentIndex >= mTotal)
		{
			if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex -=2;
			else
				mCurrentIndex 							= mCurrentIndex-1;
		}

		if(mCurrentIndex<0)
			mCurrentIndex 							= 0;
	}

	/**
	 * Mirror of setIncreaseIndex. In ONE_PAGE right-to-left, stepping back from index 0 sub 0 sets
	 * sub 1 and index -1, which clamps to 0 and shows the right half of the first image.
	 */
	public void setDecreaseIndex()
	{
		if(mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT)
		{
			if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
				mCurrentIndex--;
			else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				if(mCurrentSubIndex == 0)
				{
					mCurrentSubIndex = 1;
					mCurrentIndex--;
				}
				else
					mCurrentSubIndex--;
			}
			else if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex-=2;
		}
		else//ORIENTATION_MODE.LEFT_TO_RIGHT
		{
			if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
				mCurrentIndex++;
			else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				if(mCurrentSubIndex == 1)
				{
					mCurrentSubIndex = 0;
					mCurrentIndex++;
				}
				else
					mCurrentSubIndex++;
			}
			else if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex+=2;
		}

		if(mCurrentIndex >= mTotal)
		{
			if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
				mCurrentIndex -=2;
			else
				mCurrentIndex 							= mCurrentIndex-1;
		}

		if(mCurrentIndex<0)
			mCurrentIndex 							= 0;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	/**
	 * One-based page number for display.
	 */
	public int getCurrentIndexToNumber() {
		return mCurrentIndex+1;
	}

	public int getCurrentSubIndex() {
		return mCurrentSubIndex;
	}

	public int getTotal() {
		return mTotal;
	}

	/**
	 * ONE_PAGE returns the half chosen by mCurrentSubIndex; the other modes return the whole or
	 * joined image.
	 */
	public Bitmap getBitmapData()
	{
		if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
			return mBitmapData;
		else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
		{
			if(mCurrentSubIndex == 0)
				return getBitmapDataLeft();
			else
				return getBitmapDataRight();
		}
		else
			return mBitmapData;
	}
	private Bitmap getBitmapDataLeft()
	{
		return mBitmapLeft;
	}
	private Bitmap getBitmapDataRight()
	{
		return mBitmapRight;
	}

	/**
	 * Recycles and drops all three bitmaps, so after a load only the bitmaps of the current mode
	 * exist.
	 */
	private void CleanBitmap() {

		if(mBitmapData != null)
		{
			if(!mBitmapData.isRecycled())
				mBitmapData.recycle();
			mBitmapData 								= null;
		}

		if(mBitmapLeft != null)
		{
			if(!mBitmapLeft.isRecycled())
				mBitmapLeft.recycle();
			mBitmapLeft 								= null;
		}

		if(mBitmapRight != null)
		{
			if(!mBitmapRight.isRecycled())
				mBitmapRight.recycle();
			mBitmapRight 								= null;
		}
	}

	/**
	 * Skips directories. Paths containing ".thum" anywhere after the first character go to the
	 * thumbnail list; all others go to the page list and raise mTotal.
	 */
	private void LoadFileListFromDir()
	{
		try
		{
			File[] list = BDBFileUtil.getFileList(RootPath, BDBFileUtil.mFilenameFilter);
			if(list!=null)
			{
				for( int i = 0; i< list.length; i++ )
				{
					String szFilename = list[i].getAbsolutePath();

					if(list[i].isDirectory())
					{
						continue;
					}

					int nIdx = szFilename.indexOf(".thum");

					if(nIdx>0)
					{
						BDBZipInnerFile kZip = new BDBZipInnerFile();
						kZip.idx   		 = mSortThumbFileList.size();
						kZip.Path  		 = szFilename;

						mSortThumbFileList.add(kZip);
					}
					else
					{
						BDBZipInnerFile kZip = new BDBZipInnerFile();
						kZip.idx   		 = mSortFileList.size();
						kZip.Path  		 = szFilename;

						mSortFileList.add(kZip);

						mTotal++;
					}
				}

				// mOrientMode is read before any SetOption call, so during construction it is
				// RIGHT_TO_LEFT.
				if (mOrientMode == ORIENTATION_MODE.RIGHT_TO_LEFT) {
					mCurrentIndex = 0;
				} else //ORIENTATION_MODE.LEFT_TO_RIGHT
				{
					mCurrentIndex = mTotal-1;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block runs even after an exception. With no thumbnails, the thumbnail
			// list shares the page entries, so thumbnails fall back to full pages.
			if(mSortThumbFileList.size()==0) {
				mSortThumbFileList.clear();
				mSortThumbFileList.addAll(mSortFileList);
			}

			if(mSortThumbFileList.size()>0){
				Collections.sort(mSortThumbFileList, ImgZipComparator);
			}

			if(mSortFileList.size()>0){
				Collections.sort(mSortFileList, ImgZipComparator);
			}
		}

	}

	/**
	 * The flag persists for later LoadBitmap() calls until set again.
	 */
	public void LoadBitmap(boolean flag){
		isImageInverse = flag;

		LoadBitmap();
	}

	/**
	 * Only DIRECTORY decodes anything; for CPUB and ZIP src stays null and the method returns with
	 * the old bitmaps intact. An out-of-range index also returns before CleanBitmap, as does any
	 * exception caught here, so the previous page stays visible.
	 */
	public void LoadBitmap()
	{
		try
		{
			Bitmap src1 			= null;
			Bitmap src2 			= null;
			Bitmap src 				= null;

			if(mSupportMode == SUPPORT_MODE.DIRECTORY )
			{
				if(mDisplayMode != DISPLAY_MODE.JOIN_PAGE)
				{
					if(mCurrentIndex < 0 || mSortFileList.size()<=mCurrentIndex)
						return;

					BDBZipInnerFile entry				= null;

					if(mSortFileList != null)
					{
						entry 							= mSortFileList.get(mCurrentIndex);
					}

					if (entry != null && entry.Path != "")
					{
						if(mListener != null)
						{
							if (mListener.isDrm())
							{
								// DRM content is decoded from memory and never read from the path.
								byte[] result 				= mListener.getFileContent(entry.Path);
								src 						= BitmapFactory.decodeStream(new ByteArrayInputStream(result));
							}
							else
								src 						= BitmapFactory.decodeFile(entry.Path);
						}
						else
							src 							= BitmapFactory.decodeFile(entry.Path);
					}
				}
				else
				{
					// JOIN_PAGE loads the current page and the following one
					if(mCurrentIndex >= 0 && mSortFileList.size()>mCurrentIndex)
					{
						BDBZipInnerFile entry1				= null;

						if(mSortFileList != null)
						{
							entry1 							= mSortFileList.get(mCurrentIndex);
						}

						if (entry1 != null && entry1.Path != "")
						{
							if(mListener != null)
							{
								if (mListener.isDrm())
								{
									byte[] result1 			= mListener.getFileContent(entry1.Path);
									src1 					= BitmapFactory.decodeStream(new ByteArrayInputStream(result1));
								}
								else
									src1 					= BitmapFactory.decodeFile(entry1.Path);
							}
							else
								src1 						= BitmapFactory.decodeFile(entry1.Path);
						}
					}

					// The second page is optional: on the last page, or any time mCurrentIndex+1
					// is past the list, src2 stays null.
					if(mCurrentIndex+1 >= 0 && mSortFileList.size()>mCurrentIndex+1)
					{
						BDBZipInnerFile entry2				= null;

						if(mSortFileList != null)
						{
							entry2 							= mSortFileList.get(mCurrentIndex+1);
						}

						if (entry2 != null && entry2.Path != "")
						{
							if(mListener != null)
							{
								if (mListener.isDrm())
								{
									byte[] result2 			= mListener.getFileContent(entry2.Path);
									src2 					= BitmapFactory.decodeStream(new ByteArrayInputStream(result2));
								}
								else
									src2 					= BitmapFactory.decodeFile(entry2.Path);
							}
							else
								src2 						= BitmapFactory.decodeFile(entry2.Path);
						}
					}
				}
			}
			else if(mSupportMode == SUPPORT_MODE.CPUB || mSupportMode == SUPPORT_MODE.ZIP)
			{

			}

			if(mDisplayMode == DISPLAY_MODE.JOIN_PAGE)
			{
				// If only one page decoded, a copy of it is shown alone.
				if(src1 != null && src2 != null)
					src 				= combineImages(src1, src2);
				else if(src1 != null && src2 == null)
					src 				= Bitmap.createScaledBitmap(src1, src1.getWidth(), src1.getHeight(), true);
				else if(src1 == null && src2 != null)
					src 				= Bitmap.createScaledBitmap(src2, src2.getWidth(), src2.getHeight(), true);
			}

			if(src==null)
				return;

			if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
			{
				CleanBitmap();

				// Scaling to the same size yields a bitmap separate from src, which survives
				// CleanBitmap on the next load.
				mBitmapData 								= Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true);
			}
			else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				// An odd width gives the left half the extra column: width 1001 makes the left
				// half 501 and the right half 500.
				int nHalfWidth 			= src.getWidth()/2;
				int nLeftWidth 			= src.getWidth()-nHalfWidth;
				int nRightWidth 		= src.getWidth()-nLeftWidth;
				int nHeight 			= src.getHeight();

				CleanBitmap();

				mBitmapLeft 			= Bitmap.createBitmap(src, 0, 0, nLeftWidth, nHeight);
				mBitmapRight 			= Bitmap.createBitmap(src, nLeftWidth, 0, nRightWidth, nHeight);
			}
			else
			{
				CleanBitmap();

				mBitmapData 								= Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new thumbnail scaled to nWidth while keeping the aspect ratio, or null outside
	 * DIRECTORY, for an out-of-range index or on failure. For a 1200x1800 image at width 300, the
	 * height is 1800*300/1200 = 450. The long cast keeps the product from overflowing int.
	 */
	public Bitmap LoadThumbBitmap(int index, int nWidth)
	{
		try
		{
			Bitmap src 					= null;
			Bitmap dest 				= null;

			if(mSupportMode == SUPPORT_MODE.DIRECTORY)
			{

				if(index < 0 || index >= mSortThumbFileList.size())
					return null;

				BDBZipInnerFile entry	= mSortThumbFileList.get(index);

				if(mListener != null)
				{
					if (mListener.isDrm())
					{
						byte[] result 		= mListener.getFileContent(entry.Path);
						src 				= BitmapFactory.decodeStream(new ByteArrayInputStream(result));
					}
					else
						src 				= BitmapFactory.decodeFile(entry.Path);
				}
				else
					src 					= BitmapFactory.decodeFile(entry.Path);

				if(src != null)
				{
					int nWPercent 		= nWidth;
					int nHPercent 		= (int)((long)src.getHeight()*nWidth/src.getWidth());

					// A width of 0 or less, or a height that rounds to 0, gives a full-size copy
					// instead.
					if(nWPercent > 0 && nHPercent > 0)
						dest 			= Bitmap.createScaledBitmap(src, nWPercent, nHPercent, true);
					else
						dest 			= Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true);

					// This check keeps the returned bitmap from being recycled when it is the same
					// object as src.
					if(dest != src && !src.isRecycled())
						src.recycle();
				}
			}

			return dest;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Called only from the constructor, for FILE mode. JOIN_PAGE stores nothing here.
	 */
	private void LoadSingleBitmap()
	{
		Bitmap src 				= null;

		try
		{
			if(FilePath == "")
				return;

			src = BitmapFactory.decodeFile(FilePath);
			if(src == null)
				return;

			// As in LoadBitmap, TWO_PAGE keeps the whole image in mBitmapData, and ONE_PAGE stores
			// the two halves.
			if(mDisplayMode == DISPLAY_MODE.TWO_PAGE)
			{
				CleanBitmap();

				// Copied because src is recycled in the finally block.
				mBitmapData = src.copy(src.getConfig(), false);
			}
			else if(mDisplayMode == DISPLAY_MODE.ONE_PAGE)
			{
				int nHalfWidth 			= src.getWidth()/2;
				int nLeftWidth 			= src.getWidth()-nHalfWidth;
				int nRightWidth 		= src.getWidth()-nLeftWidth;
				int nHeight 			= src.getHeight();

				CleanBitmap();

				mBitmapLeft 			= Bitmap.createBitmap(src, 0, 0, nLeftWidth, nHeight);
				mBitmapRight 			= Bitmap.createBitmap(src, nLeftWidth, 0, nRightWidth, nHeight);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The halves from createBitmap are separate bitmaps, so recycling the decoded source
			// here leaves the stored bitmaps usable.
			if(src != null && !src.isRecycled())
				src.recycle();
		}
	}

	public void ThumnailMaker()
	{
	}

	/**
	 * Places the two bitmaps side by side; the width is the sum of both and the height is always
	 * that of the first. For 800x1200 and 700x1100 the result is 1500x1200, with the shorter page
	 * leaving an empty strip below it.
	 */
	public Bitmap combineImages(Bitmap first, Bitmap second) {
		Bitmap combined = null;

		int width = 0, height = 0;

		if (first.getWidth() > second.getWidth()) {
			width = first.getWidth() + second.getWidth();
			height = first.getHeight();
		} else {
			width = first.getWidth() + second.getWidth();
			height = first.getHeight();
		}

		combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(combined);

		// isImageInverse keeps the value from the last LoadBitmap(boolean) call and also applies
		// to later LoadBitmap() calls.
		if(isImageInverse){
			comboImage.drawBitmap(second, 0f, 0f, null);
			comboImage.drawBitmap(first, second.getWidth(), 0f, null);
		}else{
			comboImage.drawBitmap(first, 0f, 0f, null);
			comboImage.drawBitmap(second, first.getWidth(), 0f, null);
		}

		return combined;
	}
}
