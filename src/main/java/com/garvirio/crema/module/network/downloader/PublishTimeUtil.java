package com.garvirio.crema.module.network.downloader;

/**
 * 다운로드 진행도가 담겨있는 publish시간를 체크하기 위해 LOG_PERCENT, LOG_PERIOD값을 비교하여
 * publich여부확인하는 유틸클래스
 */

public class PublishTimeUtil {

    /**
     * LOG_PERIOD * 1000 is computed as an int, giving 5000 ms.
     */
    private final byte LOG_PERIOD = 5;      // 5초
    private final byte LOG_PERCENT = 20;
    private int logPercent;
    private long lastPublishTime;

    /***
     * 다음 publish시간이 되었는지 여부 확인
     *
     * @param completedByte 다운로드된 파일사이즈
     * @param totalByte     전체 파일사이즈
     * @return publish시간인 경우 true
     */
    public boolean isAvailablePublish(long completedByte, long totalByte) {

        long currentTime = System.currentTimeMillis();
        // The step is one twentieth of the total. For example, a total of 1,000,000 gives a step
        // of 50,000. A total of -1 or under 20 gives a step of 0, so every call publishes.
        if (logPercent == 0) {
            logPercent = (int) (totalByte / LOG_PERCENT);
        }

        // lastPublishTime starts at 0, so the first call always publishes.
        if (lastPublishTime + (LOG_PERIOD * 1000) < currentTime) {
            lastPublishTime = currentTime;
            return true;
        } else if (completedByte > logPercent) {
            // The threshold advances one step per call, so a chunk that crosses several steps
            // publishes on each following call until it catches up.
            logPercent += (int) (totalByte / LOG_PERCENT);
            return true;
        }
        return false;
    }


    /***
     * 시간 및 진행도 저장 관련 변수를 리셋
     */
    public void reset() {
        lastPublishTime = 0;
        logPercent = 0;
    }

}
