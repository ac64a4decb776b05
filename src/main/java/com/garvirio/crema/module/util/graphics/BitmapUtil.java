package com.garvirio.crema.module.util.graphics;

import com.garvirio.crema.module.common.Const;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;

import com.garvirio.crema.module.util.device.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 
 * Bitmap Image Util Class
 */
public class BitmapUtil
{
    /** debug tag */
    public static final String TAG = BitmapUtil.class.getSimpleName();
    
    /**
     * Writes the view's drawing cache to screenshot.png in external storage, replacing any earlier
     * file. Only IOException is caught here.
     */
    public static void screenshot(View view)throws Exception
    {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();

        try
        {
            File f = new File(Environment.getExternalStorageDirectory(),"screenshot.png");
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(false);
    }
    
    
    /**
     * Resources id to Bitmap
     * @param res
     * @param resId
     * @param width
     * @param height
     * @return Bitmap
     */
    public static Bitmap loadResizeBitmap(Resources res, int resId, int width, int height)
    {
        // Scales to exactly width by height, so the aspect ratio is not kept.
        Bitmap originBitmap = BitmapFactory.decodeResource(res, resId);
        Bitmap reSizeBitmap = Bitmap.createScaledBitmap(originBitmap, width, height, true);
        // createScaledBitmap returns the source itself when the size is unchanged
        if (reSizeBitmap != originBitmap) {
            originBitmap.recycle();
        }
        return reSizeBitmap;
    }

    /**
     * Resources id to Scale Bitmap
     * @param res
     * @param resId res
     * @param scale scale
     * @return Bitmap
     */
    public static Bitmap loadMultiScaleBitmap(Resources res, int resId, float scale)
    {
        Bitmap originBitmap = BitmapFactory.decodeResource(res, resId);
        // Sizes are truncated: scale 0.5 on a 301x200 image gives 150x100.
        int width = (int)(originBitmap.getWidth() * scale);
        int height = (int)(originBitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(originBitmap, width, height, true);
    }


    /**
     * 비율에 따른 리사이징
     * @param bitmap
     * @param limitSize
     * @return bitmap(get width or height), if width > height get width sampling bitmap, if height > width get height sampling bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int limitSize){
        // The longer side becomes limitSize and the other keeps the ratio. For example, 800x600
        // with limit 400 gives ratio 0.5 and 400x300. A square takes the portrait branch. A limit
        // larger than the image scales it up.
        if(bitmap==null) return null;
        final int img_width = bitmap.getWidth();
        final int img_height = bitmap.getHeight();

        int w = 0;
        int h = 0;

        float ratio = 0;
        if(img_width > img_height){// land
            ratio = ((float)limitSize/(float) img_width) ;
            h = (int)(img_height * ratio);
            w = limitSize;
        } else { // portrait
            ratio = ((float)limitSize/(float) img_height) ;
            w = (int)(img_width * ratio);
            h = limitSize;
        }

        return Bitmap.createScaledBitmap(bitmap,  w, h, true);
    }

    /**
     * 비율에 따른 리사이징 %
     * @param bitmap
     * @param limitSize
     * @param isP 퍼센트 사용
     * @return bitmap(get width or height), if width > height get width sampling bitmap, if height > width get height sampling bitmap
     */
    public static Bitmap resize(Bitmap bitmap, int limitSize, boolean isP){
        // With isP, the image is only ever enlarged. For example, 200x100 with limit 400 gives
        // 400x200; a limit at or below the longer side keeps the original size. Only the non-isP
        // path tolerates a null bitmap.
        if(!isP) return resizeBitmap(bitmap, limitSize);
        final int img_width = bitmap.getWidth();
        final int img_height = bitmap.getHeight();

        int w = 0;
        int h = 0;

        if(img_width > img_height){// land
            if(limitSize>img_width){
                float ratio = ((float)limitSize/(float) img_width) ;
                h = (int)(img_height * ratio);
                w = limitSize;
            }else{
                h = img_height;
                w = img_width;
            }
        } else { // portrait
            if(limitSize>img_height){
                float ratio = ((float)limitSize/(float) img_height) ;
                w = (int)(img_width * ratio);
                h = limitSize;
            }else{
                h = img_height;
                w = img_width;
            }
        }

        return Bitmap.createScaledBitmap(bitmap,  w, h, true);
    }

    public static Bitmap loadScaledBitmap(String filename, float scale){
        // 이미지 크기를 구할 옵션 변수 인스턴스 생성
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // true-> 실제 메모리에 올리지 않는다.(이미지 크기만 구하는게 목적이므로 실제로 이미지를 메모리에 올리지 않아도 된다.)
        // false-> 실제로 이미지를 메모리에 올린다.
        opts.inJustDecodeBounds = true;
        // 이미지 값 구하기(true 이므로 메모리에 로드되지는 않는다)
        BitmapFactory.decodeFile(filename, opts);
        // 이미지의 폭과 높이
        float imgWidth = opts.outWidth;
        float imgHeight = opts.outHeight;
        // 줄여질 크기
        float scaleWidth = imgWidth * scale;
        float scaleHeight = imgHeight * scale;
        // 이미지 크기 구하기
        // opts.inJustDecodeBounds = true 상태에서는 메모리에 올라가지 않은 상태이다.
        // 즉 BitmapFactory.decodeFile시 inJustDecodeBounds = false 값으로 해서 이미지를 읽게 되면 이미지가 메모리에 올라가게 된다.
        // 그 이후 Bitmap.createScaledBitmap에서 다시 scaleWidth와 scaleHeight로 이미지 크기
        // 줄인다.
        // 크기가 그대로일 경우 서브 샘플링을 할 필요가 없다.
        if(scale != 1){

            // A scale above 1 also ends up with inSampleSize 1. The decoder rounds a
            // non-power-of-two sample size down, so 6 acts as 4.
            if (scale <= 0.0625) {
                opts.inSampleSize = 8;
            } else if (scale <= 0.125) {
                opts.inSampleSize = 6;
            } else if (scale <= 0.25) {
                opts.inSampleSize = 4;
            } else if (scale <= 0.5) {
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 1;
            }
        }


        opts.inJustDecodeBounds = false;
        // Subsampling only lowers decode memory; the final size still comes from the original
        // bounds. For example, 2000x1000 at scale 0.3 decodes at 1000x500, then scales to 600x300.
        Bitmap grayMapOri = BitmapFactory.decodeFile(filename, opts);
        // 위에서 구한 변수를 사용해서 원하는 크기만큼 줄임
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(grayMapOri, (int) scaleWidth, (int) scaleHeight, true); //이미지 줄임
        // createScaledBitmap returns the source itself when the size is unchanged
        if (scaledBitmap != grayMapOri) {
            grayMapOri.recycle();
        }

        return scaledBitmap;
    }


    /**
     * 정사각형 으로 이미지를 Resizing
     *
     * @param bitmap
     * @param size
     * @return
     */
    public static Bitmap resizeSquare(Bitmap bitmap, int size)
    {
        // Both sides become size, so a non-square image is stretched.
        if(bitmap==null) return null;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }


    /**
     * create ARGB_8888 bitmap
     * @param x
     * @param y
     * @return
     */
    public static Bitmap createBitmap(int x, int y){
        return Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
    }

    /**
     * bitmap color fill
     * @param w
     * @param h
     * @param color
     * @return
     */
    public static Bitmap createColorFillBitmap(int w, int h, int color){
        Bitmap returnBitmap = createBitmap(w, h);
        returnBitmap.eraseColor(color);
        return returnBitmap;
    }

    /**
     * Bitmap Crop
     * @param bitmap
     * @param cropW
     * @param cropH
     * @return
     */
    public static Bitmap cropCenterBitmap(Bitmap bitmap, int cropW, int cropH){
        if(bitmap==null) return null;
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();
        // The source is returned unchanged only when both sides are smaller. If only one side is
        // smaller, that axis is kept whole: 100x300 cropped to 200x200 gives x=0, y=50, 100x200.
        if(imageWidth<cropW && imageHeight<cropH) return bitmap;//더 작을경우 자르지 않는다.

        final int x = imageWidth>cropW?(imageWidth-cropW)/2:0;
        final int y = imageHeight>cropH?(imageHeight-cropH)/2:0;
        return Bitmap.createBitmap(bitmap, x, y, cropW>imageWidth?imageWidth:cropW, cropH>imageHeight?imageHeight:cropH);
    }

    /**
     * http size image to bitmap
     * @param url
     * @return bitmap
     */
    public static Bitmap HttpImageToBitmap(String url) {

        // Blocking network call, so it cannot run on the main thread. Returns null on IOException
        // or when the data does not decode. The connection is always disconnected.
        URL myFileUrl = null;
        Bitmap bitmap = null;
         HttpURLConnection conn = null;
        try {

            myFileUrl = new URL(Const.toDomain(url));

            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

             bitmap = BitmapFactory.decodeStream(is);

        } catch (IOException e) {

        e.printStackTrace();
        } finally {
            if(conn!=null) conn.disconnect();
        }

        return bitmap;

    }
    
    /**
     * http size image to bitmap and save
     * @param url
     * @return Uri
     */
    public static URI HttpImageSaveBitmapToUri(Context context, String url) {
    	// Always writes the same private file "temp_image", so each call replaces the previous
    	// image. The URI wraps a bare absolute path with no scheme, which is the form
    	// getDrawableFromUri expects.
    	Bitmap bitmap = HttpImageToBitmap(url);
    	URI bitmapUri = null;
    	
    	if(bitmap == null) return bitmapUri;
    	
    	FileOutputStream out = null;
    	try {
    	    out = context.getApplicationContext().openFileOutput("temp_image", Context.MODE_PRIVATE);
    	    
    	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    	    bitmapUri = URI.create( getAppFileStreamPath( context, "temp_image" ) );
    	    
    	} catch (FileNotFoundException e) {
    	    e.printStackTrace();
    	} finally {
    	    try {
    	        out.close();
    	    } catch (IOException e) {
    	        e.printStackTrace();
    	    }
    	}
    	
    	return bitmapUri;
	}
    
    /**
     * app file stream path 
     * @param context
     * @param pathName
     * @return String
     */
    public static String getAppFileStreamPath( Context context , String pathName )
    {
    	// Resolves pathName inside the application's private files directory.
    	return context.getApplicationContext().getFileStreamPath(pathName).getAbsolutePath();
    }
    
	/**
	 * bitmap Save to file ( jpg )
	 * 
	 * @param context
	 * @param uri
	 * @param bitmap
	 * @param jpegQuality
	 * @return
	 */
	public static File BitmapSaveToFileCach(Context context, Uri uri, Bitmap bitmap, int jpegQuality) {
		// Only uri.getPath() is used; the scheme and authority are ignored.
		return BitmapSaveToFileCach(context , uri.getPath() , bitmap , jpegQuality);
	}
	
	/**
	 * bitmap Save to file ( jpg )
	 * 
	 * @param context
	 * @param filePath
	 * @param bitmap
	 * @param jpegQuality
	 * @return
	 */
	public static File BitmapSaveToFileCach(Context context, String filePath,	Bitmap bitmap, int jpegQuality) {
		// The File is built before writing, so it is returned even when opening or compressing
		// fails.
		File file = null;
		
		FileOutputStream fos = null;
		try {
			file = new File(filePath);
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();

			} catch (Exception e) {
			}
		}
		return file;
	}
	
	/**
     * get Drawable from Uri
     * @param context
     * @param u Uri
     * @return Drawable
     */
    public static Drawable getDrawableFromUri( Context context, URI u )
    {
    	// u.toString() is used as a file path, which holds for the scheme-less URIs made by
    	// HttpImageSaveBitmapToUri.
    	return BitmapDrawable.createFromPath( u.toString()  );
    }

    /**
     * 원하는 크기 만큼 인자로 이미지를 줄여줌 (고사양 장치의 이미지를 줄여줘야 되는 경우, 기본 이미지 표시 한계 가 있음.)
     * @param path 이미지 주소(해당 위치 접근 가능 여부 필요 )
     * @param inSampleSize 줄인 이미지 샘플링  2 이면 1/2 크기로 줄임
     * @return bitmap 원하는 크기로 resize한 이미지
     */
    public static Bitmap imageResizing(String path, int inSampleSize){
        BitmapFactory.Options xmlBitmapOption = new BitmapFactory.Options();
        // For example, inSampleSize 2 halves both width and height, leaving a quarter of the
        // pixels.
        xmlBitmapOption.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, xmlBitmapOption);
    }

