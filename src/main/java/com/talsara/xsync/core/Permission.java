/*
 * Holds one permission read from license XML: its kind, a use count, and begin and end dates.
 * PermissionParser fills it through package-private setters, so only code in this package can
 * change it; other callers only read it through the getters.
 */
package com.talsara.xsync.core;

import java.util.Date;

/**
 * Permission의 정보를 담고 있는 Class.
 * XSync에서는 기간권한, 정기 결재권한, 횟수권한을 모두 부여할 수 있다.
 *
 * @see com.talsara.xsync.core.PermissionParser
 */
public class Permission {
    /**
     * Defaults are kind SUBSCRIPTION, count -1 and null dates. A field keeps its default unless
     * the parser's branch for that kind sets it; for example, a DURATION permission still reports
     * count -1.
     */
    private String type = "SUBSCRIPTION";
    private int count = -1;
    private Date beginDate = null;
    private Date endDate = null;
    
    /**
     * 시작 날자 get 멤버.
     * @return
     * Permission에 설정되어 있는 시작 날자 값.
     */
    public Date getBeginDate() {
        return beginDate;
    }
    
    /**
     * 권한의 횟수값 설정 멤버.
     * @param count
     * 횟수권한에 대한 횟수값.
     */
    void setCount(int count) {
        this.count = count;
    }

    /**
     * 권한의 종류를 지정하는 멤버.
     * Type의 종류는 아래와 같다
     * 
     * -"COUNT" : 횟수 권한
     * -"DURATION" : 기간 권한
     * -"SUBSCRIPTION" : 정기 결제 권한
     * @param type
     * 권한의 종류
     */
    void setType(String type) {
        this.type = type;
    }

    /**
     * 권한의 시작날 지정 멤버.
     * @param beginDate
     * Date format에 맞는 날자
     */
    void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * 권한에 대한 카운트 정보 리턴 멤버.
     * @return
     * 권한의 카운트
     */
    public int getCount() {
        return count;
    }

    /**
     * 권한에 대한 Durtation값 설정 멤버.
     * 해당 기능은 현재 지원되지 않음. 값은 저장되지 않는다.
     * @param val
     * Duration 시간 값
     */
    void setDuration(int val) {

    }

    /**
     * 권한에 대한 종료날 설정 멤버.
     * @param endDate
     * Date format에 맞는 날자
     */
    void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    /**
     * 권한의 종료날 정보 리턴 멤버.
     * @return
     * 권한의 종료날 값.
     */
    public Date getEndDate() {
        return endDate;
    }
    
    /**
     * 권한의 종류값 리턴 멤버.
     * 권한의 종류는 다음 중 하나가 리턴된다.
     * 
     * - "COUNT" : 횟수 권한
     * - "DURATION" : 기간 권한
     * - "SUBSCRIPTION" : 정기 결제 권한
     * @return
     * 권한 종류.
     */
    public String getType() {
        return type;
    }
}
