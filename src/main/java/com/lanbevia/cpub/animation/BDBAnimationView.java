/*
 * The operations a page view offers for resetting, redrawing and turning pages, either by
 * following a finger or as a timed animation at a given speed.
 */
package com.lanbevia.cpub.animation;

public interface BDBAnimationView {
	void reset();
	
	void repaint();
	
	/* 손가락으로 curl 을 구현하기 위한 연산들 */
	void startManualScrolling(int x, int y, BDBAnimationImageView.Direction direction);
	void scrollManuallyTo(int x, int y);
	
	void startAnimatedScrolling(BDBAnimationImageView.PageIndex direction, BDBAnimationImageView.Direction d, int speed);	
	void startAnimatedScrolling(int x, int y, int speed);
	void startAnimatedScrolling(BDBAnimationImageView.PageIndex direction, int x, int y, BDBAnimationImageView.Direction d, int speed);	
	
}
