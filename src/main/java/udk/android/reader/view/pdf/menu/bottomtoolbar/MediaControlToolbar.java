/*
 * Builds a bottom control strip for one media item on a PDF page and keeps it in step with a
 * MediaPlayView. initFor clears the strip and registers this toolbar as the player's listener. It
 * then lays out a caption, a seek bar and a horizontal row of transport icons, and their clicks
 * call straight into the player or the PDFView. The player then drives the strip through the
 * listener callbacks: onActivated sizes the seek bar and starts a polling thread, and
 * onPlayStateChanged swaps the paired play/pause and repeat icons. initFor must run before any
 * callback, because the callbacks use the fields it assigns.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;
import udk.android.widget.media.MediaPlayView;

public class MediaControlToolbar extends BottomToolbar implements MediaPlayView.Listener {

    private SeekBar seekBar;
    private TextView pageText;
    /**
     * Built anew on each initFor call; pause and play, and the two repeat icons, form pairs, and
     * after onPlayStateChanged exactly one icon of each pair is visible.
     */
    private View playIcon, pauseIcon, stopIcon, fastBackwardIcon, fastForwardIcon, fullscreenIcon, repeatOnIcon, repeatOffIcon;

    /**
     * Receives long clicks on the caption text rather than on the toolbar, and stays null until
     * setOnLongClickListener is called.
     */
    private OnLongClickListener longClickListener;

    public MediaControlToolbar(Context mainContext) {
        super(mainContext);
    }

    /**
     * Removes and recreates every child view, so calling it again for another media item replaces
     * the old controls; page both labels the caption and is the page the PDFView jumps to when the
     * caption is tapped.
     */
    @SuppressWarnings("deprecation")
    public void initFor(final PDFView pdfView, final MediaPlayView mediaPlayView
            , String description, final int page, boolean showFullscreen
            , int unpressedColor, int pressedColor, int handleColor) {

        final Context context = getContext();

        mediaPlayView.addListener(this);

        this.removeAllViews();

        this.setGravity(Gravity.CENTER_HORIZONTAL);

        DrawingResourceService drawingResource = DrawingResourceService.getInstance();

        int defaultPadding = drawingResource.getSizePxDefaultPadding(context);
        int iconWidthAndHeight = drawingResource.getSizePxIcon(context);

        this.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        this.setOrientation(VERTICAL);

        pageText = new TextView(context);
        pageText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no stored listener this returns false, so the long click is left
                // unconsumed.
                if(longClickListener != null) {
                    return longClickListener.onLongClick(v);
                }

                return false;
            }
        });
        // For page 3 and description "Intro" the caption reads "3page - Intro"; it is kept to one
        // line with an end ellipsis, so a long description is cut off instead of wrapping.
        pageText.setText(page + "page - " + description);
        pageText.setPadding(defaultPadding * 2, 0, defaultPadding * 2, 0);
        pageText.setEllipsize(TextUtils.TruncateAt.END);
        pageText.setSingleLine();
        pageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.page(page);
            }
        });
        LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(pageText, lp1);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touch-driven changes seek the player; the polling thread in onActivated
                // sets progress from code, where fromUser is false, so its updates do not feed
                // back into seekTo.
                if (fromUser) {
                    mediaPlayView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar.setThumb(drawingResource.createGetDrawableForForSeekBarThumb(context));

        // Tints the progress layer and the secondary-progress layer with fixed colors; the cast or
        // the layer lookup fails on a progress drawable without these layers, and any such failure
        // is logged and the default look is kept.
        try {
            ((LayerDrawable) seekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).setColorFilter(0xffea3e02, PorterDuff.Mode.SRC_IN);
            ((LayerDrawable) seekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.secondaryProgress).setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        } catch (Throwable ex) {
            LogUtil.e(ex);
        }

        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        this.addView(seekBar, lp2);

        LinearLayout barLayout = new LinearLayout(context);
        barLayout.setPadding(defaultPadding * 2, 0, defaultPadding * 2, 0);
        barLayout.setOrientation(HORIZONTAL);
        LayoutParams lp3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(barLayout, lp3);

        fastBackwardIcon = drawingResource.getIconForMediaFastBackward(context);
        fastBackwardIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back one tenth of the seek bar's maximum, which onActivated sets to the
                // media duration; with a maximum of 60000 this calls seekBy(-6000), and fast
                // forward below uses the same step forwards.
                mediaPlayView.seekBy(0 - (seekBar.getMax() / 10));
            }
        });
        LayoutParams lp4 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(fastBackwardIcon, lp4);

        playIcon = drawingResource.getIconForMediaPlay(context);
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.resumeMedia();
            }
        });
        // Starts hidden while pause is shown; onPlayStateChanged later sets the pair from
        // isPlaying.
        playIcon.setVisibility(View.GONE);
        LayoutParams lp5 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(playIcon, lp5);

        pauseIcon = drawingResource.getIconForMediaPause(context);
        pauseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.pauseMedia();
            }
        });
        LayoutParams lp6 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(pauseIcon, lp6);

        stopIcon = drawingResource.getIconForMediaStop(context);
        stopIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.uiDeactivateMedia();
            }
        });
        LayoutParams lp7 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(stopIcon, lp7);

        fastForwardIcon = drawingResource.getIconForMediaFastForward(context);
        fastForwardIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.seekBy(seekBar.getMax() / 10);
            }
        });
        LayoutParams lp8 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(fastForwardIcon, lp8);

        repeatOnIcon = drawingResource.getIconForMediaRepeatOn(context);
        // The icon that turns repeat on is shown only while repeat is off, and its partner below
        // only while repeat is on, so one tap switches the mode; within this class the pair is
        // swapped again only by onPlayStateChanged.
        repeatOnIcon.setVisibility(mediaPlayView.isRepeat() ? View.GONE : View.VISIBLE);
        repeatOnIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.setRepeat(true);
            }
        });
        LayoutParams lp9 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(repeatOnIcon, lp9);

        repeatOffIcon = drawingResource.getIconForMediaRepeatOff(context);
        repeatOffIcon.setVisibility(mediaPlayView.isRepeat() ? View.VISIBLE : View.GONE);
        repeatOffIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.setRepeat(false);
            }
        });
        LayoutParams lp10 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
        barLayout.addView(repeatOffIcon, lp10);

        // When showFullscreen is false this call leaves the fullscreen field unassigned.
        if(showFullscreen) {
            fullscreenIcon = drawingResource.getIconForMediaFullscreen(context);
            fullscreenIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener set on the PDFView receives the current media; without one, the
                    // media is offered to any activity that views video, and a failed start, such
                    // as no matching activity, is only logged.
                    if(pdfView.getOnFullScreenVideoListener() != null) {
                        pdfView.getOnFullScreenVideoListener().onFullScreenVideoStart(mediaPlayView.getCurrentMedia());
                    } else {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(mediaPlayView.getCurrentMedia(), "video/*");
                            context.startActivity(i);
                        } catch (Exception ex) {
                            LogUtil.e(ex);
                        }
                    }

                    // The inline player is deactivated in both branches, even when the external
                    // start failed.
                    mediaPlayView.uiDeactivateMedia();
                }
            });
            LayoutParams lp11 = new LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
            barLayout.addView(fullscreenIcon, lp11);
        }
    }

    /**
     * Sizes the seek bar to the duration and fills the secondary track to the end, then starts a
     * background thread that copies the current position into the seek bar every 300 ms.
     */
    @Override
    public void onActivated(final MediaPlayView mediaPlayView) {
        seekBar.setMax(mediaPlayView.getDuration());
        seekBar.setSecondaryProgress(seekBar.getMax());

        new Thread() {
            public void run() {
                // The loop ends only once the player reports it is no longer activated; each
                // activation starts its own thread.
                while (mediaPlayView.isMediaActivated()) {
                    ThreadUtil.sleepQuietly(300);
                    seekBar.setProgress(mediaPlayView.getCurrentPosition());
                }
            }
        }.start();
    }

    /**
     * Nothing to do here: the polling thread started in onActivated stops by itself once
     * isMediaActivated returns false.
     */
    @Override
    public void onDeactivated(MediaPlayView mediaPlayView) {
    }

    @Override
    public void onPlayStateChanged(final MediaPlayView mediaPlayView, boolean playOrPause) {
        // Posted to the view's UI thread, so the callback may come from any thread; the runnable
        // reads isPlaying and isRepeat from the player when it runs instead of using playOrPause.
        post(new Runnable() {
            @Override
            public void run() {
                pauseIcon.setVisibility(mediaPlayView.isPlaying() ? View.VISIBLE : View.GONE);
                playIcon.setVisibility(mediaPlayView.isPlaying() ? View.GONE : View.VISIBLE);
                repeatOnIcon.setVisibility(mediaPlayView.isRepeat() ? View.GONE : View.VISIBLE);
                repeatOffIcon.setVisibility(mediaPlayView.isRepeat() ? View.VISIBLE : View.GONE);
            }
        });
    }

    // Kept for the page text's long click instead of being set on the toolbar itself.
    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
