package com.lanbevia.runaengine.animation;

/**
 * The "twocurl" animation type: the same corner curl as BDBCurlAnimationProvider.
 */
public class BDBTwoCurlAnimationProvider extends BDBCurlAnimationProvider {
	public BDBTwoCurlAnimationProvider(final BDBBitmapManager p_bmpManager, final onAnimationEndListener p_listener) {
		super(p_bmpManager, p_listener);
	}
}
