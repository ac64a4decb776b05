/*
 * Builds a horizontal row of controls for the PDFView's paragraph-by-paragraph reading. Each icon
 * calls one action on the given PDFView or its reading service: stop, pause, resume, previous and
 * next paragraph, the system text-to-speech settings, and uiRegistExceptions. Square blank views
 * one padding wide separate the icons. The toolbar consumes every touch it receives, so taps in
 * the gaps between icons do not reach views behind it.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LogUtil;

public class PDFReadingToolbar extends BottomToolbar {

    public PDFReadingToolbar(Context context) {
        super(context);
    }

    public PDFReadingToolbar(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Removes and recreates all children, so a second call on the same toolbar replaces the icons
     * instead of adding duplicates.
     */
    @SuppressWarnings("deprecation")
    public void initFor(final PDFView pdfView) {
        final Context context = getContext();

        DrawingResourceService drawingResource = DrawingResourceService.getInstance();

        int defaultPadding = drawingResource.getSizePxDefaultPadding(context);
        int iconWidthAndHeight = drawingResource.getSizePxIcon(context);

        this.removeAllViews();

        Paint check = new Paint(Paint.ANTI_ALIAS_FLAG);
        check.setColor(0x88ffffff);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xffffffff);
        p.setTextSize(1.5f * defaultPadding);

        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(0xff000000);

        this.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        this.setOrientation(HORIZONTAL);

        View stopView = drawingResource.getIconForMediaStop(context);
        stopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.endReading();
            }
        });
        addView(stopView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
        // A blank spacer defaultPadding pixels square; one follows each icon except the last.
        addView(new View(context), new LayoutParams(defaultPadding, defaultPadding));

        View pauseView = drawingResource.getIconForMediaPause(context);
        pauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.pauseReading();
            }
        });
        addView(pauseView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
        addView(new View(context), new LayoutParams(defaultPadding, defaultPadding));

        View playView = drawingResource.getIconForMediaPlay(context);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.resumeReading();
            }
        });
        addView(playView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
        addView(new View(context), new LayoutParams(defaultPadding, defaultPadding));


        // Backward and forward move the reading by whole paragraphs, unlike the time-based seeking
        // of the media toolbar.
        View fbView = drawingResource.getIconForMediaFastBackward(context);
        fbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.readPrevParagraph();
            }
        });
        addView(fbView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
        addView(new View(context), new LayoutParams(defaultPadding, defaultPadding));

        View ffView = drawingResource.getIconForMediaFastForward(context);
        ffView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.readNextParagraph();
            }
        });
        addView(ffView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
        addView(new View(context), new LayoutParams(defaultPadding, defaultPadding));

        View settingView = drawingResource.getIconForMediaSetting(context);
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reading is paused first so it does not go on while the system text-to-speech
                    // settings screen, opened through its action string, is in front; if no
                    // activity handles that action, the failure is logged and reading stays
                    // paused.
                    pdfView.getReadingService().pauseReading();

                    Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                    context.startActivity(intent);
                } catch (Exception ex) {
                    LogUtil.e(ex);
                }
            }
        });
        addView(settingView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
        addView(new View(context), new LayoutParams(defaultPadding, defaultPadding));

        View skipExceptionsView= drawingResource.getIconForMediaPlaySkip(context);
        skipExceptionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An exception from uiRegistExceptions is caught and logged, so it does not
                    // propagate out of the click handler.
                    pdfView.getReadingService().uiRegistExceptions();
                } catch (Exception ex) {
                    LogUtil.e(ex);
                }
            }
        });
        addView(skipExceptionsView, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
    }

    // Consumes all touches so they do not pass through the toolbar.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
