/*
 * Handles MediaPlayer errors for a BDBAPubController: it logs the two error codes when the
 * controller's D flag is set, reports error code -3 to the controller's listener, and calls a
 * controller accessor with false.
 */
package com.lanbevia.runaengine.epub;

import android.media.MediaPlayer;
import android.util.Log;

final class PlayerErrorListener
        implements android.media.MediaPlayer.OnErrorListener
{

    PlayerErrorListener(BDBAPubController bdbapubcontroller)
    {
        controller = bdbapubcontroller;
    }

    @Override
    public final boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        if(controller.D)
            Log.i(controller.TAG, "onError[" + i + "][" + j);
        controller.mIBDBaPubListener.OnErrorCode(-3);
        BDBAPubController.access$28500(controller, false);
        // Returning false tells MediaPlayer the error was not handled, so it then calls its
        // OnCompletionListener if one is set.
        return false;
    }

    private BDBAPubController controller;
}