    /**
     * 
     * open contacts photo ( all ) 
     * @param context
     * @param contactId
     * @return
     */
    public static Bitmap openContactsPhoto(Context context, long contactId){
    	
    	Uri contacturi = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    	// The stream is null when the contact has no photo, and then null is returned.
    	InputStream img = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contacturi);
    	
		if(img!=null){
			return BitmapFactory.decodeStream(img);
		}else{
			return null;
		}
    	
    }
    

    
    /**
	 * 마스크 비트맵의 크기로 이미지를 줄인 뒤 마스크 모양으로 잘라낸다.
	 * 
	 * @param im : profile image bitmap
	 * @param mask : mask bitmap
	 * @return 마스킹된 비트맵
	 */
	public static Bitmap getCenterMaskingBitmap(Bitmap im, Bitmap mask) {
		// The longer side of the image is scaled to the mask width and drawn at the top-left.
		// DST_IN then keeps image pixels only where the mask is opaque, weighted by mask alpha.
		Bitmap editbitmap = resizeBitmap(im, mask.getWidth());
		Bitmap bgBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight() , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bgBitmap);

		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(editbitmap, 0, 0, null);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		maskPaint.setXfermode(null);
	    return bgBitmap;
	}
    
    /**
     * 이미지를 n등분 만큼 나눈다.
     * @param bitmap : 입력 비트맵
     * @return 나눠진 쪽 별로 비트맵 객체 배열
     */
    public static Bitmap[] getDividedBitmapArray(Bitmap bitmap, int count) {

		// Each strip is height/count rows, and leftover rows at the bottom are dropped: height
		// 1000 with count 3 gives three 333-row strips, and the last row is unused. A count of 0
		// throws ArithmeticException.
		final int oneHeight = bitmap.getHeight()/count;
		final Bitmap[] bitmapList = new Bitmap[count];
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		for (int i = 0; i < count; i++) {
			final int offsetX = 0;
			final int offsetY = i*oneHeight;
			final int width = bitmap.getWidth();
			final int height = oneHeight;
			bitmapList[i] =  createBitmap(width, height);
			Canvas canvas = new Canvas(bitmapList[i]);
			canvas.drawBitmap(bitmap, offsetX, -offsetY, null);
		}

		return bitmapList;
	}
    
    /**
     * get FilePath Bitmap
     * @param context
     * @param path
     * @return
     * @throws Exception
     * @throws OutOfMemoryError
     */
    public static Bitmap getFilePathBitmap(Context context, String path) throws Exception, OutOfMemoryError
    {
        Bitmap b = null;

        try{
            if( !exists(path) ) throw new FileNotFoundException("image file not found : "+path);

            BitmapFactory.Options op = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inJustDecodeBounds = true;
            b = BitmapFactory.decodeFile( path , op);
            b = null;
            op.inJustDecodeBounds = false;

            // A missing file, a decode failure or an OutOfMemoryError is caught and yields null.
            b = BitmapFactory.decodeFile( path , op);
        }catch(Throwable t){

        }

        return b;
    }
    
    public static BitmapDrawable getFilePathBitmapDrawable(Context context, String path) throws Exception, OutOfMemoryError
    {
        Bitmap b = null;

        try{
            if( !exists(path) ) throw new FileNotFoundException("image file not found : "+path);

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inJustDecodeBounds = true;
            b = BitmapFactory.decodeFile( path , op);
            b = null;
            op.inJustDecodeBounds = false;

            b = BitmapFactory.decodeFile( path , op);
        }catch(Throwable t){

        }

        // On any failure b is null, and it is still wrapped in a drawable.
        return new BitmapDrawable(context.getResources(), b);
    }
    
    public static BitmapDrawable getSimpleBitmapDrawable(Context context, String path){
    	// No existence check or exception handling, unlike getFilePathBitmapDrawable.
    	return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(path, null));
    }
    
    public static boolean exists(String path)
    {
        return new File(path).exists();
    }
    
    /**
     * XML 배경 이미지 등을 로드 할 때 메모리 오버가 나기 쉽기 때문에 대응 삼아 관리 로직이 포함된 메소드를 만듬.
     * @param context
     * @param path
     * @return
     * @throws Exception
     * @throws OutOfMemoryError
     */
    public static Bitmap loadBackgroundFilePathBitmap(Context context, String path) throws Exception, OutOfMemoryError
    {
        Bitmap b = null;
        
        // 메모리 오버 가끔 일으키는 부분...
        try
        {
            if( !exists(path) ) throw new FileNotFoundException("background-image file not found : "+path);

            // The context must be an Activity.
            int resolutionWidth = DeviceUtil.getResolution((Activity) context).x;
            int resolutionHeight = DeviceUtil.getResolution((Activity) context).y;
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            b = BitmapFactory.decodeFile( path , options);
            b = null;
            
            // Both operands are int, so the ratio is truncated before widening. For example, a
            // 3000-wide image on a 1080-wide screen gives 2, and a 2000-wide one gives 1, so no
            // subsampling. A zero resolution throws, the exception is caught, and the result is
            // null.
            float widthRatio = options.outWidth / resolutionWidth;
            float heightRatio = options.outHeight / resolutionHeight;
            float maxRatio = 1f;
            
            if ( widthRatio > heightRatio )
            {
                maxRatio = widthRatio;
            }
            else
            {
                maxRatio = heightRatio;
            }
            
            /*               
             원래 가로, 세로가 1920 * 1080 한장에 대해서
             inSampleSize값을
             1/2하면 960 * 540
             1/4하면 480 * 270
             1/8하면 240 * 135
             
             다음과 같은 식이므로 어느정도 해상도가 높더라도 충분히 표현할 수 있을것으로 보이며 크게 메모리도 소비 하지 않을것이라고 판단 됨.
            */
            if ( maxRatio >= 8 ) {
                options.inSampleSize = 8;
            } else if ( maxRatio >= 6 ) {
                options.inSampleSize = 6;
            } else if ( maxRatio >= 4 ) {
                options.inSampleSize = 4;
            } else if ( maxRatio >= 2 ) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 1;       
            }
            
            options.inJustDecodeBounds = false;
            b = BitmapFactory.decodeFile( path , options);
            
        }catch(Throwable t){
        }
        return b;
    }

	 public static Bitmap drawableToBitmap (Drawable drawable) {
	        if (drawable instanceof BitmapDrawable) {
	            // Returns the drawable's own bitmap, so recycling it also affects the drawable.
	            return ((BitmapDrawable)drawable).getBitmap();
	        }

	        int width = drawable.getIntrinsicWidth();
	        // Drawables with no intrinsic size report -1, so they are drawn into a 1x1 bitmap.
	        width = width > 0 ? width : 1;
	        int height = drawable.getIntrinsicHeight();
	        height = height > 0 ? height : 1;

	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        drawable.draw(canvas);

	        return bitmap;
	    }    
}
