package com.lanbevia.runaengine.animation;

import com.lanbevia.runaengine.animation.BDBAnimationView.Direction;
import com.lanbevia.runaengine.animation.BDBAnimationView.PageIndex;

/**
 * What the page-turn view offers its users.
 */
public interface BDBIAnimationView {
	void repaint();

	void reset();

	void scrollManuallyTo(int p_newX, int p_newY);

	void startAnimatedScrolling(int p_xTo, int p_yTo, int p_speed);

	void startAnimatedScrolling(PageIndex p_page, int p_xFrom, int p_yFrom, Direction p_direction, int p_speed);

	void startAnimatedScrolling(PageIndex p_page, Direction p_direction, int p_speed);

	void startManualScrolling(int p_x, int p_y, Direction p_direction);
}
