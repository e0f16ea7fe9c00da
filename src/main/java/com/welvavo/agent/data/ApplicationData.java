/*
 * Process-wide singleton, created eagerly when the class loads. It holds the current user, the
 * screen size and the session cookie, and every caller reads and writes the same instance through
 * getInstance.
 */
package com.welvavo.agent.data;

import com.welvavo.agent.entity.User;

/**
 * 进程内共享的数据
 */
public class ApplicationData {

    private static final ApplicationData instance = new ApplicationData();

    /** 当前用户，不为null */
    public User user = new User();

    /** 屏幕宽高，AppUtil.getScreenSize读取前为0 */
    private int width;
    private int height;

    /** 与服务器会话的cookie，由CustomImageDownloader保存，CommonHttp发送 */
    private String cookie = "";

    /**
     * Private, so the eager instance is the only one that exists.
     */
    private ApplicationData() {
    }

    public static ApplicationData getInstance() {
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
