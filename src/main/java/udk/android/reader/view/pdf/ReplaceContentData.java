/*
 * Holds a destination URI and two poster bitmaps, normal and complete, each given either directly
 * or as a URL. Each poster getter returns the bitmap if it is present. Otherwise it starts a
 * one-off thread that downloads and decodes the bitmap, returns null, and runs the caller's
 * handler on that thread after storing the result, so callers ask again once the handler fires.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.net.URL;
import java.net.URLConnection;

import udk.android.util.IOUtil;
import udk.android.util.LogUtil;

public class ReplaceContentData
{

    private String destURI = null;
    private Bitmap posterNormalBitmap = null;
    private String posterNormalUrl = null;
    private boolean posterNormalLoading = false;
    private Bitmap posterCompleteBitmap = null;
    private String posterCompleteUrl = null;
    private boolean posterCompleteLoading = false;

    /**
     * No URLs are set here, so a null bitmap from this constructor is never downloaded.
     */
    public ReplaceContentData(String destURI, Bitmap posterNormal, Bitmap posterComplete)
    {
        this.destURI = destURI;
        this.posterNormalBitmap = posterNormal;
        this.posterCompleteBitmap = posterComplete;
    }

    /**
     * The bitmaps start null and load on first request.
     */
    public ReplaceContentData(String destURI, String posterNormalUri, String posterCompleteUri)
    {
        this.destURI = destURI;
        this.posterNormalUrl = posterNormalUri;
        this.posterCompleteUrl = posterCompleteUri;
    }

    public String getDestURI()
    {
        return this.destURI;
    }

    /**
     * Returns null while a download runs; posterCompleteLoading stops further calls from starting
     * another thread.
     */
    public Bitmap getPosterComplete(final Runnable handler)
    {
        if (this.posterCompleteBitmap != null)
        {
            return this.posterCompleteBitmap;
        }
        else
        {
            // Nothing starts if the URL is null or empty, or if a load is already in progress.
            if (!TextUtils.isEmpty(this.posterCompleteUrl) && this.posterCompleteLoading == false)
            {
                this.posterCompleteLoading = true;

                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            URLConnection conn = IOUtil.openURLConnection(new URL(posterCompleteUrl), null);

                            // Whatever decodeStream returns is stored, and the handler runs even
                            // if that value is null.
                            posterCompleteBitmap = BitmapFactory.decodeStream(conn.getInputStream());

                            if (handler != null)
                            {
                                // The handler runs on the download thread, not the caller's
                                // thread, and only when no exception was thrown.
                                handler.run();
                            }
                        }
                        catch (Throwable e)
                        {
                            // On failure the flag is reset, so the next call starts a new attempt.
                            posterCompleteLoading = false;

                            LogUtil.e(e);
                        }
                    }
                }).start();
            }

            return null;
        }
    }

    public Bitmap getPosterCompleteBitmap()
    {
        return this.posterCompleteBitmap;
    }

    /**
     * Same scheme as getPosterComplete, applied to the normal poster with its own loading flag.
     */
    public Bitmap getPosterNormal(final Runnable handler)
    {
        if (this.posterNormalBitmap != null)
        {
            return this.posterNormalBitmap;
        }
        else
        {
            if (!TextUtils.isEmpty(this.posterNormalUrl) && this.posterNormalLoading == false)
            {
                this.posterNormalLoading = true;

                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            URLConnection conn = IOUtil.openURLConnection(new URL(posterNormalUrl), null);

                            posterNormalBitmap = BitmapFactory.decodeStream(conn.getInputStream());

                            if (handler != null)
                            {
                                handler.run();
                            }
                        }
                        catch (Throwable e)
                        {
                            posterNormalLoading = false;

                            LogUtil.e(e);
                        }
                    }
                }).start();
            }

            return null;
        }
    }

    public Bitmap getPosterNormalBitmap()
    {
        return this.posterNormalBitmap;
    }

    public void setDestURI(String destURI)
    {
        this.destURI = destURI;
    }

    /**
     * A bitmap set here is returned by later getter calls without any download.
     */
    public void setPosterComplete(Bitmap posterComplete)
    {
        this.posterCompleteBitmap = posterComplete;
    }

    public void setPosterNormal(Bitmap posterNormal)
    {
        this.posterNormalBitmap = posterNormal;
    }

}
