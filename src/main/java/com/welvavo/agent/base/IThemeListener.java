/*
 * Callback the base activities call with a newly chosen theme index.
 */
package com.welvavo.agent.base;

/**监听主题改变*/
public interface IThemeListener {

    void onThemeSwitch(int type);
}
