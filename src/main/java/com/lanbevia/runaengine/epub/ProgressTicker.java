/*
 * A Runnable bound to a BDBAPubController: each run sends the current item's index with the
 * player's position and duration to the listener, saves the position on the item, and posts the
 * controller's progress runnable again.
 */
package com.lanbevia.runaengine.epub;

final class ProgressTicker
        implements Runnable
{

    ProgressTicker(BDBAPubController bdbapubcontroller)
    {
        controller = bdbapubcontroller;
    }

    // Reports the playback position every second while playing.
    @Override
    public final void run()
    {
        try
        {
            // When playback has stopped or the player is gone nothing is reposted, so the cycle
            // ends until the runnable is posted again.
            if(controller.isPlaying && controller.mediaPlayer != null)
            {
                controller.mIBDBaPubListener.onApubPlaying(controller.currentItem.getIndex(), controller.mediaPlayer.getCurrentPosition(), controller.mediaPlayer.getDuration());
                controller.currentItem.setiCurrnetState(controller.mediaPlayer.getCurrentPosition());
                // Posts controller.progressRunnable, not this object directly, 1000 ms later.
                controller.handler.postDelayed(controller.progressRunnable, 1000L);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // An exception is printed and reported as code -1, and it ends the cycle because
            // nothing is reposted.
            controller.mIBDBaPubListener.OnErrorCode(-1);
        }
    }

    private BDBAPubController controller;
}
