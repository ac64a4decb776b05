/*
 * Stores small per-page PDF thumbnails as files in a folder named after the book file, under the
 * app's thumbnail path. The constructor computes that folder and creates it. makeThumNail renders
 * a page at 70 and 100 and writes it, getThumNail decodes the file or returns null when it is
 * absent, and deleteThumNail removes one file. The folder is kept in a static field shared by all
 * instances and by deleteThumNailAll, so it points at whichever book's path was computed last.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.radaee.pdf.Document;
import com.radaee.util.PDFUtils;

import java.io.File;

//PDF 썸네일 클래스
public class utilPdfThumNail {

	private BookInfo mBookInfo = null;

    private Document mDocument;

    public utilPdfThumNail(BookInfo m, Document document)
	{
		mBookInfo = m;
	    this.mDocument = document;
		Init();
	}

	//경로 설정및 생성등 초기화
	private void Init()
	{
		getSavePath(mBookInfo);

		if(mFileSavePath.exists() == false)mFileSavePath.mkdirs();
        Log.i("park", "folder = " + mFileSavePath.exists());
	}

	private static File mFileSavePath = null;

	//썸네일 생성
    public void makeThumNail(int pageno)
	{
    	//이미지 저장
    	if(mFileSavePath.exists() == false)	mFileSavePath.mkdirs();
        Bitmap image = PDFUtils.getPdfThumbnail(70, 100,pageno,mDocument);
		BitmapUtil.BitmapSaveToFileCach(null, getFilename(pageno).toString(), image,100);
    }

	//썸네일 삭제
	public void deleteThumNail(int pageno)
	{
		//이미지 삭제
		File filename = getFilename(pageno);
		if(filename.exists() == true)filename.delete();
	}

	//썸네일 얻기
	public Bitmap getThumNail(int pageno)
	{
		Bitmap image = null;
		File filename = getFilename(pageno);
		if(filename.exists() == false)return image;
       	image = BitmapFactory.decodeFile(filename.toString());
		return image;
	}

	private File getFilename(int pageiIndx)
	{
		// For example, page 12 maps to 12.thum inside the book's folder.
		return new File(mFileSavePath.toString() + "/" + pageiIndx + ".thum");
	}

	//썸네일 전체 삭제
	public static void deleteThumNailAll(BookInfo mBookInfo)
	{
		 getSavePath(mBookInfo);
		Utils.DeleteDir(mFileSavePath.toString(), true);
	}

	private static void getSavePath(BookInfo mBookInfo)
	{
		String fnm = new File(mBookInfo.savePath).getName();
		// The name is cut at its first dot, so "novel.pdf" gives "novel". A name with no dot makes
		// indexOf return -1, and substring then throws.
		fnm = fnm.substring(0,fnm.indexOf("."));

		//썸네일 경로 설정
		mFileSavePath = new File(Const.getThumbnailPath() + "/" + fnm);
	}

}
