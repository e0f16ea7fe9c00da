package com.welvavo.agent.ui.calendar;

/**
 * 日期装饰选项
 */
public class DPInfo {
	/**
	 * @param isDecorL 是否装饰左边
	 * @param isDecorTL 是否装饰左上角
	 * @param isDecorT 是否装饰顶部
	 * @param isDecorTR 是否装饰右上角
	 * @param isDecorR 是否装饰右边
	 */
	public boolean isDecorL, isDecorTL, isDecorT, isDecorTR, isDecorR;
	
	/**
	 * 自定义G
	 */
	public String strG;
	
	/**
	 * 要绘制的背景
	 */
	public boolean isDecorBG;
}
