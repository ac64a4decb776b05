package com.sylelix.lib.pen;

/**
 * Listener for pen mode changes and raw-mode drawing and erasing strokes. The move callbacks carry
 * no isRemoteServer flag, unlike the begin and end callbacks.
 */
public interface PenReaderCallback {

	/** 펜 상태 변화 리스너
	 * @param penMode
	 */
    void onPenModeChanged(PenMode penMode);

    /** Raw mode에서 드로잉 시작
     * @param isRemoteServer
     * @param point
     */

    void onBeginRawDrawing(boolean isRemoteServer, PenPoint point);

    /** Raw mode에서 지우기 시작
	 * @param isRemoteServer
	 * @param point
	 */
	void onBeginRawErasing(boolean isRemoteServer, PenPoint point);

	/** Raw mode에서 드로잉 중 이동 좌표를 받는 Delegate
	 * @param point
	 */
	void onRawDrawingTouchPointMoveReceived(PenPoint point);
	
	/** Raw mode에서 지우기 중 이동 좌표를 받는 Delegate
	 * @param point
	 */
	void onRawErasingTouchPointMoveReceived(PenPoint point);

	/** Raw mode에서 드로잉 종료
	 * @param isRemoteServer
	 * @param point
	 */
	void onEndRawDrawing(boolean isRemoteServer, PenPoint point);
	
	/** Raw mode에서 지우기 종료
	 * @param isRemoteServer
	 * @param point
	 */
	void onEndRawErasing(boolean isRemoteServer, PenPoint point);

}
