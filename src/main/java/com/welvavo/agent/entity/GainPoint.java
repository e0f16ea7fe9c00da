/*
 * Bean for one points entry: a time, an amount, a business type name and an int direction flag,
 * all with plain getters and setters.
 */
package com.welvavo.agent.entity;

public class GainPoint {

    /**
     * The field itself is named getTime, which is why its accessor reads getGetTime.
     */
    private String getTime;
    private String point;

    private int is_spend;//积分获取还是支出 0:获取 ;1:支出
    private String bussinessTypeName;

    /**
     * Primitive, so an unset flag reads 0, the value the field comment gives for gain.
     */
    public int getIs_spend() {
        return is_spend;
    }

    public void setIs_spend(int is_spend) {
        this.is_spend = is_spend;
    }

    public String getBussinessTypeName() {
        return bussinessTypeName;
    }

    public void setBussinessTypeName(String bussinessTypeName) {
        this.bussinessTypeName = bussinessTypeName;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
