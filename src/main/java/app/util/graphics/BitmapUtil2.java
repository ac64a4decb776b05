/*
 * Bitmap helpers that decode a drawable resource at a fixed size, shrink a bitmap so its longer
 * side equals a limit, and write a bitmap to a file as JPEG. The methods are independent;
 * saveBitmap only turns a Uri into a path for saveBitmapToPath.
 */
package app.util.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil2
{
    public static Bitmap decodeScaledResource(Resources res, int id, int width, int height)
    {
        Bitmap source = BitmapFactory.decodeResource(res, id);
        Bitmap bm = Bitmap.createScaledBitmap(source, width, height, true);

        // createScaledBitmap can return the source itself when no scaling is needed, and recycling
        // it then would invalidate the returned bitmap.
        if (bm != source)
            source.recycle();

        return bm;
    }

    public static Bitmap scaleBitmap(Bitmap bm, int maxSize)
    {
        if (bm == null)
            return null;

        int width = bm.getWidth();
        int height = bm.getHeight();
        int targetWidth = 0;
        int targetHeight = 0;

        // The longer side becomes maxSize and the other side keeps the ratio, truncated by the int
        // cast: 800x600 with maxSize 400 gives 400x300. Square images take the else branch.
        if (width > height)
        {
            targetWidth = maxSize;
            targetHeight = (int)(height * ((float)maxSize / width));
        }

        else
        {
            targetHeight = maxSize;
            targetWidth = (int)(width * ((float)maxSize / height));
        }

        return Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, true);
    }

    public static File saveBitmap(Context context, Uri photoUri, Bitmap bitmap, int quality)
    {
        return saveBitmapToPath(context, photoUri.getPath(), bitmap, quality);
    }

    public static File saveBitmapToPath(Context context, String path, Bitmap bitmap, int quality)
    {
        File outFile = null;
        FileOutputStream outStream = null;

        try
        {
            outFile = new File(path);

            outStream = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
        }

        catch (Exception e)
        {
            // Errors are only printed and outFile is still returned, so a non-null result does not
            // prove that the JPEG was written.
            e.printStackTrace();
        }

        finally
        {
            if(outStream != null)
            {
                try
                {
                    outStream.close();
                }

                catch (Exception e)
                {
                    /* Do nothing */
                }
            }
        }

        return outFile;
    }
}
