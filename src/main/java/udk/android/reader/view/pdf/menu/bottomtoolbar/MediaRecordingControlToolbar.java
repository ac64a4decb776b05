/*
 * Shows a single stop icon for ending an audio recording in a PDFView; initFor clears the toolbar
 * and adds only that icon.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.view.View;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.view.pdf.MediaRecordingService;
import udk.android.reader.view.pdf.PDFView;

public class MediaRecordingControlToolbar extends BottomToolbar {

    public MediaRecordingControlToolbar(Context mainContext) {
        super(mainContext);
    }

    public void initFor(final PDFView pdfView) {
        this.removeAllViews();

        Context context = getContext();

        DrawingResourceService drawingResource = DrawingResourceService.getInstance();

        int defaultPadding = drawingResource.getSizePxDefaultPadding(context);

        int iconWidthAndHeight = drawingResource.getSizePxIcon(context);

        this.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        this.setOrientation(VERTICAL);

        View recStopIcon = DrawingResourceService.getInstance().getIconForMediaRecStop(context);

        // A tap ends the recording only if one is in progress, passing true to endAudioRecording,
        // and then asks the PDFView to refresh its recording toolbar in every case, even when
        // nothing was recording.
        recStopIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaRecordingService mediaRecordingService = pdfView.getMediaRecordingService();
                if(mediaRecordingService.isNowAudioRecording()) {
                    mediaRecordingService.endAudioRecording(true);
                }

                pdfView.updateToolbarMediaRecordingControl();
            }
        });

        addView(recStopIcon, new LayoutParams(iconWidthAndHeight, iconWidthAndHeight));
    }
}
