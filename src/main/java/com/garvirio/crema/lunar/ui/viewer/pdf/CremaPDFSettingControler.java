/*
 * Keeps the PDF view's brightness and contrast, two on-screen progress bars and the book's stored
 * values in step, and also zooms the view. A contrast helper holds the current values and maps
 * each value to a bar position. Every adjust, reset or bold action asks the helper for the new
 * value, moves the matching bar, then copies the values into the BookInfo unless global settings
 * are in use. initProgressBar sets the bar maxima and loads the starting values. It is meant to
 * run before the other methods.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.ui.contrasthelper.ContrastHeperFactory;
import com.garvirio.crema.ui.contrasthelper.CremaContrastHelper;
import com.garvirio.crema.ui.contrasthelper.CremaPDFContrastHelper;
import com.quavolio.ebook.einkstore.R;

import udk.android.reader.view.pdf.PDFView;

public class CremaPDFSettingControler
{
    /**
     * Brightness and contrast are stored here as strings. They are written only when the helper is
     * not using global settings.
     */
    BookInfo _bookInfo;
    private PDFView mPdfLayoutView;
    private ProgressBar mBrightnessProgressBar;
    private ProgressBar mContrastProgressBar;

    /**
     * The helper is the only source of the current values; the bars just mirror it.
     */
    private CremaContrastHelper contrastHelper;
    Context mContext;

    public CremaPDFSettingControler(PDFView pdfLayoutView, Context context, BookInfo bookInfo)
    {
        mPdfLayoutView = pdfLayoutView;
        mContext = context;
        _bookInfo = bookInfo;

        // The filter is drawn over the PDF view's pages; the bars are those of the view's screen.
        contrastHelper = new CremaPDFContrastHelper(context,
                ContrastHeperFactory.getInstance().getCartaContrastHelper(pdfLayoutView::setColorFilter));
        // The bars are looked up from the root of the PDF view's window. They must exist in that
        // same hierarchy, or these fields stay null.
        View screen = pdfLayoutView.getRootView();
        mBrightnessProgressBar = (ProgressBar) screen.findViewById(R.id.brightness_progress);
        mContrastProgressBar = (ProgressBar) screen.findViewById(R.id.contrast_progress);

        if(!Utils.isShine && !Utils.isCARTA && !Utils.isTTSContentsAvailableDeviceCheck())
        {
            boolean isTouch = Utils.isTouch;
        }
    }

    /**
     * Reads the helper's current values and converts each to a bar position through the helper's
     * own mapping.
     */
    public void setCurrentProgress()
    {
        float brightness = contrastHelper.getBrightness();
        float contrast = contrastHelper.getContrast();
        int brightnessProgress = contrastHelper.getBrightnessProgressValue(brightness);
        int contrastProgress = contrastHelper.getContrastProgressValue(contrast);

        setBrightnessProgress(brightnessProgress);
        setContrastProgress(contrastProgress);
    }

    /**
     * The maxima are set before any progress value, because ProgressBar clamps progress to the
     * current max.
     */
    public void initProgressBar()
    {
        int brightnessMaxProgress = contrastHelper.getBrightnessMaxProgressValue();
        int contrastMaxProgress = contrastHelper.getContrastMaxProgressValue();

        mBrightnessProgressBar.setMax(brightnessMaxProgress);
        mContrastProgressBar.setMax(contrastMaxProgress);

        // In global mode the per-book strings are ignored entirely.
        if(contrastHelper.useGlobalSetting())
        {
            float brightness = contrastHelper.getGlobalBrightness();
            float contrast = contrastHelper.getGlobalContrast();
            contrastHelper.setBrightness(brightness);
            contrastHelper.setContrast(contrast);
        }
        else
        {
            String brightnessStr = _bookInfo.brightness;
            String contrastStr = _bookInfo.contrast;

            try //초기값이 NULL일 수 있어 예외처리
            {
                // If brightness parses but contrast is null, the second parse throws before either
                // setter runs. For example, "1.2" and null apply neither value and fall through to
                // setBold.
                float brightness = Float.parseFloat(brightnessStr);
                float contrast = Float.parseFloat(contrastStr);
                contrastHelper.setBrightness(brightness);
                contrastHelper.setContrast(contrast);
            } catch (NumberFormatException | NullPointerException e)
            {
                // setBold already updates the bars and writes the new values back into the
                // BookInfo, so a book with no values gets the bold defaults saved.
                this.setBold(); //초기값이 NULL이면 자동 볼드 처리
            }

        }

        setCurrentProgress();
    }

    /*Zoom*/
    public void setZoomOut()
    {
        // Zoom moves in steps of 0.5 around the view centre, for example 2.0 to 1.5 at (width/2,
        // height/2). No lower bound is checked here.
        float zoom = mPdfLayoutView.getZoom() - 0.5f;
        mPdfLayoutView.zoomTo(zoom, mPdfLayoutView.getWidth() / 2.0f, mPdfLayoutView.getHeight() / 2.0f);
    }

    public void setZoomIn()
    {
        mPdfLayoutView.zoomTo(mPdfLayoutView.getZoom() + 0.5f, mPdfLayoutView.getWidth() / 2.0f, mPdfLayoutView.getHeight() / 2.0f);
    }

    /**
     * The four adjust methods follow the same order: change the value in the helper, move the bar
     * to the mapped position, then copy the values into the book.
     */
    public void setBrightnessUp()
    {
        float brightness = contrastHelper.brightnessUp();
        int progressValue = contrastHelper.getBrightnessProgressValue(brightness);
        setBrightnessProgress(progressValue);
        setBrightnessContrastValues();
    }

    public void setBrightnessDown()
    {
        float brightness = contrastHelper.brightnessDown();
        int progressValue = contrastHelper.getBrightnessProgressValue(brightness);
        setBrightnessProgress(progressValue);
        setBrightnessContrastValues();
    }

    public void setContrastUp()
    {
        float contrast = contrastHelper.contrastUp();
        int progressValue = contrastHelper.getContrastProgressValue(contrast);
        setContrastProgress(progressValue);
        setBrightnessContrastValues();
    }

    public void setContrastDown()
    {
        float contrast = contrastHelper.contrastDown();
        int progressValue = contrastHelper.getContrastProgressValue(contrast);
        setContrastProgress(progressValue);
        setBrightnessContrastValues();
    }

    /**
     * After the helper resets, both bars are re-read and the reset values are copied into the
     * book.
     */
    public void resetBrightnessContrast()
    {
        contrastHelper.resetBrightnessContrast();
        setCurrentProgress();
        setBrightnessContrastValues();
    }

    public void setBold()
    {
        contrastHelper.setTextBold();
        setCurrentProgress();
        setBrightnessContrastValues();
    }


    /**
     * Only the fields of the BookInfo given to the constructor change; nothing here saves them. A
     * value such as 1.5f becomes "1.5", which initProgressBar parses back.
     */
    public void setBrightnessContrastValues()
    {
        if(!contrastHelper.useGlobalSetting())
        {
            _bookInfo.brightness = String.valueOf(contrastHelper.getBrightness());
            _bookInfo.contrast = String.valueOf(contrastHelper.getContrast());
        }
    }

    public void setBrightnessProgress(int progress)
    {
        mBrightnessProgressBar.setProgress(progress);
    }

    public void setContrastProgress(int progress)
    {
        mContrastProgressBar.setProgress(progress);
    }

}
